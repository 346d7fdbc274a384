/*
 * Swipe-to-delete row whose content is the fragment_read_history_list_item layout, supplied to
 * SwipeDeleteContainer through getLayoutId. The one- and two-argument constructors chain to the
 * three-argument one with a null attribute set and style 0. The four-argument form also passes a
 * style resource and needs API 21.
 */
package com.calmevel.zilihj.component.light.commen;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.ui.SwipeDeleteContainer;

public class ReadHistoryItem extends SwipeDeleteContainer {

    public ReadHistoryItem(Context context) {
        this(context, null);
    }

    public ReadHistoryItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReadHistoryItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_read_history_list_item;
    }

}
