/*
 * A ScrollView that lets content be pulled past either end by a distance scaled to screen density.
 * Only overScrollBy is overridden. It passes every argument through unchanged except
 * maxOverScrollY, which it replaces with the density-based limit and so ignores the value the
 * caller supplied.
 */
package com.calmevel.zilihj.component.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 按屏幕密度放大纵向越界滚动距离的ScrollView
 */
public class BounceScrollView extends ScrollView {
    public static final int MAX_SCROLL_DISTANCE = 300;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * overScrollBy()方法：用来定义滚动视图的拉动“能力”。
     * deltaX、deltaY：表示的是滑块要移动的距离。
     * scrollX、scrollY：表示视图开始滑动的位置。
     * scrollRangeX、scrollRangeY：表示的是滑块滚动最大的位置。
     * maxOverScrollX、maxOverScrollY：表示的是可以超过上面参数值最大的一个值。
     */

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The density is cast to int before the multiply, so a fractional density is truncated. A
        // density of 1.5 becomes 1 and gives 300 px, while a density of 3.0 gives 900 px.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, (int) getResources().getDisplayMetrics().density * MAX_SCROLL_DISTANCE, isTouchEvent);
    }
}
