/*
 * Shows the Dynamic list from the activity's "dynamics" extra as one row per operatorId. Amounts
 * of repeated operators are added into the first row for that operator. Refresh is off and both
 * pull handlers are empty, so the list never reloads.
 */
package com.calmevel.zilihj.component.light.commen;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.img.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NewPayTipsFragment extends BaseListFragment<Dynamic> {
    @Override
    protected void initViews() {
        setRefreshEnabled(false);
        Intent intent = getActivity().getIntent();
        ArrayList<Dynamic> patterns = intent.getParcelableArrayListExtra("dynamics");
        if(patterns != null) {
            int size = patterns.size();
            // merges tips from the same operator into one row
            List<String> names = new ArrayList<>();
            for(int i = 0; i < size; i++) {
                Dynamic dynamic = patterns.get(i);
                // names grows in step with the list data, so an index in names is also the row's
                // index in getData(). For example, operators A 5, B 3, A 2 give rows A 8 and B 3.
                int position = names.indexOf(dynamic.operatorId);
                if(position == -1) {
                    names.add(dynamic.operatorId);
                    addData(dynamic);
                } else {
                    Dynamic mDynamic = getData().get(position);
                    mDynamic.amount += dynamic.amount;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onPullDown() {

    }

    @Override
    protected void onPullUp() {

    }

    @Override
    protected void onBind(View templateView, Dynamic item, int position) {
        View wxUser = templateView.findViewById(R.id.wx_user);
        // The wx_user marker shows only when manType is 0. Both branches set it because rows are
        // recycled.
        if(item.manType == 0) {
            if(wxUser.getVisibility() != View.VISIBLE)
                wxUser.setVisibility(View.VISIBLE);
        } else {
            if(wxUser.getVisibility() != View.GONE)
                wxUser.setVisibility(View.GONE);
        }
        TextView textView = (TextView) templateView.findViewById(R.id.text_view);
        // A null or empty operatorName shows as empty text.
        textView.setText(TextUtils.isEmpty(item.operatorName)?"":item.operatorName);
        TextView amount = (TextView) templateView.findViewById(R.id.amount);
        // This is the merged total built in initViews.
        amount.setText(String.valueOf(item.amount));
        ImageView imageView = (ImageView) templateView.findViewById(R.id.image_view);
        ImageUtils.loadImg(item.operatorHeadImgUrl, imageView);
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.fragment_dynamic_tips_list_item;
    }
}
