package com.calmevel.zilihj.img;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The grid of LocalImagesFragment and NetworkImagesFragment. ImageAdapter walks its attached
 * cells through getRecycleChildAt.
 */
public class ImageRecyclerView extends RecyclerView {

    public ImageRecyclerView(Context context) {
        this(context, null);
    }

    public ImageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The attached cell at index, in layout order: index 0 is the first visible cell, whatever its
     * adapter position.
     */
    public View getRecycleChildAt(int index) {
        return getChildAt(index);
    }
}
