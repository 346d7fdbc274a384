/*
 * Rebuilds its rows on each setData call, making one TextView for each of the first MAX_LINES
 * comments, with the commenter's name in blue before the text. removeAllViews runs first, so
 * calling setData again on a reused row replaces the lines instead of adding to them. A null or
 * empty list hides the whole view, and a non-empty one shows it again.
 */
package com.calmevel.zilihj.component.light.messagepage;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.util.Utils;

import java.util.List;

/**
 * Lists the newest comments of a comment notice group, one line each: the commenter's name, then
 * the comment text.
 */
public class DynamicCommentsView extends LinearLayout {

    /**
     * At most this many comments are shown; the row title carries the full count.
     */
    private static final int MAX_LINES = 3;

    public DynamicCommentsView(Context context) {
        this(context, null);
    }

    public DynamicCommentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicCommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setData(List<Dynamic> dynamics) {
        removeAllViews();
        // Old rows are already cleared at this point, so the hidden view holds no stale comments.
        if (dynamics == null || dynamics.size() == 0) {
            // Visibility is changed only when it differs, which avoids a redundant call.
            if (View.GONE != getVisibility()) {
                setVisibility(View.GONE);
            }
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
        int nameColor = getResources().getColor(R.color.text_blue);
        int textColor = getResources().getColor(R.color.color_464D5C);
        // For example, 5 comments give 3 rows, and 2 comments give 2 rows.
        int size = Math.min(dynamics.size(), MAX_LINES);
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = dynamics.get(i);
            // A missing name becomes "", and the span below then covers zero characters.
            String name = TextUtils.isEmpty(dynamic.operatorName) ? "" : dynamic.operatorName;
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            // The span covers only the name, and EXCLUSIVE_EXCLUSIVE keeps the appended colon and
            // text from taking on the name color.
            builder.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("：").append(TextUtils.isEmpty(dynamic.operatorDesc) ? "" : dynamic.operatorDesc);

            TextView textView = new TextView(getContext());
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Each comment takes at most two lines and is cut with an ellipsis at the end.
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(builder);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every row gets a 5dp top margin, the first row included.
            params.topMargin = Utils.dip2px(5);
            addView(textView, params);
        }
    }
}
