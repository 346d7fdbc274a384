/*
 * Lets the user drag the content down to close it. A ViewDragHelper moves any child vertically and
 * reports progress to a Callback during the drag. On release it either reports completion or
 * slides the child back to the top. The layout intercepts and consumes touches so the helper sees
 * the whole gesture, and computeScroll drives the slide-back animation frame by frame.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class PullDownToCloseLayout extends RelativeLayout {

    private ViewDragHelper helper;
    /**
     * Optional listener; each callback call is skipped while it is null.
     */
    private Callback callback;
    private int offset;

    public PullDownToCloseLayout(Context context) {
        this(context, null);
    }

    public PullDownToCloseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownToCloseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PullDownToCloseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // A sensitivity of 1/6f scales the helper's touch slop by its inverse, so the finger must
        // move six times the usual slop before a drag is captured.
        helper = ViewDragHelper.create(this, 1 / 6f, new ViewDragCallback());
        offset = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.processTouchEvent(event);
        // Returns true so the rest of the gesture keeps arriving here after the down event.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the slide started in onViewReleased; posting another animation
        // frame keeps it going until it returns false.
        if (helper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Top never goes below 0, so the child can move down from its rest position but never
            // up past it.
            return Math.max(0, top);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero vertical range with a zero horizontal range means only vertical finger
            // movement can start a capture.
            return getHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (callback != null) {
                callback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (callback != null) {
                // Progress is top divided by height: a 1200 px tall layout dragged 300 px down
                // reports 0.25.
                callback.onPull(top * 1f / getHeight());
            }
        }


        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A release more than a sixth of the height down completes the pull; at 1200 px that
            // means past 200 px, and fling velocity is not considered.
            final int threshold = getHeight() / 6;
            if (releasedChild.getTop() > threshold) {
                if (callback != null) {
                    // The child is left where it was released; closing is up to the callback.
                    callback.onPullComplete();
                }
            } else {
                if (callback != null) {
                    callback.onPullCancel();
                }
                // Otherwise the child slides back to 0,0, and invalidate triggers computeScroll to
                // run the animation.
                helper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }


    public interface Callback {

        void onPull(float progress);

        void onPullStart();

        void onPullComplete();

        void onPullCancel();
    }
}
