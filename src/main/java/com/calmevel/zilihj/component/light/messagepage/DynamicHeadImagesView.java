package com.calmevel.zilihj.component.light.messagepage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.ui.RoundImageView;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single row of round avatars for the operators of a notice group. Tapping one opens that
 * user's detail page.
 */
public class DynamicHeadImagesView extends LinearLayout implements View.OnClickListener {

    private ArrayList<Dynamic> list = new ArrayList<>(0);
    /**
     * Base for avatar ids. Avatar i gets id i + 144, and onClick subtracts it to find the list
     * index.
     */
    private final int id = 144;
    private boolean isPay;
    /** The pending placement of the last setData, dropped when setData runs again. */
    private Runnable placeAvatars;

    public DynamicHeadImagesView(Context context) {
        this(context, null);
    }

    public DynamicHeadImagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicHeadImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Clears the row and hides it for null or empty input. Otherwise it fills as many avatars as
     * fit in the measured width. For paid notices (tips, publication orders) an operator that
     * paid several times is shown once, and only manType 1 operators open a user page.
     */
    public void setData(List<Dynamic> dynamics, boolean isPay) {
        removeCallbacks(placeAvatars);
        removeAllViews();
        list.clear();
        this.isPay = isPay;

        if (dynamics == null || dynamics.size() == 0) {
            if (View.GONE != getVisibility()) {
                setVisibility(View.GONE);
            }
            return;
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
        ArrayList<String> operatorIds = new ArrayList<>();
        for (Dynamic dynamic : dynamics) {
            if (isPay && operatorIds.contains(dynamic.operatorId)) {
                continue;
            }
            operatorIds.add(dynamic.operatorId);
            list.add(dynamic);
        }
        post(placeAvatars = new Runnable() {
            @Override
            public void run() {
                int max = list.size();
                int size = Utils.dip2px(24);
                int margin = Utils.dip2px(3);
                int maxLength = getWidth();
                // There is no width before the first layout, so this retries 1 ms later until
                // there is one.
                if (maxLength == 0) {
                    postDelayed(this, 1);
                    return;
                }
                for (int i = 0; i < max; i++) {
                    // stop once the avatars no longer fit in one row
                    if ((size + margin * 2) * (i + 1) > maxLength) {
                        break;
                    }
                    LayoutParams params = new LayoutParams(size, size);
                    params.rightMargin = margin;
                    params.leftMargin = margin;
                    RoundImageView img = new RoundImageView(getContext());
                    img.setId(i + id);
                    img.setOnClickListener(DynamicHeadImagesView.this);
                    img.setLayoutParams(params);
                    addView(img);
                    ImageUtils.loadImg(list.get(i).operatorHeadImgUrl, img);
                }
                invalidate();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int index = v.getId() - id;
        if (index < 0 || index >= list.size()) {
            return;
        }
        Dynamic dynamic = list.get(index);
        if (isPay && dynamic.manType != 1) {
            return;
        }
        UserDetailActivity.startActivity((Activity) getContext(), dynamic.operatorId);
    }
}
