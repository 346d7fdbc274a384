/*
 * Draws a tab strip for a ViewPager: a row of equal-width tab views inflated from a ViewTabAdapter
 * layout, with an indicator line under them that follows page scrolling. Builder collects the
 * settings, and its build() hands the Builder to the ViewTab, which stores it and rebuilds the row
 * in initMenu. setViewPager registers a DataSetObserver on the pager's adapter, so adapter changes
 * rebuild the tabs from the same Builder. It also registers a page listener that moves the line
 * and forwards scroll and selection events to the ViewTabAdapter. Attaching to a window registers
 * both again, and detaching removes them.
 */
package com.calmevel.zilihj.component.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class ViewTab extends LinearLayout {
    private LinearLayout container;
    private View line;
    private Builder builder;
    /**
     * Set in initMenu and read by the page listener to turn a page position into the line's
     * horizontal offset.
     */
    private int itemWidth;
    private TagDataSetObserver observer;
    /**
     * The adapter the observer is registered with at the moment, so setViewPager never registers
     * twice and detaching knows what to unregister.
     */
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener pageListener;

    public ViewTab(Context context) {
        this(context, null, 0);
    }

    public ViewTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setMinimumHeight(Utils.dip2px(45));
        observer = new TagDataSetObserver(this);
        container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the tab row take the height left over after the indicator line.
        param.weight = 1;
        container.setLayoutParams(param);

        addView(container);
        line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.divider));
        LayoutParams param2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                Utils.dip2px(1)
        );
        // The line is 1dp high with 1dp above and below it; its width and left margin are set
        // later in initMenu.
        param2.topMargin = param2.bottomMargin = Utils.dip2px(1);
        line.setLayoutParams(param2);
        addView(line);
    }


    private void initMenu() {
        // Returns without touching any view when there is no Builder, no live pager, no adapter or
        // no pages, which also keeps the division by count below from dividing by zero.
        if (builder == null || builder.vp == null || builder.vp.get() == null || builder.vp.get().getAdapter() == null ||
                builder.vp.get().getAdapter().getCount() <= 0) {
            return;
        }
        setViewPager();
        container.removeAllViews();
        // Zero counts as unset for height and both colours, so a fully transparent colour (0) can
        // never be applied through the Builder.
        if (builder.height != 0) {
            ViewGroup.LayoutParams param = getLayoutParams();
            param.height = builder.height;
            setLayoutParams(param);
        }
        if (builder.colorbg != 0) {
            setBackgroundColor(builder.colorbg);
        }
        if (builder.indicatorColor != 0) {
            line.setBackgroundColor(builder.indicatorColor);
        }
        int count = builder.vp.get().getAdapter().getCount();
        // Example: on a 1080px screen with no padding, menuMargin 30 and 4 pages, each tab is
        // (1080 - 60) / 4 = 255px wide.
        itemWidth = (Utils.getScreenWidth() - getPaddingLeft() - getPaddingRight() - builder.menuMargin * 2) / count;
        int lineWidth = (Utils.getScreenWidth() - getPaddingLeft() - getPaddingRight() - builder.indicatorMargin * 2) / count;
        LayoutParams param = (LayoutParams) line.getLayoutParams();
        param.width = lineWidth;
        // With indicatorMargin 60 in the same example, lineWidth is (1080 - 120) / 4 = 240, so
        // leftMargin is (255 - 240) / 2 + 30 = 37 and the line sits centred under the first tab.
        param.leftMargin = ((itemWidth - lineWidth) / 2) + builder.menuMargin;
        line.setLayoutParams(param);
        // With no adapter the loop body never runs, and the row is left empty after the
        // removeAllViews above.
        for (int i = 0; builder.adapter != null && i < count; i++) {
            // Inflating against the container without attaching it gives the layout's root its own
            // parameters, which are then replaced by a fixed itemWidth.
            View v = LayoutInflater.from(getContext()).inflate(builder.adapter.getResourceId(), container, false);
            if (v instanceof LinearLayout) {
                ((LinearLayout) v).setGravity(Gravity.CENTER);
            }
            LayoutParams param2 = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            // Only the first item is shifted, by menuMargin.
            param2.leftMargin = i == 0 ? builder.menuMargin : 0;
            v.setLayoutParams(param2);
            // A final copy of the index lets each tab's click listener switch the pager to its own
            // page.
            final int position = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder == null || (builder.vp != null && builder.vp.get() != null)) {
                        builder.vp.get().setCurrentItem(position);
                    }
                }
            });
            if (builder.adapter != null) {
                // Binding happens after the view's size is set and before it is added, so the
                // adapter sees a view that is not yet in the row.
                builder.adapter.onBind(v, i);
            }
            container.addView(v);
        }
        invalidate();
        forceLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(observer);
            observedAdapter = null;
        }
        if (builder != null && builder.vp != null && builder.vp.get() != null && pageListener != null) {
            builder.vp.get().removeOnPageChangeListener(pageListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setViewPager calls into the adapter directly, so it only runs once the pager and its
        // adapter are both present.
        if (builder != null && builder.vp != null && builder.vp.get() != null && builder.vp.get().getAdapter() != null) {
            setViewPager();
        }
    }

    /**
     * The class is static and holds the ViewTab through a weak reference, so the adapter keeping
     * this observer does not keep the view alive.
     */
    private static class TagDataSetObserver extends DataSetObserver {
        private WeakReference<ViewTab> vt;

        public TagDataSetObserver(ViewTab viewTab) {
            vt = new WeakReference<>(viewTab);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            if (vt != null && vt.get() != null) {
                // Hands the view its own Builder, so an adapter change rebuilds the tabs with the
                // same settings and the new page count.
                vt.get().notifyChildCountChanged(vt.get().builder);
            }
        }
    }

    /**
     * A null Builder is ignored; otherwise it becomes the current one, and the row is rebuilt from
     * it.
     */
    private void notifyChildCountChanged(Builder payloadBuilder) {
        if (payloadBuilder != null) {
            builder = payloadBuilder;
            initMenu();
        }
    }

    private void setViewPager() {
        // Expects a Builder with a live pager that already has an adapter; both callers check for
        // these first.
        PagerAdapter adapter = builder.vp.get().getAdapter();
        if (observedAdapter != adapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(observer);
            }
            adapter.registerDataSetObserver(observer);
            observedAdapter = adapter;
        }
        // Removes the old listener before creating a new one, so repeated rebuilds never leave
        // several listeners moving the line.
        if (pageListener != null) {
            builder.vp.get().removeOnPageChangeListener(pageListener);
        }
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both values are zero when the pager rests exactly on a page, and then the line
                // is not moved.
                if (positionOffset == positionOffsetPixels && positionOffset == 0) {
                    return;
                }
                // Example: with itemWidth 255, position 1 and offset 0.5, the line moves to
                // translationX 382.5, measured from its left margin.
                startAnimation(itemWidth * (position + positionOffset));
                if (builder != null && builder.adapter != null) {
                    builder.adapter.onScroll(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (builder != null && builder.adapter != null) {
                    builder.adapter.onPageSelected(position, container.getChildAt(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        builder.vp.get().addOnPageChangeListener(pageListener);
    }

    private void startAnimation(float x) {
        // A zero-length animation sets translationX at once, so the line follows the finger with
        // no lag.
        ObjectAnimator.ofFloat(line, "translationX", line.getTranslationX(), x).setDuration(0).start();
    }

    /**
     * ViewTab reads the fields directly, and build() passes this Builder to
     * notifyChildCountChanged, which stores it and runs initMenu.
     */
    public static class Builder {
        WeakReference<ViewTab> w;
        @ColorInt
        int indicatorColor;
        @ColorInt
        int colorbg;
        Drawable background;
        int indicatorHeight;
        int indicatorMargin;
        int height;
        int menuMargin;
        ViewTabAdapter adapter;
        /**
         * The pager is held weakly; once it has been collected, initMenu and the attach and detach
         * hooks skip it.
         */
        WeakReference<ViewPager> vp;

        public Builder(ViewTab v) {
            w = new WeakReference<>(v);
        }

        /**
         * Does nothing once the ViewTab it was created for has been collected.
         */
        public void build() {
            if (w != null && w.get() != null) {
                w.get().notifyChildCountChanged(this);
            }
        }

        public Builder viewPager(ViewPager vp) {
            this.vp = new WeakReference<>(vp);
            return this;
        }

        public Builder background(@ColorInt int color) {
            this.colorbg = color;
            return this;
        }

        public Builder background(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder indicatorHeight(int height) {
            this.indicatorHeight = height;
            return this;
        }

        public Builder indicatorColro(@ColorInt int color) {
            this.indicatorColor = color;
            return this;
        }

        /**
         * A larger margin narrows the indicator line while keeping it centred under each tab.
         */
        public Builder indicatorLeftRightMargin(int margin) {
            this.indicatorMargin = margin;
            return this;
        }

        public Builder adapter(ViewTabAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * The margin comes off both ends of the available width and is also added as the first
         * tab's left margin.
         */
        public Builder menuMargin(int margin) {
            this.menuMargin = margin;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

    }

    public interface ViewTabAdapter {
        /**
         * 提供布局资源
         */
        @LayoutRes
        int getResourceId();

        /**
         * 根据位置绑定viewtab
         */
        void onBind(View v, int position);

        /**
         * 滑动回掉，返回当前选中页+偏移量
         */
        void onScroll(int position, float offset);

        /**
         * Receives the tab view at the selected index, taken from the row by position.
         */
        void onPageSelected(int position, View rootView);
    }
}
