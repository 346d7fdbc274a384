/*
 * Shows a horizontal row of HorizontalMoreUserItem cards, one per SimpleUser, each a fixed width
 * and the full height of the row; setData rebuilds the row from scratch on every call.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.calmevel.zilihj.responseentity.SimpleUser;
import com.calmevel.zilihj.util.Utils;

import java.util.List;

public class HorizontalMoreUsers extends LinearLayout {

    public HorizontalMoreUsers(Context context) {
        this(context, null);
    }

    public HorizontalMoreUsers(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMoreUsers(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalMoreUsers(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Children are laid out left to right and centred vertically.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(List<SimpleUser> data) {
        // Old cards are dropped before the empty check, so a null or empty list leaves the row
        // empty.
        removeAllViews();

        if (data == null || data.size() == 0) {
            return;
        }

        final int count = data.size();
        final int margin = Utils.dip2px(15);
        final int itemWidth = Utils.dip2px(224);
        for (int i = 0; i < count; i++) {
            SimpleUser user = data.get(i);
            HorizontalMoreUserItem tempItem = new HorizontalMoreUserItem(getContext());
            LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            // Only the first card gets a left margin, while every card gets a right one. With
            // margin m, the gap is m at both ends and m between neighbouring cards.
            if (i == 0) {
                params.leftMargin = margin;
            }
            params.rightMargin = margin;
            tempItem.setLayoutParams(params);
            tempItem.setData(user);
            addView(tempItem);
        }
    }

}
