/*
 * Builds a horizontally scrolling strip of tab items, one per page of a ViewPager, and keeps the
 * strip in step with that pager. A Wrapper collects the adapter, the pager and two text colours,
 * and build() hands it to the tab. The tab then registers a page-change listener and inflates the
 * items into a single RelativeLayout, chained left to right. While the pager scrolls, the listener
 * recolours the text of the two neighbouring items and scrolls the strip toward them. When a page
 * is selected, it recolours every item and centres the chosen one. The Wrapper and adapter reach
 * the tab, and the tab reaches its items and the pager, only through weak references.
 */
package com.calmevel.zilihj.component.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HorizontalListViewTab extends HorizontalScrollView {

    /**
     * Sole child of this scroll view; every tab item is added to it, and child index i is the item
     * for page i.
     */
    private RelativeLayout container;
    /**
     * Weak references to the inflated items in page order, rebuilt by initViews; the index matches
     * the pager position, so onPageScrolled and resetPosition look items up by position.
     */
    private ArrayList<WeakReference<View>> views = new ArrayList<>(0);
    private int margin = Utils.dip2px(15);
    /**
     * Copied from the Wrapper in init(Wrapper); a value of 0 counts as unset, which disables the
     * colour blending in onPageScrolled and the initial colouring in initViews.
     */
    private int textColor, selectedTextColor;
    /**
     * Assigned by init(Wrapper) even when it then returns early, so the listeners and notify
     * methods null-check its adapter and pager before use.
     */
    private Wrapper builder;

    public HorizontalListViewTab(Context context) {
        this(context, null);
    }

    public HorizontalListViewTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListViewTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalListViewTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Fluent builder: call adapter, viewPager and the colour setters in any order, then build().
     * Only build() wires up the tab, though adapter() already links the adapter back to it.
     */
    public static class Wrapper {
        private WeakReference<HorizontalListViewTab> w;
        private HorizontalListAdapter adapter;
        private WeakReference<ViewPager> viewPager;
        @ColorInt
        private int textColor;
        @ColorInt
        private int selectedTextColor;

        public Wrapper(HorizontalListViewTab tab) {
            w = new WeakReference<HorizontalListViewTab>(tab);
        }

        public Wrapper adapter(HorizontalListAdapter adapter) {
            this.adapter = adapter;
            // Gives the adapter its weak link back to the tab so its notify methods can reach it.
            this.adapter.setView(w.get());
            return this;
        }

        public Wrapper viewPager(ViewPager viewPager) {
            this.viewPager = new WeakReference<>(viewPager);
            return this;
        }

        public void build() {
            // Does nothing once the tab has been collected; otherwise init(Wrapper) checks the
            // collected parts.
            if (w == null || w.get() == null) {
                return;
            }
            w.get().init(this);
        }

        public Wrapper textColor(@ColorInt int color) {
            this.textColor = color;
            return this;
        }

        public Wrapper selectedTextColor(@ColorInt int color) {
            this.selectedTextColor = color;
            return this;
        }
    }

    /**
     * Runs from the two- and four-argument constructors (the shorter ones delegate to them). It
     * adds a RelativeLayout, 50dp tall by its layout params with a 55dp minimum, as the scroll
     * view's only child, since HorizontalScrollView hosts a single direct child.
     */
    private void init() {
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        container = new RelativeLayout(getContext());
        int minimumHeight = Utils.dip2px(50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minimumHeight);
        container.setLayoutParams(params);
        container.setMinimumHeight(Utils.dip2px(55));
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    /**
     * Returns without registering anything if the adapter, the pager reference, the pager itself
     * or the pager's adapter is missing, because initViews needs the pager's page count.
     */
    private void init(Wrapper builder) {
        this.builder = builder;
        if (this.builder == null || this.builder.adapter == null || this.builder.viewPager == null) {
            return;
        }
        ViewPager viewPager = this.builder.viewPager.get();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        this.textColor = builder.textColor;
        this.selectedTextColor = builder.selectedTextColor;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Offset from the previous callback; comparing it with the new offset gives the swipe
            // direction, and their difference sets how far the strip scrolls.
            private float lastOffset = 0;

            @Override
            public synchronized void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Requires both colours set, live items at position and position + 1 (so the last
                // page never blends), and a non-zero offset except on page 0.
                if (textColor != 0 && selectedTextColor != 0 && views.size() >= 1 && position < views.size() - 1
                        && views.get(position) != null && views.get(position).get() != null
                        && (position == 0 || positionOffset != 0)
                        && views.get(position + 1).get() != null) {
                    TextView textView = (TextView) views.get(position).get().findViewById(R.id.text_view);
                    TextView textView1 = (TextView) views.get(position + 1).get().findViewById(R.id.text_view);
                    if (textView != null && textView1 != null) {
                        // When the offset grows, startAnimation gets positionOffset with
                        // selectedTextColor first; when it shrinks, it gets 1 - positionOffset
                        // with textColor first. Equal offsets take the growing branch. Example: a
                        // drop from 0.7 to 0.6 passes 0.4.
                        HorizontalListViewTab.this.startAnimation(textView, textView1, lastOffset < positionOffset, lastOffset > positionOffset ? 1 - positionOffset : positionOffset, lastOffset > positionOffset ? textColor : selectedTextColor, lastOffset > positionOffset ? selectedTextColor : textColor);
                        // Scrolls by the change in offset since the last callback, so the partial
                        // scrolls of one swipe add up to roughly the distance between the two
                        // items' centres.
                        HorizontalListViewTab.this.scrollBy(textView, textView1, positionOffset - lastOffset, positionOffset >= lastOffset);
                    }
                }

                if (HorizontalListViewTab.this.builder != null && HorizontalListViewTab.this.builder.adapter != null) {
                    HorizontalListViewTab.this.builder.adapter.onScroll(position, positionOffset);
                }
                // Stored after both uses so the next callback compares against this one.
                lastOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                // Recolours and recentres the strip before the adapter hears about the selection.
                reset(position);
                if (HorizontalListViewTab.this.builder != null && HorizontalListViewTab.this.builder.adapter != null) {
                    HorizontalListViewTab.this.builder.adapter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        initViews();
        invalidate();
        forceLayout();
    }

    /**
     * Rebuilds every item from scratch, one per pager page. It reads builder's pager and adapter,
     * so init(Wrapper) must have run first. A layout id of 0 throws after the container has
     * already been emptied.
     */
    private void initViews() {
        container.removeAllViews();
        views.clear();
        int count = ((ViewPager) builder.viewPager.get()).getAdapter().getCount();
        if (builder.adapter.getLayoutId() == 0) {
            throw new RuntimeException("layoutId cannot be null!");
        }
        for (int i = 0; i < count; i++) {
            // The container is passed as parent but not attached here; addView at the end of the
            // loop attaches it.
            View v = LayoutInflater.from(getContext()).inflate(builder.adapter.getLayoutId(), container, false);
            final int finalI = i;
            // Ids start at 1 because RelativeLayout treats a rule anchor of 0 as no anchor. Item i
            // carries id i + 1, so RIGHT_OF i below points at the previous item.
            v.setId(i + 1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // With two or more items, the last one also gets a 15dp right margin. A single item
            // takes the i == 0 branch and keeps a 10dp right margin.
            params.leftMargin = params.rightMargin = Utils.dip2px(10);
            /*
             * the first and last views get a wider outer margin
             */
            if (i == 0) {
                params.leftMargin = Utils.dip2px(15);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, i);
                if (i == count - 1) {
                    params.rightMargin = Utils.dip2px(15);
                }
            }
            v.setLayoutParams(params);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HorizontalListViewTab.this.builder != null) {
                        if (HorizontalListViewTab.this.builder.viewPager != null && HorizontalListViewTab.this.builder.viewPager.get() != null) {
                            // Jumps to the page without smooth scrolling; if the page changes, the
                            // pager's onPageSelected then recolours and centres the tabs.
                            HorizontalListViewTab.this.builder.viewPager.get().setCurrentItem(finalI, false);
                        }
                        if (HorizontalListViewTab.this.builder.adapter != null) {
                            HorizontalListViewTab.this.builder.adapter.onItemClick(v, finalI);
                        }
                    }
                }
            });
            // Starts every item in the unselected colour; the selected colour comes later from
            // reset() or from the scroll blending.
            if (v.findViewById(R.id.text_view) != null && textColor != 0) {
                ((TextView) v.findViewById(R.id.text_view)).setTextColor(textColor);
            }
            views.add(new WeakReference<>(v));
            // onBind runs before the view is attached to the container.
            builder.adapter.onBind(v, i);
            container.addView(v);
        }
    }

    /**
     * Subclasses supply the item layout and react to binding, clicks, scrolling and selection. The
     * notify methods reach the tab through a weak reference and do nothing before adapter() links
     * it or once the tab is gone.
     */
    public static abstract class HorizontalListAdapter {
        private WeakReference<HorizontalListViewTab> w;

        void setView(HorizontalListViewTab view) {
            this.w = new WeakReference<HorizontalListViewTab>(view);
        }

        @LayoutRes
        protected abstract int getLayoutId();

        protected abstract void onBind(View v, int position);

        protected abstract void onItemClick(View v, int position);

        protected abstract void onScroll(int position, float offset);

        protected abstract void onPageSelected(int position);

        public final void notifyDataSetChanged() {
            if (w == null || w.get() == null) {
                return;
            }
            w.get().notifyDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            if (w == null || w.get() == null) {
                return;
            }
            w.get().notifyItemChanged(position);
        }

    }

    /**
     * Rebuilds all items, which re-runs onBind for each and sets click listeners and colours
     * again.
     */
    private void notifyDataSetChanged() {
        initViews();
    }

    /**
     * Rebinds one existing item in place; indices outside the current children are ignored.
     * Example: with 4 items, position 4 or -1 does nothing.
     */
    private void notifyItemChanged(int position) {
        if (builder == null || builder.adapter == null) {
            return;
        }
        int childCount = container.getChildCount();
        if (position < 0 || position >= childCount) {
            return;
        }
        builder.adapter.onBind(container.getChildAt(position), position);
    }

    /**
     * Gives selectedTextColor to the child at position and textColor to every other child, then
     * scrolls that child toward the screen centre.
     */
    private void reset(int position) {
        LogUtil.e("reset==" + position);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) container.getChildAt(i).findViewById(R.id.text_view);
            if (textView != null) {
                textView.setTextColor(position == i ? selectedTextColor : textColor);
            }
        }
        resetPosition(position);
    }

    /**
     * Scrolls by the gap between the selected text's centre and the screen's centre. Example:
     * screen width 1080 and text at x 600 with width 100 give (600 + 50) - 540 = 110 px to the
     * right.
     */
    private void resetPosition(int position) {
        if (views == null || views.size() == 0) {
            return;
        }
        if (views.get(position) == null || views.get(position).get() == null) {
            return;
        }
        TextView textView = (TextView) views.get(position).get().findViewById(R.id.text_view);
        int[] local = new int[2];
        textView.getLocationOnScreen(local);
        this.smoothScrollBy((local[0] + textView.getWidth() / 2) - Utils.getScreenWidth() / 2, 0);
    }

    /**
     * 比较当前的textview和下一个textview，determine the distance and scroll them certain of them into center of the screen
     * if scroll to right:the point of the right-view is center
     * if scroll to left:the point of the left-view is center
     */
    private void scrollBy(View textView, View textView1, float offset, boolean right) {
        int[] locationInWindow = new int[2];
        textView.getLocationInWindow(locationInWindow);
        int[] locationInWindow1 = new int[2];
        textView1.getLocationInWindow(locationInWindow1);
        // Horizontal distance between the two text centres. Example: centres at 200 and 360 give
        // offsetX 160, and an offset step of 0.25 then scrolls 40 px.
        int offsetX = (locationInWindow1[0] + textView1.getMeasuredWidth() / 2) - locationInWindow[0] - textView.getMeasuredWidth() / 2;
        int screenWidth = Utils.getScreenWidth();
        // Going forward, the strip scrolls only once the next item's centre is right of the screen
        // middle; going back, only while the current item's centre is left of it. A backward step
        // has a negative offset, so the same product scrolls left.
        if (right) {
            //scroll to right
            if (locationInWindow1[0] + textView1.getMeasuredWidth() / 2 > screenWidth / 2) {
                this.smoothScrollBy((int) (offsetX * offset), 0);
            }
        } else {
            //scroll to left
            if (locationInWindow[0] + textView.getMeasuredWidth() / 2 < screenWidth / 2) {
                this.smoothScrollBy((int) (offsetX * offset), 0);
            }
        }
    }

    /**
     * Both animators have zero duration, so each text colour jumps straight to the value from
     * Utils.caculateColor; the second item gets the colour pair in reverse order.
     */
    private void startAnimation(TextView textView, TextView textView1, boolean scrollToRight, float offset, int textColor, int textColor1) {
        ObjectAnimator.ofInt(textView, "textColor", textView.getCurrentTextColor(), Utils.caculateColor(textColor, textColor1, offset)).setDuration(0).start();
        ObjectAnimator.ofInt(textView1, "textColor", textView1.getCurrentTextColor(), Utils.caculateColor(textColor1, textColor, offset)).setDuration(0).start();
    }
}
