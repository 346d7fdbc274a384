/*
 * A RelativeLayout subclass that adds no behaviour; each of its four constructors passes its
 * arguments straight to RelativeLayout.
 */
package com.calmevel.zilihj.model;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EditTagsView extends RelativeLayout{

    public EditTagsView(Context context) {
        super(context);
    }

    public EditTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor form exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EditTagsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
