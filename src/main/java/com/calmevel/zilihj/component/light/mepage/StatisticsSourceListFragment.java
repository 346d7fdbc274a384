/*
 * Lists per-article source totals fetched from the statistics endpoint and lets the user select
 * one row. The selected row's breakdown is pushed to the parent StatisticsSourcePageFragment
 * through initData. selectedPosition starts at 0, so after each successful load the row at the
 * current index is sent up. A tap repaints the highlight on the two visible rows directly and then
 * updates the parent, while onBind applies the same rule so recycled rows stay consistent. The
 * nested request class routes success, network error and code error back here, and each path ends
 * the pull-down state.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.StatisticsSourceItem;
import com.calmevel.zilihj.responseentity.StatisticsSourceResponse;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class StatisticsSourceListFragment extends BaseListFragment<StatisticsSourceItem> {

	/**
	 * Index into getData() of the highlighted row. It is kept across refreshes, so after a reload
	 * the same index is highlighted and sent to the parent if the new list is long enough.
	 */
	private int selectedPosition = 0;
	@DrawableRes
	private int drawableRes = R.drawable.shape_round_corner_bg_light_blue;
	private StatisticsSourcePageFragment fragment;
	private int padding = Utils.dip2px(10);
	private int maxHeight = Utils.dip2px(66);
	private int minHeight = Utils.dip2px(56);
	private LinearLayoutManager layoutManager;

	@Override
	protected void initViews() {
		// This cast requires the fragment to be nested in a StatisticsSourcePageFragment; initTop
		// calls through this reference.
		fragment = (StatisticsSourcePageFragment) getParentFragment();
		// LinearLayoutManager is needed for the visible-range lookups in reset.
		layoutManager = (LinearLayoutManager) getLayoutManager();
		setPullUpEnabled(false);
		doRequest();
	}

	@Override
	protected void onPullDown() {
		doRequest();
	}

	@Override
	protected void onPullUp() {

	}

	@Override
	protected int getItemViewId(int type) {
		return R.layout.fragment_statistics_source_list_item;
	}

	@Override
	protected boolean showTopLine() {
		return false;
	}

	@Override
	protected void onBind(View itemView, StatisticsSourceItem item, int position) {
		ViewGroup.LayoutParams params = itemView.getLayoutParams();
		// The first row is 66dp tall with 10dp top padding, and the others are 56dp with none;
		// comparing first skips redundant layout on recycled views.
		if (position == 0) {
			if (params.height != maxHeight) {
				params.height = maxHeight;
				itemView.setPadding(0, padding, 0, 0);
				itemView.setLayoutParams(params);
			}
		} else {
			if (params.height != minHeight) {
				params.height = minHeight;
				itemView.setPadding(0, 0, 0, 0);
				itemView.setLayoutParams(params);
			}
		}
		View container = itemView.findViewById(R.id.container);
		// Resource 0 clears the background; a recycled view may still carry the highlight from the
		// row it showed before.
		if (position == selectedPosition) {
			container.setBackgroundResource(drawableRes);
		} else {
			container.setBackgroundResource(0);
		}
		((TextView) itemView.findViewById(R.id.text_view)).setText(TextUtils.isEmpty(item.title) ? "" : item.title);
		((TextView) itemView.findViewById(R.id.num)).setText(String.valueOf(item.total));
	}

	/**
	 * Returns early when the list has no row at selectedPosition, for example an empty response
	 * with index 0; the parent then keeps its last breakdown.
	 */
	private void initTop() {
		if (getData() == null || getData().size() <= selectedPosition) {
			return;
		}
		fragment.initData(getData().get(selectedPosition));
	}

	@Override
	protected void onItemClick(View itemView, int position) {
		super.onItemClick(itemView, position);
		// Only the old and new rows are repainted, with no full notify; since onBind reads
		// selectedPosition, rows bound later also get the right background.
		if (selectedPosition != position) {
			reset(selectedPosition, 0);
			reset(position, drawableRes);
			selectedPosition = position;
			initTop();
		}
	}

	/**
	 * Maps an adapter position to a RecyclerView child by subtracting the first visible position;
	 * with rows 4 to 9 visible, position 6 is child 2. Positions outside that range have no view
	 * here, and onBind paints them when they are bound.
	 */
	private void reset(int position, @DrawableRes int drawableRes) {
		int firstPos = layoutManager.findFirstVisibleItemPosition();
		int lastPos = layoutManager.findLastVisibleItemPosition();
		if (position >= firstPos
				&& position <= lastPos) {
			View view = getRecyclerView().getChildAt(position - firstPos);
			if (view == null) {
				return;
			}
			view = view.findViewById(R.id.container);
			if (view == null) {
				return;
			}
			view.setBackgroundResource(drawableRes);
		}
	}

	private void doRequest() {
		HttpUtils.getInstance().post(new GetArticlesRequest(this));
	}

	/**
	 * Being a static nested class, it holds the fragment only through the object given to
	 * BaseRequest, which getMainObject returns in each callback.
	 */
	private static class GetArticlesRequest extends BaseRequest<StatisticsSourceListFragment, StatisticsSourceResponse> {

		public GetArticlesRequest(StatisticsSourceListFragment statisticsSourceListFragment) {
			super(statisticsSourceListFragment);
		}

		@Override
		protected void onSuccess(StatisticsSourceResponse response) {
			// The rows are replaced first, then initTop runs before notifyDataSetChanged, so the
			// parent's breakdown matches the new data at the current index.
			getMainObject().pullDone();
			getMainObject().getData().clear();
			getMainObject().addAll(response.data);
			getMainObject().initTop();
			getMainObject().notifyDataSetChanged();
		}

		@Override
		protected void onError(String errorMsg) {
			getMainObject().pullDone();
			// A network failure shows a fixed "failed to get data, please try again later"
			// message, while onCodeError shows the server's desc.
			ToastUtils.showError("数据获取失败，请稍后再试。");
		}

		@Override
		protected void onCodeError(StatisticsSourceResponse response) {
			getMainObject().pullDone();
			ToastUtils.showError(response.desc);
		}

		@Override
		protected Class<StatisticsSourceResponse> getClazz() {
			return StatisticsSourceResponse.class;
		}

		@Override
		protected String getUrl() {
			return "/zi/statistics/articleFromStatistic";
		}
	}
}
