/*
 * Lets the user drag the content right to close it, limited to drags that start near the left
 * edge. On each down, dispatchTouchEvent records whether the touch began within downOffset of the
 * left edge. The drag helper's horizontal clamp then lets the child move only when that is so and
 * setCanScrollRightFinish was set to true. Progress, completion and cancel reach the Callback, and
 * a cancelled drag slides back through computeScroll.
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
import android.widget.RelativeLayout;

import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class PullRightToCloseLayout extends RelativeLayout {

    private ViewDragHelper helper;
    private Callback callback;
    /**
     * 0 for a down beyond downOffset, -1 for one within it; the clamp reads it for the rest of
     * that gesture.
     */
    private volatile int downPoint = 0;
    /**
     * Width of the left-edge strip in which a closing drag may start.
     */
    private int downOffset = Utils.dip2px(30);
    /**
     * Off by default, which pins the child at 0 so no right drag moves it.
     */
    private boolean setCanScrollRightFinish;

    public PullRightToCloseLayout(Context context) {
        this(context, null);
    }

    public PullRightToCloseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRightToCloseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PullRightToCloseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Sensitivity 0.25 multiplies the touch slop by four before a drag is captured.
        helper = ViewDragHelper.create(this, 0.25f, new ViewDragCallback(this));
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded in dispatchTouchEvent, which runs before interception, so every down is seen
        // even when a child goes on to handle the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // -1 marks a touch that started near the left edge
            downPoint = ev.getX() > downOffset ? 0 : -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (helper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCanScrollRightFinish(boolean setCanScrollRightFinish) {
        this.setCanScrollRightFinish = setCanScrollRightFinish;
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        /**
         * The clamp reads the layout's flags through this reference.
         */
        private WeakReference<PullRightToCloseLayout> w;

        public ViewDragCallback(PullRightToCloseLayout w) {
            this.w = new WeakReference<>(w);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With no layout reachable, the drag is not limited to the edge strip and may move
            // right freely.
            if (w == null || w.get() == null) {
                return Math.max(0, left);
            }
            // Rightward movement is allowed only when the flag is on and the gesture began inside
            // the left strip; left is kept at 0 or more, and every other drag stays pinned at 0.
            if (w.get().setCanScrollRightFinish && w.get().downPoint != 0) {
                return Math.max(0, left);
            }
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero horizontal range with a zero vertical range means only horizontal finger
            // movement can start a capture.
            return getWidth();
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
                // Progress is left divided by width: 270 px on a 1080 px wide layout gives 0.25.
                callback.onPull(left * 1f / getWidth());
            }
        }


        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // At 1080 px wide the threshold is 270 px, and reaching it exactly already completes
            // the pull.
            final int threshold = getWidth() / 4;
            if (releasedChild.getLeft() >= threshold) {
                if (callback != null) {
                    callback.onPullComplete();
                }
            } else {
                // A drag pinned at 0 is still captured, so its release lands here and reports
                // onPullCancel.
                if (callback != null) {
                    callback.onPullCancel();
                }
                // Slides the child back to 0,0, and invalidate triggers computeScroll to animate
                // it.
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
