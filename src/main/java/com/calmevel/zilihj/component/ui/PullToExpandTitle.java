/*
 * Treats its first child as a title and tells whether a touch event falls inside it.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PullToExpandTitle extends LinearLayout {
    public PullToExpandTitle(Context context) {
        this(context, null);
    }

    public PullToExpandTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToExpandTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PullToExpandTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Assumes the event's coordinates are relative to this layout and adds the layout's window
     * position to compare them with the title's window position; returns false for a null event or
     * when there is no child.
     */
    public boolean isTitleClicked(MotionEvent event) {
        if (event == null) {
            return false;
        }
        View titleView = getChildAt(0);
        if (titleView == null) {
            return false;
        }

        int[] location = new int[2];
        titleView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        final int width = titleView.getWidth();
        final int height = titleView.getHeight();
        int[] parentLocation = new int[2];
        getLocationInWindow(parentLocation);
        final float clickedX = event.getX() + parentLocation[0];
        final float clickedY = event.getY() + parentLocation[1];
        // Edges count as outside: with the title at window y 100 and 150 px tall, a clicked y of
        // 100 or 250 gives false and 110 gives true.
        return !(clickedX <= x || clickedX >= x + width || clickedY <= y || clickedY >= y + height);
    }
}
