/*
 * Keeps the activity's content view as tall as the visible window area. assistActivity builds an
 * instance that attaches a global layout listener to the first child of the content FrameLayout.
 * On each layout pass the visible height is recomputed; when it has changed, the child's layout
 * height is set and a new layout is requested.
 */
package com.calmevel.zilihj.model.editor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.calmevel.zilihj.util.Utils;

public class AndroidBug5497Workaround {

	public static void assistActivity(Activity act) {
		new AndroidBug5497Workaround(act);
	}

	private View mChildOfContent;
	private FrameLayout.LayoutParams frameLayoutParams;

	private AndroidBug5497Workaround(Activity act) {
		mChildOfContent = ((FrameLayout) act.findViewById(android.R.id.content))
				.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	private int usableHeightPrevious;

	/**
	 * usableHeightPrevious starts at 0, so the first pass always resizes. Example: root 2000,
	 * usable 1100 gives a difference of 900, above 500, so the height becomes 1100; usable 1900
	 * gives 100, so the height becomes 2000.
	 */
	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top) + Utils.getStatusBarHeight();
	}
}
