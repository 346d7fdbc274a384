/*
 * Stand-in for the lvfq PickerView library (com.lvfq.pickerview), which no registry serves: a
 * small wheel that shows the adapter's current item in the middle with its neighbours above and
 * below, scrolls by drag and fling, and comes to rest on one item.
 */
package com.lvfq.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.lvfq.pickerview.adapter.WheelAdapter;
import com.lvfq.pickerview.listener.OnItemSelectedListener;

public class WheelView extends View {
    /**
     * Items shown on each side of the current one.
     */
    private static final int HALF_VISIBLE = 3;
    private static final float LINE_SPACING = 2.2f;
    private static final int SETTLE_DURATION = 200;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int itemHeight;
    private int currentItem;
    /**
     * How far the wheel is turned, in pixels: item i is in the middle at i * itemHeight.
     */
    private int scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
        setTextSize(16);
    }

    /**
     * @param size text size in dp
     */
    public final void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics()));
        itemHeight = Math.round(textPaint.getTextSize() * LINE_SPACING);
        scrollOffset = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    /**
     * Puts item index in the middle; the listener is told when that changes the selection.
     */
    public final void setCurrentItem(int index) {
        scroller.forceFinished(true);
        scrollOffset = index * itemHeight;
        select(index);
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * The adapter index shown at wheel position, or -1 for none.
     */
    private int indexAt(int position) {
        int count = count();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((position % count) + count) % count;
        }
        return position >= 0 && position < count ? position : -1;
    }

    private void select(int position) {
        if (count() == 0) {
            currentItem = position;
            return;
        }
        int index = indexAt(position);
        if (index == -1) {
            index = Math.max(0, Math.min(position, count() - 1));
            position = index;
        }
        scrollOffset = position * itemHeight;
        boolean changed = index != currentItem;
        currentItem = index;
        if (changed && listener != null) {
            listener.onItemSelected(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * (HALF_VISIBLE * 2 + 1) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * Rows are drawn flat, with alpha fading as a row moves away from the middle, unlike the
     * library's WheelView, which bends them onto a turning cylinder by scaling each row with the
     * sine of its angle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        if (count == 0) {
            return;
        }
        int middle = Math.round((float) scrollOffset / itemHeight);
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int position = middle - HALF_VISIBLE - 1; position <= middle + HALF_VISIBLE + 1; position++) {
            int index = indexAt(position);
            if (index == -1) {
                continue;
            }
            float y = centerY + position * itemHeight - scrollOffset;
            float distance = Math.abs(y - centerY);
            textPaint.setColor(distance < itemHeight / 2f ? Color.DKGRAY : Color.GRAY);
            textPaint.setAlpha(Math.max(40, 255 - (int) (200 * distance / (itemHeight * (HALF_VISIBLE + 1)))));
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, y - textCenter, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = clamp(scrollOffset + Math.round(lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (count() - 1) * itemHeight;
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, min, max);
                    invalidate();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private int clamp(int offset) {
        if (cyclic) {
            return offset;
        }
        return Math.max(0, Math.min(offset, (count() - 1) * itemHeight));
    }

    /**
     * Turns the wheel on to the nearest item and selects it when it is there.
     */
    private void settle() {
        int position = Math.round((float) scrollOffset / itemHeight);
        int target = position * itemHeight;
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, SETTLE_DURATION);
            invalidate();
        } else {
            select(position);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = clamp(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }
}
