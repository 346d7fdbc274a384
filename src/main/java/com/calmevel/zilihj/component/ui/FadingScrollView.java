/*
 * A nested scroll view that draws its top and bottom fading edges at full strength at every scroll
 * position, when fading edges are enabled, blending them toward a fixed blue resource colour that
 * is reported as the solid background colour.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.calmevel.zilihj.R;

public class FadingScrollView extends NestedScrollView {


    public FadingScrollView(Context context) {
        super(context);
    }

    public FadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1;
    }

    @Override
    public int getSolidColor() {
        return getResources().getColor(R.color.blue_0076FF);
    }
}
