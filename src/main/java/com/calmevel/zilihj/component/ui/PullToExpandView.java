/*
 * Lets the user drag the first child, which must be a PullToExpandTitle, up and down between two
 * snap stops while the view with id root inside that child is resized to match. A ViewDragHelper
 * runs the gesture. onInterceptTouchEvent hands it control only when the title reports the touch,
 * onTouchEvent feeds it every event, and computeScroll steps its settle animation. A touch above
 * the first child finishes the hosting Activity.
 */
package com.calmevel.zilihj.component.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class PullToExpandView extends RelativeLayout {

	private ViewDragHelper helper;
	private PullRightToCloseLayout.Callback callback;


	public PullToExpandView(Context context) {
		this(context, null);
	}

	public PullToExpandView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public PullToExpandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();

	}

	private void init() {
		helper = ViewDragHelper.create(this, 1.0f, new ViewDragCallback(this));

	}



	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Child 0 is cast without a check, so it must be a PullToExpandTitle. A drag starts only
		// when the title accepts the touch and the helper also detects a drag.
		PullToExpandTitle title = (PullToExpandTitle)getChildAt(0);
		return title.isTitleClicked(ev) && helper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		helper.processTouchEvent(event);
		if (event == null) {
			return true;
		}
		View zoomableView = getChildAt(0);
		if (zoomableView == null) {
			return true;
		}
		int[] location = new int [2];
		zoomableView.getLocationInWindow(location);
		int topY = location[1];
		int[] parentLocation = new int [2];
		getLocationInWindow(parentLocation);
		// event.getY() is relative to this view, so adding this view's window y makes it
		// comparable with topY, which is in window coordinates. getContext() must be an Activity,
		// or the finish cast throws.
		float y = event.getY() + parentLocation[1];
		// A touch above the first child closes the screen
		if (y < topY) {
			((Activity)getContext()).finish();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// True while a settle started by settleCapturedViewAt is still moving, so frames keep
		// being requested until the child reaches its stop.
		if (helper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class ViewDragCallback extends ViewDragHelper.Callback {

		private int offset = Utils.dip2px(40);
		private WeakReference<PullToExpandView> viewRef;

		private int screenHeight = Utils.getScreenHeight();
		/**
		 * Holds the stop the child was last settled at. It starts at the lower stop and decides
		 * which way a release between the stops goes.
		 */
		private boolean isBottom = true;

		public ViewDragCallback(PullToExpandView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return true;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.max(0, top);
		}
		@Override
		public int getViewVerticalDragRange(View child) {
			return getHeight();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			View videoViewHolder = getChildAt(0);
			View root = videoViewHolder.findViewById(R.id.root);
			ViewGroup.LayoutParams params = root.getLayoutParams();
			// root shrinks as the child moves down. With screenHeight 1920, offset 120 and top
			// 900, its height becomes 900.
			params.height = screenHeight - top - offset;
			root.setLayoutParams(params);
			videoViewHolder.postInvalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Each stop puts the child's top so that width*2.5/3 or width*4/3, plus offset, stays
			// below it. With height 1920, width 1080 and offset 120, bottomTop is 900 and topTop
			// is 360. A release at 1000 settles at 900 and a release at 200 settles at 360.
			int bottomTop = (int)(getHeight() - getWidth() * 2.5f / 3.0f - offset);
			int topTop = getHeight() - getWidth() * 4 / 3 - offset;
			if (releasedChild.getTop() > bottomTop) {
				isBottom = true;
				helper.settleCapturedViewAt(0, bottomTop);
			} else if (releasedChild.getTop() < topTop) {
				isBottom = false;
				helper.settleCapturedViewAt(0, topTop);
			} else {
				// Between the two stops: toggle to the other one
				if (isBottom) {
					isBottom = false;
					helper.settleCapturedViewAt(0, topTop);
				} else {
					isBottom = true;
					helper.settleCapturedViewAt(0, bottomTop);
				}
			}
			invalidate();
		}



		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {

		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return 0;
		}
		@Override
		public int getViewHorizontalDragRange(View child) {
			return 0;
		}
	}

}
