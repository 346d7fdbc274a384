/*
 * Hosts three ranking lists (read, favorite, comment) in one child container under a row of tabs.
 * Tapping a tab swaps in the matching list and slides a selector view under it. The three list
 * fragments are created once as fields and reused, so each keeps its cached ranking across
 * switches. selectedPosition numbers the tabs 1 read, 2 favorite, 3 comment, and resetPoint turns
 * that number into the selector's horizontal offset. A screen view is logged each time the page
 * becomes visible.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

public class StatisticsRankPageFragment extends BaseFragment implements View.OnClickListener {

	private FragmentManager manager;
	private StatisticsRankCommentListFragment commentFragment = new StatisticsRankCommentListFragment();
	private StatisticsRankFavoriteListFragment favoriteFragment = new StatisticsRankFavoriteListFragment();
	private StatisticsRankReadListFragment readFragment = new StatisticsRankReadListFragment();
	private View selectedItem;
	/**
	 * One-based slot of the shown list; it starts at 1 to match the read list that onViewInit
	 * adds.
	 */
	private int selectedPosition = 1;
	/**
	 * Distance in pixels between adjacent tab slots, computed in onViewInit as half of the screen
	 * width minus dip2px(84).
	 */
	private int itemOffset;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child manager nests the list fragments inside this fragment's own container.
		manager = getChildFragmentManager();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			GAUtils.onScreen("/me/stats/trending");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_statistics_rank_page;
	}

	@Override
	public void onViewInit() {
		// Example: on a 1080px screen where dip2px(84) gives 252, (1080 - 252) / 2 = 414, so slot
		// 3 sits 828px right of slot 1.
		itemOffset = (Utils.getScreenWidth() - Utils.dip2px(84)) / 2;
		selectedItem = (View) findViewById(R.id.selected_item);
		// The first list is added; later taps use replace, so the container holds one list at a
		// time.
		manager.beginTransaction().add(R.id.container, readFragment).commit();
		findViewById(R.id.read_container).setOnClickListener(this);
		findViewById(R.id.comment_container).setOnClickListener(this);
		findViewById(R.id.favorite_container).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.read_container:
				// A tap on the tab that is already selected does no fragment transaction.
				if (selectedPosition != 1) {
					selectedPosition = 1;
					manager.beginTransaction().replace(R.id.container, readFragment).commit();
				}
				break;
			case R.id.comment_container:
				if (selectedPosition != 3) {
					selectedPosition = 3;
					manager.beginTransaction().replace(R.id.container, commentFragment).commit();
				}
				break;
			case R.id.favorite_container:
				if (selectedPosition != 2) {
					selectedPosition = 2;
					manager.beginTransaction().replace(R.id.container, favoriteFragment).commit();
				}
				break;
		}
		// This runs even when the tab did not change; the selector then animates toward the offset
		// it already has.
		resetPoint();
	}

	/**
	 * Moves the selector to itemOffset × (slot − 1); for example, comment (slot 3) targets 2 ×
	 * itemOffset. The previous animator is kept in the view's tag and ended first, which snaps the
	 * view to that animator's target. The new 200ms animation then starts from the current
	 * translationX, so two animators never drive the view at once.
	 */
	private void resetPoint() {
		int index = selectedPosition - 1;
		ObjectAnimator tag = (ObjectAnimator) selectedItem.getTag();
		if (tag != null) {
			tag.end();
			selectedItem.clearAnimation();
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(selectedItem, "translationX", selectedItem.getTranslationX(), itemOffset * index);
		animator.setDuration(200).start();
		selectedItem.setTag(animator);
	}
}
