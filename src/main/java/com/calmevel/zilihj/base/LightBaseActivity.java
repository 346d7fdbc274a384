/*
 * An abstract activity base that places each screen's own layout beneath a shared toolbar.
 * onCreate styles the status bar, locks portrait orientation, inflates the base layout, inserts
 * the subclass layout from getLayoutId, configures the toolbar and only then calls init.
 * Subclasses shape the title, left and right toolbar areas by overriding the getter hooks. A left
 * tap goes back, and a right tap reaches onRightClick.
 */
package com.calmevel.zilihj.base;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.ui.ToolBar;
import com.calmevel.zilihj.util.Utils;

public abstract class LightBaseActivity extends CommonBaseActivity {

    protected ViewGroup baseLayout;
    private View content;
    private ToolBar toolbar;
    private View toolbarContainer;

    /**
     * Left taps go through onBackPressed, so an override there also applies to the toolbar arrow.
     * Right taps go to the overridable onRightClick, and title taps do nothing.
     */
    private ToolBar.OnToolBarClickListener listener = new ToolBar.OnToolBarClickListener() {
        @Override
        public void onLeftClick(View view) {
            onBackPressed();
        }

        @Override
        public void onRightClick(View view) {
            LightBaseActivity.this.onRightClick();
        }

        @Override
        public void onTitleClick(View view) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called before super.onCreate. A subclass that overrides this without calling super loses the
     * white status bar handling.
     */
    protected void beforeViewInit() {
        Utils.dealStatusBarWithDifferentBrand(this, Color.WHITE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        beforeViewInit();
        super.onCreate(savedInstanceState);
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Inflated with no parent and set as the content view. The toolbar listener is attached
        // before that, so taps are handled from the first frame.
        baseLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_light_base, null, false);
        toolbar = baseLayout.findViewById(R.id.tool_bar);
        toolbar.setListener(listener);
        setContentView(baseLayout);
        toolbarContainer = baseLayout.findViewById(R.id.toolbar_container);

        // A layout id of 0 means the screen shows only the toolbar. Otherwise the content is
        // inflated against baseLayout without attaching. It is then given CoordinatorLayout params
        // carrying AppBarLayout.ScrollingViewBehavior and added to the linear_layout view.
        if (getLayoutId() != 0) {
            content = LayoutInflater.from(this).inflate(getLayoutId(), baseLayout, false);
            CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            content.setLayoutParams(contentParams);
            ((ViewGroup) baseLayout.findViewById(R.id.linear_layout)).addView(content);
        }
        // The toolbar is set up after the content is attached and before init, so init can rely on
        // both.
        initToolbar();
        init();
    }



    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void init();

    /**
     * When hideTitle returns true, the whole toolbar container is hidden and no title, left or
     * right hooks are read.
     */
    private void initToolbar() {
        if (hideTitle()) {
            if (toolbarContainer != null) {
                toolbarContainer.setVisibility(View.GONE);
            }
        } else {
            initTitle();
            initLeft();
            initRight();
        }
    }

    protected boolean hideTitle() {
        return false;
    }

    /**
     * A custom title view wins outright and also skips the gravity setting. Otherwise a resource
     * id beats a string, and an empty title is set when neither is given. For example, getTitleRes
     * returning 0 and getTitleString returning "Settings" gives setTitle("Settings") with
     * CENTER_VERTICAL gravity unless titleCenter is true.
     */
    private void initTitle() {
        if (getTitleView() != null) {
            toolbar.setTitleView(getTitleView());
            return;
        }
        if (getTitleRes() != 0) {
            toolbar.setTitle(getTitleRes());
        } else if (!TextUtils.isEmpty(getTitleString())) {
            toolbar.setTitle(getTitleString());
        } else {
            toolbar.setTitle("");
        }

        if (titleCenter()) {
            toolbar.setTitleGravity(Gravity.CENTER);
        } else {
            toolbar.setTitleGravity(Gravity.CENTER_VERTICAL);
        }
    }

    protected boolean titleCenter() {
        return false;
    }

    @StringRes
    protected int getTitleRes() {
        return 0;
    }

    protected String getTitleString() {
        return null;
    }

    public View getTitleView() {
        return null;
    }

    /**
     * The icon and the text are chosen independently, so both can show together. The default icon
     * is non-zero, so getLeftDrawable only takes effect if getLeftIcon is overridden to return 0.
     */
    private void initLeft() {
        if (getLeftView() != null) {
            toolbar.setLeftView(getLeftView());
            return;
        }
        if (getLeftIcon() != 0) {
            toolbar.setLeftIcon(getLeftIcon());
        } else if (getLeftDrawable() != null) {
            toolbar.setLeftIcon(getLeftDrawable());
        }


        if (getLeftText() != 0) {
            toolbar.setLeftText(getLeftText());
        } else if (!TextUtils.isEmpty(getLeftString())) {
            toolbar.setLeftText(getLeftString());
        }


    }

    /**
     * Return 0 here to fall back to getLeftDrawable, or to show no icon.
     */
    @DrawableRes
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    public Drawable getLeftDrawable() {
        return null;
    }

    @StringRes
    public int getLeftText() {
        return 0;
    }

    public String getLeftString() {
        return "";
    }

    public View getLeftView() {
        return null;
    }

    /**
     * Unlike the left side, only the first configured choice is applied, in the order view, icon,
     * drawable, text id, then string. Everything after the first match is ignored.
     */
    private void initRight() {
        if (getRightView() != null) {
            toolbar.setRightView(getRightView());
        } else if (getRightIcon() != 0) {
            toolbar.setRightIcon(getRightIcon());
        } else if (getRightDrawable() != null) {
            toolbar.setRightIcon(getRightDrawable());
        } else if (getRightText() != 0) {
            toolbar.setRightText(getRightText());
        } else if (!TextUtils.isEmpty(getRightString())) {
            toolbar.setRightText(getRightString());
        }
    }

    /**
     * Empty by default, so a right view or icon does nothing when tapped unless this is
     * overridden.
     */
    protected void onRightClick() {

    }

    @DrawableRes
    public int getRightIcon() {
        return 0;
    }

    public Drawable getRightDrawable() {
        return null;
    }

    /**
     * toolbar右边显示的文字，仅在未设置右侧视图和图标时显示
     *
     * @return 文字id，返回0表示不显示文字
     */
    @StringRes
    public int getRightText() {
        return 0;
    }

    public String getRightString() {
        return "";
    }

    public View getRightView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
