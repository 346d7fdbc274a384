/*
 * Shows up to ten saved search terms from a single comma-joined preference string. Tapping a term
 * runs it again in the hosting SearchActivity, and the delete button in a row removes that term.
 * The rows held by the base class are the working copy. After each removal they are joined back
 * with commas and written over the same preference key, so the stored string matches what is on
 * screen.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

public class SearchHistoryFragment extends BaseListFragment<String> {

    @Override
    protected void onBind(View view, String s, final int position) {
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(s);
    }

    @Override
    protected void initViews() {
        setRefreshEnabled(false);
        // The stored value is one string such as "a,b,c", which splits into three rows. An empty
        // value returns early, so the list stays empty and the delete listener below is never
        // registered.
        String resultString = SharedPreferenceUtil.getInstance().getString("sea_his_arch_ray", "");
        if (TextUtils.isEmpty(resultString)) {
            return;
        }
        getData().clear();
        String[] stringArray = resultString.split(",");
        int length = stringArray.length;
        // A stored string with twelve terms shows only the first ten. A later deletion rewrites
        // the preference from these rows alone.
        length = length > 10 ? 10 : length;
        for (int i = 0; i < length; i++) {
            getData().add(stringArray[i]);
        }
        notifyDataSetChanged();

        setOnItemChildClickListener(R.id.delete);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            GAUtils.onScreen("/discover/searchhistory");
        }
    }

    @Override
    protected void onItemChildClick(final int position, View itemView) {
        super.onItemChildClick(position, itemView);
        GAUtils.onEvent("search", "delete_search_history", getData().get(position), 0L, false);
        SharedPreferenceUtil.getInstance().putString("sea_his_arch_ray", "");
        getData().remove(position);
        notifyItemRemoved(position);
        // The rewrite is posted to the RecyclerView's queue so it runs after the removal above.
        // For example, rows ["a","b","c"] minus "a" store "b,c", and an emptied list stores "".
        getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                int size = getData().size();
                for (int i = 0; i < size; i++) {
                    builder.append(getData().get(i) + (i == size - 1 ? "" : ","));
                }
                SharedPreferenceUtil.getInstance().putString("sea_his_arch_ray", builder.toString());
            }
        });
    }


    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.fragment_search_history_list_item;
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected void onItemClick(final View view, final int position) {
        super.onItemClick(view, position);
        ((SearchActivity) getActivity()).searchWithOriginal(getData().get(position));
    }

    @Override
    protected void onPullDown() {

    }

    @Override
    protected void onPullUp() {

    }
}
