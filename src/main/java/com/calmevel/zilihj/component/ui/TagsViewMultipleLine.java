/*
 * Lays out Category names as tag labels that wrap onto rows inside a RelativeLayout, and opens the
 * category screen for a tapped tag. setTags hides the view for a null or empty list. Otherwise it
 * stores the list and builds the labels in a posted Runnable, using the view's width or the screen
 * width when that is still zero. Label i gets id idOffset plus i, which RIGHT_OF and BELOW rules
 * use to chain labels and which onClick uses to find the Category again.
 */
package com.calmevel.zilihj.component.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.light.findpage.CategoryActivity;
import com.calmevel.zilihj.responseentity.Category;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.List;

public class TagsViewMultipleLine extends RelativeLayout implements View.OnClickListener {
    /**
     * Base for generated label ids; with 0x99, label 0 gets 0x99, label 1 gets 0x9A, and so on.
     */
    private int idOffset = 0x99;
    /**
     * Read by the posted builder and by onClick, so a later setTags changes both what a pending
     * build produces and what taps resolve to.
     */
    private List<Category> list;

    public TagsViewMultipleLine(Context context) {
        this(context, null);
    }

    public TagsViewMultipleLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsViewMultipleLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TagsViewMultipleLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTags(List<Category> list) {
        // Hiding returns early, so earlier labels and the stored list stay in place.
        if (list == null || list.size() == 0) {
            if (getVisibility() != View.GONE) {
                setVisibility(GONE);
            }
            return;
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(VISIBLE);
            }
        }

        this.list = list;
        removeAllViews();
        post(new Runnable() {
            @Override
            public void run() {
                // Each build clears again before adding, so two quick setTags calls leave one set
                // of labels built from the latest list.
                removeAllViews();
                int paddingWidth = Utils.dip2px(12);
                int paddingHeight = Utils.dip2px(1);
                int textSize = Utils.px2sp(Utils.dip2px(13));
                int margin = Utils.dip2px(8);

                int width = getWidth();
                if (width <= 0) {
                    width = Utils.getScreenWidth();
                }

                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();

                int blue = getResources().getColor(R.color.white);

                // baseLeft is where the next label would start on the current row. lastBelow is
                // the id of the label the current row sits under, or -1 on the first row.
                int baseLeft = paddingLeft;
                int lastBelow = -1;

                for (int i = 0; i < TagsViewMultipleLine.this.list.size(); i++) {
                    String tagsString = TagsViewMultipleLine.this.list.get(i).name;

                    AppCompatTextView appCompatTextView = new AppCompatTextView(getContext());
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    appCompatTextView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
                    appCompatTextView.setBackgroundResource(R.drawable.shape_tags_bg_blue);
                    appCompatTextView.setId(idOffset + i);
                    appCompatTextView.setTextSize(textSize);
                    appCompatTextView.setGravity(Gravity.CENTER);
                    appCompatTextView.setText(tagsString);
                    appCompatTextView.setOnClickListener(TagsViewMultipleLine.this);
                    Paint textPaint = appCompatTextView.getPaint();
                    appCompatTextView.setTextColor(blue);
                    // Predicted right edge is the start, plus padding on both sides, plus the
                    // measured text width. For example, start 0, padding 36 and text 200 give 272,
                    // which fits within a maxRight of 1080, and baseLeft then advances to 296 with
                    // margin 24.
                    int newRight = baseLeft + paddingWidth * 2 + (int) textPaint.measureText(tagsString);
                    int maxRight = width - paddingRight;

                    // Tag fits on the current row: place it to the right of the previous one
                    if (newRight < maxRight) {
                        LogUtil.e("TOP:       i=" + i + "   belowId=" + lastBelow + " ");

                        // The first label gets no RIGHT_OF rule and sits at the top left.
                        if (i != 0) {
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, idOffset + i - 1);
                        }
                        // A right margin is added only when it still fits before maxRight.
                        if (newRight + margin < maxRight) {
                            layoutParams.rightMargin = margin;
                        }

                        // Labels after the first row repeat the row's BELOW rule, since RIGHT_OF
                        // alone does not set a vertical position.
                        if (lastBelow != -1) {
                            layoutParams.addRule(RelativeLayout.BELOW, lastBelow);
                            layoutParams.topMargin = margin * 2 / 3;
                        }
                        baseLeft += paddingWidth * 2 + (int) textPaint.measureText(tagsString) + margin;
                    } else {
                        // Start a new row below the previous tag
                        LogUtil.e("BOTTOM:       i=" + i + "   belowId=" + lastBelow + " ");
                        // The new row goes under the previous label, the last one placed on the
                        // prior row. For i equal to 0, no BELOW rule is added.
                        lastBelow = idOffset + i - 1;
                        if (i != 0) {
                            layoutParams.addRule(RelativeLayout.BELOW, lastBelow);
                            layoutParams.topMargin = margin * 2 / 3;
                        }
                        layoutParams.rightMargin = margin;
                        // The new row starts at the left padding, so baseLeft becomes the left
                        // padding plus this label's width and margin.
                        baseLeft = paddingLeft + paddingWidth * 2 + (int) textPaint.measureText(tagsString) + margin;
                    }


                    appCompatTextView.setLayoutParams(layoutParams);

                    TagsViewMultipleLine.this.addView(appCompatTextView);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == null || list == null) {
            return;
        }
        // Ids outside the list's range are ignored. The context is cast to Activity, so the view
        // must be hosted in one.
        int index = v.getId() - idOffset;
        if (index >= 0 && index < list.size()) {
            Category category = list.get(index);
            if (category == null) {
                return;
            }
            CategoryActivity.Companion.startActivity((Activity) getContext(), category.id, category.name);
        }
    }
}
