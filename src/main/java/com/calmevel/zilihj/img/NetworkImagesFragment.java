/*
 * Turns the url list passed as the "urls" argument into ImageBeans, each carrying only a url, and
 * shows them in a three-column grid. The adapter is created after the list is filled, and a pick
 * passes the bean at the chosen position to ChooseImageActivity.
 */
package com.calmevel.zilihj.img;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;

import java.util.ArrayList;

/**
 * Grid of images already online, given as the "urls" argument. Picking works as in
 * LocalImagesFragment; the chosen bean carries the url instead of a path.
 */
public class NetworkImagesFragment extends BaseFragment {

    public ArrayList<ImageBean> images = new ArrayList<>(0);
    public ImageRecyclerView recycleView;

    @Override
    public void onViewInit() {
        // Cleared first, so rebuilding the view does not add the same urls a second time.
        images.clear();
        Bundle arguments = getArguments();
        // With no arguments or no "urls" entry, the grid is left empty.
        ArrayList<String> urls = arguments == null ? null : arguments.getStringArrayList("urls");
        if (urls != null) {
            for (String url : urls) {
                ImageBean bean = new ImageBean();
                bean.url = url;
                images.add(bean);
            }
        }
        recycleView = findViewById(R.id.recycle_view);
        recycleView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycleView.setAdapter(new ImageAdapter(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_images;
    }

    /**
     * The position indexes images, which has the same order as the urls argument.
     */
    public void onImageSelected(int position) {
        if (getActivity() instanceof ChooseImageActivity) {
            ((ChooseImageActivity) getActivity()).onImageSelected(images.get(position));
        }
    }
}
