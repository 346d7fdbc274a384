/*
 * Swipe-to-delete row for the draft list that only supplies its item layout to
 * SwipeDeleteContainer; each of its four constructors passes straight to the parent.
 */
package com.calmevel.zilihj.model.draft;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.ui.SwipeDeleteContainer;

public class DraftsItem extends SwipeDeleteContainer {
    public DraftsItem(Context context) {
        super(context);
    }

    public DraftsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraftsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument constructor is available only from Lollipop onwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DraftsItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_drafts_item;
    }
}
