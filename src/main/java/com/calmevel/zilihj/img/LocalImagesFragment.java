package com.calmevel.zilihj.img;

import android.support.v7.widget.GridLayoutManager;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the images on the device, newest first. A tap enlarges an image; a tap on the enlarged
 * image picks it.
 */
public class LocalImagesFragment extends BaseFragment {

    public ArrayList<ImageBean> images = new ArrayList<>(0);
    public ImageRecyclerView recycleView;
    private ImageAdapter adapter;

    @Override
    public void onViewInit() {
        recycleView = findViewById(R.id.recycle_view);
        recycleView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new ImageAdapter(this);
        recycleView.setAdapter(adapter);
        ImageHelper.getInstance().getImages(new ImageHelper.ImageCallback() {
            @Override
            public void onSuccess(List<ImageBean> data) {
                // The beans are copied into the adapter's own list.
                images.clear();
                images.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_images;
    }

    public void onImageSelected(int position) {
        if (getActivity() instanceof ChooseImageActivity) {
            ((ChooseImageActivity) getActivity()).onImageSelected(images.get(position));
        }
    }
}
