/*
 * Shows a single row of round avatars for a topic's users, fitting as many as the view's width
 * allows, and opens a user's detail screen when one is tapped. setData hides the view for an empty
 * list. Otherwise it stores the list and posts a runnable that waits for a non-zero width before
 * adding avatars. Avatar ids are the list index plus id, which onClick reverses.
 */
package com.calmevel.zilihj.component.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.responseentity.Topic;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class HorizontalRoundImgListViewTopic extends LinearLayout implements View.OnClickListener {

    private ArrayList<Topic.SimpUser> list;
    /**
     * Offset added to each avatar's list index to form its view id; onClick subtracts it to find
     * the user.
     */
    private final int id = 144;
    /** The pending placement of the last setData, dropped when setData runs again. */
    private Runnable placeAvatars;

    public HorizontalRoundImgListViewTopic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalRoundImgListViewTopic(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HorizontalRoundImgListViewTopic(Context context) {
        this(context, null);
    }

    public HorizontalRoundImgListViewTopic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(final ArrayList<Topic.SimpUser> payInfos) {
        // Drops a placement still pending from an earlier call, including its 1 ms width retry,
        // before the row is cleared.
        removeCallbacks(placeAvatars);
        removeAllViews();

        if (payInfos == null || payInfos.size() == 0) {
            if (View.GONE != getVisibility()) {
                setVisibility(View.GONE);
            }
            return;
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
        // Stored for onClick; the runnable itself reads the payInfos parameter.
        list = payInfos;
        post(placeAvatars = new Runnable() {
            @Override
            public void run() {
                int max = payInfos.size();
                int size = Utils.dip2px(24);
                int margin = Utils.dip2px(3);
                int maxLength = getWidth();
                if (maxLength == 0) {
                    // Width is 0 until layout has run, so it retries after 1 ms with the same
                    // runnable.
                    postDelayed(this, 1);
                    return;
                }
                // Each avatar takes size + 2 * margin. If that slot were 90 px and the width 300,
                // avatars one to three need 90, 180 and 270 px and are added; the fourth needs 360
                // > 300 and ends the loop.
                for (int i = 0; i < max; i++) {
                    LayoutParams params = new LayoutParams(size, size);
                    params.rightMargin = margin;
                    params.leftMargin = margin;
                    RoundImageView img = new RoundImageView(getContext());
                    img.setId(i + id);
                    img.setOnClickListener(HorizontalRoundImgListViewTopic.this);
                    img.setLayoutParams(params);
                    // stop once the avatars no longer fit in one row
                    if ((size + margin * 2) * (i + 1) > maxLength) {
                        break;
                    }
                    addView(img);
                    ImageUtils.loadImg(payInfos.get(i).headImgUrl, img);
                }
                invalidate();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Avatar id minus the offset gives the index into list; the context must be an Activity
        // for the cast to succeed.
        int index = v.getId() - id;
        if (index >= 0 && index < list.size()) {
            UserDetailActivity.startActivity((Activity) getContext(), list.get(index).customerId);
        }
    }
}
