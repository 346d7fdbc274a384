/*
 * Shows strings as tag labels in one LinearLayout row without wrapping. setTags ignores a null
 * list and keeps the current labels. It clears the labels immediately and, for an empty list,
 * stops there. Otherwise it builds the labels in a posted Runnable that reads the stored list, so
 * a later call before it runs builds the newer list. Label ids are idOffset plus position.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class TagsViewSingleLine extends LinearLayout {
    private int idOffset = 0x99;
    private ArrayList<String> list;

    public TagsViewSingleLine(Context context) {
        this(context, null);
    }

    public TagsViewSingleLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsViewSingleLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TagsViewSingleLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTags(ArrayList<String> list) {
        if (list == null) {
            return;
        }

        this.list = list;
        removeAllViews();
        if (this.list.size() == 0) {
            invalidate();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Clearing again inside the Runnable keeps a single set of labels when several
                // builds were posted.
                removeAllViews();
                int paddingWidth = Utils.dip2px(12);
                int paddingHeight = Utils.dip2px(1);
                int textSize = Utils.px2sp(Utils.dip2px(13));
                int margin = Utils.dip2px(8);


                int blue = getResources().getColor(R.color.white);
                int index = 0;
                for (String tagsString : TagsViewSingleLine.this.list) {

                    AppCompatTextView appCompatTextView = new AppCompatTextView(getContext());
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Only the first label gets a left margin and every label gets a right one, so
                    // the gap between labels is one 8 dp margin.
                    if (index == 0) {
                        layoutParams.leftMargin = margin;
                    }
                    appCompatTextView.setTextColor(blue);
                    layoutParams.rightMargin = margin;
                    appCompatTextView.setGravity(Gravity.CENTER);
                    appCompatTextView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
                    appCompatTextView.setBackgroundResource(R.drawable.shape_tags_bg_blue);
                    appCompatTextView.setId(index + idOffset);
                    appCompatTextView.setTextSize(textSize);
                    appCompatTextView.setText(tagsString);

                    appCompatTextView.setLayoutParams(layoutParams);
                    addView(appCompatTextView);
                    index++;
                }
            }
        });


    }
}
