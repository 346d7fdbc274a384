/*
 * Shows one item's source breakdown: a total, plus counts for four sources, each paired with a bar
 * view whose width is animated to that source's share of maxWidth. StatisticsSourceListFragment
 * calls initData with the selected row, so onViewInit must already have looked up the views and
 * computed maxWidth. Each bar's animator is kept in its tag and ended before a new one starts.
 * ChangeWidth exposes a view's layout width as an int property that ObjectAnimator can drive.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.responseentity.StatisticsSourceItem;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class StatisticsSourcePageFragment extends BaseFragment {

	private TextView total, ziNum, wxNum, sinaNum, otherNum;
	private View ziImg, wxImg, sinaImg, otherImg;
	private int maxWidth;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_statistics_source;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			GAUtils.onScreen("/me/stats/source");
		}
	}

	@Override
	public void onViewInit() {
		// Bar width for a 100% share: the screen width minus 30dp.
		maxWidth = Utils.getScreenWidth() - Utils.dip2px(30);
		total = (TextView) findViewById(R.id.total_num);
		ziImg = (View) findViewById(R.id.zi_img);
		ziNum = (TextView) findViewById(R.id.zi_num);
		wxImg = (View) findViewById(R.id.wx_img);
		wxNum = (TextView) findViewById(R.id.wx_num);
		sinaImg = (View) findViewById(R.id.sina_img);
		sinaNum = (TextView) findViewById(R.id.sina_num);
		otherImg = (View) findViewById(R.id.other_img);
		otherNum = (TextView) findViewById(R.id.other_num);
	}

	public void initData(StatisticsSourceItem item) {
		// A null item leaves the previous numbers and bars on screen.
		if (item == null) {
			return;
		}
		total.setText(String.valueOf(item.total));
		ziNum.setText(String.valueOf(item.app));
		wxNum.setText(String.valueOf(item.weixin));
		sinaNum.setText(String.valueOf(item.weibo));
		otherNum.setText(String.valueOf(item.other));
		// Ending the previous animators snaps each bar to its old target, so the new animations
		// start from a settled width rather than mid-flight.
		ObjectAnimator tag = (ObjectAnimator) ziImg.getTag();
		if (tag != null) {
			tag.end();
			ziImg.clearAnimation();
		}
		tag = (ObjectAnimator) wxImg.getTag();
		if (tag != null) {
			tag.end();
			wxImg.clearAnimation();
		}
		tag = (ObjectAnimator) sinaImg.getTag();
		if (tag != null) {
			tag.end();
			sinaImg.clearAnimation();
		}
		tag = (ObjectAnimator) otherImg.getTag();
		if (tag != null) {
			tag.end();
			otherImg.clearAnimation();
		}
		// This local shadows the total TextView field, which has already been set above. As a
		// float it forces floating-point division: with app 30, total 120 and maxWidth 1000, the
		// bar becomes (int)(0.25 × 1000) = 250px. A zero total maps every bar straight to width 0.
		float total = item.total;
		int ziWidth = total == 0 ? 0 : (int) (item.app / total * maxWidth);
		ChangeWidth changeWidth = new ChangeWidth(ziImg);
		// Animates from the bar's current layout width to the new one over 200ms, and the tag
		// keeps the animator for the next call.
		ObjectAnimator animator = ObjectAnimator.ofInt(changeWidth, "width", changeWidth.getWidth(), ziWidth);
		animator.setDuration(200).start();
		ziImg.setTag(animator);
		int wxWidth = total == 0 ? 0 : (int) (item.weixin / total * maxWidth);
		changeWidth = new ChangeWidth(wxImg);
		animator = ObjectAnimator.ofInt(changeWidth, "width", changeWidth.getWidth(), wxWidth);
		animator.setDuration(200).start();
		wxImg.setTag(animator);
		int sinaWidth = total == 0 ? 0 : (int) (item.weibo / total * maxWidth);
		changeWidth = new ChangeWidth(sinaImg);
		animator = ObjectAnimator.ofInt(changeWidth, "width", changeWidth.getWidth(), sinaWidth);
		animator.setDuration(200).start();
		sinaImg.setTag(animator);
		int otherWidth = total == 0 ? 0 : (int) (item.other / total * maxWidth);
		changeWidth = new ChangeWidth(otherImg);
		animator = ObjectAnimator.ofInt(changeWidth, "width", changeWidth.getWidth(), otherWidth);
		animator.setDuration(200).start();
		otherImg.setTag(animator);
	}

	/**
	 * ObjectAnimator reaches setWidth and getWidth through the property name "width". The view is
	 * held weakly, so the animation does not keep it reachable; once it is gone, setWidth does
	 * nothing and getWidth returns 0.
	 */
	private static class ChangeWidth {

		private WeakReference<View> ref;
		private ViewGroup.LayoutParams params;

		public ChangeWidth(View v) {
			ref = new WeakReference<View>(v);
		}

		/**
		 * Passing the modified params back through setLayoutParams makes the view lay out again
		 * with the new width.
		 */
		public void setWidth(int width) {
			if (ref != null && ref.get() != null) {
				params = ref.get().getLayoutParams();
				params.width = width;
				ref.get().setLayoutParams(params);
			}
		}

		/**
		 * Reads the layout width rather than the measured width, so it can be a negative
		 * LayoutParams constant if the params hold one.
		 */
		public int getWidth() {
			if (ref != null && ref.get() != null) {
				params = ref.get().getLayoutParams();
				return params.width;
			}
			return 0;
		}
	}
}
