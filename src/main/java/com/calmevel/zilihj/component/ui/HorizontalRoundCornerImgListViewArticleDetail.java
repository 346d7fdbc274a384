/*
 * Shows up to ten small rounded-corner avatars in a row, one per PayInfo head image, and hides the
 * whole view when there is nothing to show. Each non-empty setData call makes the view visible,
 * clears it and builds the row again.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class HorizontalRoundCornerImgListViewArticleDetail extends LinearLayout {
    public HorizontalRoundCornerImgListViewArticleDetail(Context context) {
        this(context, null);
    }

    public HorizontalRoundCornerImgListViewArticleDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRoundCornerImgListViewArticleDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalRoundCornerImgListViewArticleDetail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(ArrayList<PayInfo> payInfos) {

        // In the empty case the view is only set to GONE; children from an earlier call are not
        // removed here and are replaced on the next non-empty call.
        if (payInfos == null || payInfos.size() == 0) {
            if (View.GONE != getVisibility()) {
                setVisibility(View.GONE);
            }
            return;
        }
        // Visibility is restored before rebuilding, since an earlier empty call may have hidden
        // the view.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }

        removeAllViews();
        // Caps the count at 10: 14 infos show 10 avatars, 3 infos show 3.
        int max = payInfos.size() >= 10 ? 10 : payInfos.size();
        int size = Utils.dip2px(16);
        int margin = Utils.dip2px(2);
        // Every avatar gets the same square size with equal left and right margins, so neighbours
        // are spaced two margins apart.
        for (int i = 0; i < max; i++) {
            RoundCornerImageView img = new RoundCornerImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = margin;
            params.leftMargin = margin;
            img.setLayoutParams(params);
            img.setCorners(R.dimen.dimen_3);
            addView(img);
            ImageUtils.loadImg(payInfos.get(i).headImgUrl, img);
        }
        invalidate();
    }
}
