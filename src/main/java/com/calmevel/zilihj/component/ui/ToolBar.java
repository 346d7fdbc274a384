/*
 * Builds a title bar entirely in code with three slots laid over one another in a RelativeLayout:
 * a title area spanning the bar with 60dp kept clear on each side, a left slot 15dp in from the
 * left edge, and a right slot pinned 15dp from the right edge. The icon, text and title views are
 * created lazily the first time their setter runs, then cached and reused by later calls. The
 * title and right setters clear their slot before adding, while the left icon and text setters
 * only add to an empty slot. Clicks on the left slot, the right slot or the built-in title all go
 * through onClick to the single OnToolBarClickListener.
 */
package com.calmevel.zilihj.component.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

public class ToolBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Each callback receives the child view that onClick picks for it, not the slot container that
     * was actually tapped.
     */
    public interface OnToolBarClickListener {
        void onRightClick(View view);

        void onLeftClick(View view);

        void onTitleClick(View view);
    }

    private AppCompatTextView title;
    private LinearLayout titleView;
    private AppCompatImageView rightIcon;
    private AppCompatTextView rightText;
    private LinearLayout rightView;
    private LinearLayout leftView;
    /**
     * Holds the same value as setListener sets; while it is null, every click is dropped in
     * onClick.
     */
    public OnToolBarClickListener listener;
    /**
     * Its nullness decides which view onLeftClick receives, so once created it stays the reported
     * view.
     */
    private AppCompatImageView leftIcon;
    private AppCompatTextView leftText;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor reaches init, so all three slot containers exist before any setter can
     * run.
     */
    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The title area is added first, so the left and right slots added after it draw above it and
     * get touches first where they overlap its edges.
     */
    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        // Equal 60dp margins on both sides keep the title area centred on the bar, whatever widths
        // the side slots end up with.
        param.leftMargin = param.rightMargin = Utils.dip2px(60);
        titleView.setOrientation(LinearLayout.HORIZONTAL);
        titleView.setLayoutParams(param);
        addView(titleView);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        param2.leftMargin = Utils.dip2px(15f);
        param2.addRule(RelativeLayout.CENTER_VERTICAL);
        leftView = new LinearLayout(getContext());
        // onClick switches on this id, and without it taps on the left slot would match no case.
        leftView.setId(R.id.left_view);
        leftView.setOrientation(LinearLayout.HORIZONTAL);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setLayoutParams(param2);
        leftView.setOnClickListener(this);
        addView(leftView);

        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        param3.rightMargin = Utils.dip2px(15f);
        // Only the right slot gets ALIGN_PARENT_RIGHT; the left slot has no horizontal rule, so
        // RelativeLayout places it at the left edge.
        param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param3.addRule(RelativeLayout.CENTER_VERTICAL);
        rightView = new LinearLayout(getContext());
        rightView.setLayoutParams(param3);
        rightView.setId(R.id.right_view);
        rightView.setOnClickListener(this);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setOrientation(LinearLayout.HORIZONTAL);
        addView(rightView);
    }

    public void setLeftIcon(@DrawableRes int res) {
        // Resolves the resource and delegates, so the rules of the Drawable overload apply.
        setLeftIcon(getResources().getDrawable(res));
    }

    public void setLeftIcon(Drawable drawable) {
        // Returns as soon as the slot holds any child, whether it came from an earlier icon, from
        // setLeftText or from setLeftView, so the first content placed here stays.
        if (leftView.getChildCount() > 0) {
            return;
        }
        if (leftIcon == null) {
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftIcon = new AppCompatImageView(getContext());
            leftIcon.setId(R.id.left_icon);
            param.rightMargin = Utils.dip2px(10f);
            leftIcon.setLayoutParams(param);
        }
        leftIcon.setBackgroundDrawable(drawable);
        // The slot was just found empty, so the cached icon has no parent at this point and can be
        // added again.
        leftView.addView(leftIcon);
    }

    public void setLeftText(@StringRes int res) {
        setLeftText(getResources().getString(res));
    }

    public void setLeftText(String text) {
        if (leftView.getChildCount() > 0) {
            return;
        }
        if (leftText == null) {
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftText = new AppCompatTextView(getContext());
            leftText.setId(R.id.left_text);
            initTextParams(leftText);
            // The text gets a 15dp right margin, while the icon gets 10dp.
            param.rightMargin = Utils.dip2px(15f);
            leftText.setLayoutParams(param);
            initTextParams(leftText);
        }
        leftText.setText(text);
        leftView.addView(leftText);
    }

    /**
     * A null view is ignored and the slot keeps its content; otherwise, unlike the icon and text
     * setters, this replaces whatever is there.
     */
    public void setLeftView(View view) {
        if (view == null) {
            return;
        }
        leftView.removeAllViews();
        leftView.addView(view);
    }

    public void setTitle(@StringRes int res) {
        setTitle(getResources().getString(res));
    }

    public void setTitle(String text) {
        // Clearing first lets the text title replace a custom view set through setTitleView, and
        // avoids adding the cached title twice.
        titleView.removeAllViews();
        if (title == null) {
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            title = new AppCompatTextView(getContext());
            title.setId(R.id.title);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setLayoutParams(param);
            title.getPaint().setFakeBoldText(true);
            title.setGravity(15);
            initTextParams(title);
            // The title handles its own clicks, and its id routes them in onClick; a custom view
            // passed to setTitleView gets no listener.
            title.setOnClickListener(this);
        }
        title.setText(text);
        titleView.addView(title);
    }

    public void setTitleView(View view) {
        if (view == null) {
            return;
        }
        titleView.removeAllViews();
        titleView.addView(view);
    }


    /**
     * Affects only the built-in text title, and does nothing until setTitle has created it.
     */
    public void setTitleGravity(int grivaty) {
        if (title == null) {
            return;
        }
        title.setGravity(grivaty);
    }

    public void setRightText(@StringRes int res) {
        setRightText(getResources().getString(res));
    }

    public void setRightText(String text) {
        // Clearing first makes right text and right icon replace each other, so the slot holds
        // only the latest one.
        rightView.removeAllViews();
        if (rightText == null) {
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightText = new AppCompatTextView(getContext());
            rightText.setId(R.id.right_text);
            rightText.setLayoutParams(param);
            initTextParams(rightText);
        }
        rightText.setText(text);
        rightView.addView(rightText);
    }

    private void initTextParams(AppCompatTextView text) {
        // Converts 20dp to pixels and then to sp, and setTextSize(float) reads that value as sp.
        text.setTextSize(Utils.px2sp(Utils.dip2px(20f)));
    }

    public void setRightIcon(@DrawableRes int res) {
        setRightIcon(getResources().getDrawable(res));
    }

    public void setRightIcon(Drawable drawable) {
        rightView.removeAllViews();
        if (rightIcon == null) {
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightIcon = new AppCompatImageView(getContext());
            rightIcon.setId(R.id.right_icon);
            rightIcon.setLayoutParams(param);
        }
        rightIcon.setBackgroundDrawable(drawable);
        rightView.addView(rightIcon);
    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one.
     */
    public void setListener(OnToolBarClickListener listener) {
        this.listener = listener;
    }

    public void setRightView(View view) {
        if (view == null) {
            return;
        }
        rightView.removeAllViews();
        rightView.addView(view);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // Only the left slot, the right slot and the built-in title have this class as their click
        // listener, so no other id reaches this switch.
        switch (view.getId()) {
            case R.id.left_view:
                // Passes the cached icon whenever one has ever been created, and falls back to the
                // cached text otherwise.
                listener.onLeftClick(leftIcon == null ? leftText : leftIcon);
                break;
            case R.id.right_view:
                // Right text and icon replace each other in the slot, but the icon is reported
                // once it exists, even after setRightText has swapped it out.
                listener.onRightClick(rightIcon == null ? rightText : rightIcon);
                break;
            case R.id.title:
                listener.onTitleClick(title);
                break;
        }
    }
}
