/*
 * Lays tags out as wrapped rows of rounded gray text chips inside a RelativeLayout and opens a
 * category screen when a chip is tapped. setData clears the old chips and posts a placement
 * runnable. The runnable waits until the view has a width, then adds one chip per tag. Each chip
 * goes to the right of the previous one, or starts a new row below when its estimated width would
 * overflow, up to a row limit. Chip ids are the tag index plus idOffset, and onClick turns a
 * tapped id back into an index into the same tags list.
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
import com.calmevel.zilihj.component.light.commen.SimpleTag;
import com.calmevel.zilihj.component.light.findpage.CategoryActivity;
import com.calmevel.zilihj.util.Utils;

import java.util.List;

public class HorizontalMoreUserTags extends RelativeLayout implements View.OnClickListener {

    /**
     * Added to each tag's list index to form its chip id; onClick subtracts it to find the tag
     * again, so both sides depend on the same value.
     */
    private final int idOffset = 4113;
    /**
     * The list from the last setData, read by the placement runnable and by onClick; null or empty
     * means no chips and no clicks.
     */
    private List<SimpleTag> tags;
    /** The pending placement of the last setData, dropped when setData runs again. */
    private Runnable placeTags;


    public HorizontalMoreUserTags(Context context) {
        this(context, null);
    }

    public HorizontalMoreUserTags(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMoreUserTags(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalMoreUserTags(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }


    /**
     * maxShowLine caps the number of rows, with -1 meaning no cap; 0 shows nothing because the
     * loop check stops before the first chip.
     */
    public void setData(List<SimpleTag> data, final int maxShowLine) {
        // Cancels a placement still queued from an earlier call, including its width retry,
        // because the retry reposts the same Runnable; without this, chips from both calls could
        // be added.
        removeCallbacks(placeTags);
        removeAllViews();
        tags = data;
        if (tags == null || tags.size() == 0) {
            return;
        }

        final Context context = getContext();
        final int lrPadding = Utils.dip2px(5);
        final int lineMargin = Utils.dip2px(2);
        final int itemMargin = Utils.dip2px(7);
        final int tbMargin = Utils.dip2px(4);
        final int textColor = getContext().getResources().getColor(R.color.color_9198A3);
        final int textSize = Utils.px2sp(Utils.dip2px(12));

        // Placement is posted because getWidth is 0 until layout has run, and every row break
        // depends on that width.
        post(placeTags = new Runnable() {
            @Override
            public void run() {
                final int width = getWidth();
                if (width == 0) {
                    // Not laid out yet, so it tries again in 10 ms with the same runnable, which
                    // keeps it reachable by removeCallbacks in setData.
                    postDelayed(this, 10);
                    return;
                }
                int lines = 0;
                int lastWidth = 0;
                // id of the last tag of the previous line, new lines are placed below it
                int lastId = -1;
                for (int i = 0; i < tags.size(); i++) {
                    SimpleTag tag = tags.get(i);
                    // Stops once the row count reaches the cap; the inner branches also return
                    // when a wrap would open a row past it.
                    if (maxShowLine != -1 && lines >= maxShowLine) {
                        break;
                    }
                    AppCompatTextView text = new AppCompatTextView(context);
                    LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    mLayoutParams.rightMargin = itemMargin;
                    text.setPadding(lrPadding, lineMargin, lrPadding, lineMargin);
                    text.setBackgroundResource(R.drawable.shape_circle_corner_bg_gray);
                    text.setTextColor(textColor);
                    text.setSingleLine();
                    text.setTextSize(textSize);
                    text.setGravity(Gravity.CENTER);
                    // Id i + idOffset lets the next chip anchor to this one with RIGHT_OF or
                    // BELOW, and lets onClick map it back to tags.get(i).
                    text.setId(i + idOffset);
                    text.getPaint().setStrokeWidth(1.1f);
                    // FILL_AND_STROKE with a 1.1 stroke outlines each glyph as well as filling it,
                    // so the text draws slightly heavier.
                    text.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    text.setText(tag.cname);
                    text.setOnClickListener(HorizontalMoreUserTags.this);
                    // Only the text is measured; each chip then counts as text + itemMargin + 2 *
                    // lrPadding. With a 300 px row and chips counting 100 px, three chips sum to
                    // exactly 300 and stay on one row, while a fourth (400 > 300) wraps.
                    int currentWidth = (int) text.getPaint().measureText(tag.cname);

                    if (lines == 0) {

                        mLayoutParams.topMargin = tbMargin;

                        // lastWidth 0 means this is the very first chip, which gets no position
                        // rule and sits at the top left.
                        if (lastWidth == 0) {
                            text.setLayoutParams(mLayoutParams);
                            addView(text);
                            lastWidth += currentWidth + itemMargin + lrPadding * 2;

                        } else {
                            // Wraps out of the first row. The chip goes below the previous chip
                            // (id i - 1 + idOffset) with no RIGHT_OF rule, so it starts at the
                            // left edge. That id becomes lastId for the rest of the new row.
                            if (lastWidth + currentWidth + itemMargin + lrPadding * 2 > width) {
                                int id1 = i + idOffset;
                                lastId = --id1;
                                mLayoutParams.addRule(BELOW, id1);
                                lines++;
                                mLayoutParams.topMargin = itemMargin;
                                text.setLayoutParams(mLayoutParams);
                                addView(text);
                                lastWidth = currentWidth + itemMargin + lrPadding * 2;

                            } else {
                                int id1 = i + idOffset - 1;
                                // Same row: placed right of the previous chip, with the same top
                                // margin as the first chip so the row lines up.
                                mLayoutParams.addRule(RIGHT_OF, id1);
                                text.setLayoutParams(mLayoutParams);
                                addView(text);
                                lastWidth += currentWidth + itemMargin + lrPadding * 2;
                            }
                        }

                    } else if (lines == 1) {

                        mLayoutParams.topMargin = (itemMargin);
                        // Every chip on the second row sits below the last chip of the first row,
                        // which fixes the row's vertical position.
                        mLayoutParams.addRule(BELOW, lastId);

                        // A wrap here would open the third row. With the default cap of 2, lines
                        // becomes 2, fails lines < maxShowLine, and placement ends, leaving this
                        // and all later tags unshown.
                        if (lastWidth + currentWidth + itemMargin + lrPadding * 2 > width) {
                            lines++;
                            if (maxShowLine == -1 || lines < maxShowLine) {
                                lastId = i - 1 + idOffset;
                                // Calling addRule(BELOW) again replaces the anchor set above with
                                // the last chip of the row just finished.
                                mLayoutParams.addRule(BELOW, lastId);
                                mLayoutParams.topMargin = (itemMargin);
                                text.setLayoutParams(mLayoutParams);
                                addView(text);
                                lastWidth = currentWidth + itemMargin + lrPadding * 2;

                            } else {
                                return;
                            }
                        } else {
                            int id1 = i + idOffset - 1;
                            mLayoutParams.addRule(RIGHT_OF, id1);

                            text.setLayoutParams(mLayoutParams);
                            addView(text);
                            lastWidth += currentWidth + itemMargin + lrPadding * 2;
                        }

                    } else {
                        // Third and later rows appear only while the cap allows them; they follow
                        // the same wrap or right-of steps as the second row.
                        if (maxShowLine == -1 || lines < maxShowLine) {

                            mLayoutParams.topMargin = (itemMargin);
                            mLayoutParams.addRule(BELOW, lastId);

                            if (lastWidth + currentWidth + itemMargin + lrPadding * 2 > width) {
                                lines++;
                                // Stops before adding a chip that would open a row beyond the cap.
                                if (maxShowLine != -1 && lines >= maxShowLine) {
                                    return;
                                }
                                lastId = i - 1 + idOffset;
                                mLayoutParams.addRule(BELOW, lastId);
                                mLayoutParams.topMargin = (itemMargin);
                                text.setLayoutParams(mLayoutParams);
                                addView(text);
                                lastWidth = currentWidth + itemMargin + lrPadding * 2;

                            } else {
                                int id1 = i + idOffset - 1;
                                mLayoutParams.addRule(RIGHT_OF, id1);
                                text.setLayoutParams(mLayoutParams);
                                addView(text);
                                lastWidth += currentWidth + itemMargin + lrPadding * 2;

                            }
                        } else {
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses a default cap of two rows.
     */
    public void setData(List<SimpleTag> data) {
        setData(data, 2);
    }

    @Override
    public void onClick(View v) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        // The tapped chip's id minus idOffset is its index in tags; ids outside the list are
        // ignored.
        int index = v.getId() - idOffset;
        if (index >= 0 && index < tags.size()) {
            SimpleTag clickedTag = tags.get(index);
            // The context is cast to Activity, so the view must be created with an Activity
            // context or the click throws ClassCastException.
            CategoryActivity.Companion.startActivity((Activity) getContext(), clickedTag.cid, clickedTag.cname);
        }
    }

}
