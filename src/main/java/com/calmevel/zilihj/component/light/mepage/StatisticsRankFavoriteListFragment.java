/*
 * Shows a ranked list of titles with counts, fetched by posting a rank request with the
 * "LIKEARTICLECOUNT" key. The last successful result stays in a field, so when the views are
 * rebuilt initViews refills the adapter from it and requests only if it is empty. Pull-down always
 * requests again, and pull-up loading is disabled. On success the callback replaces both cache and
 * rows; on error it ends the pull state and toasts the message.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.GetStatRankDataListener;
import com.calmevel.zilihj.component.light.commen.GetStatRankDataRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.StatRankDataResponse;
import com.calmevel.zilihj.responseentity.StatRankItem;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class StatisticsRankFavoriteListFragment extends BaseListFragment<StatRankItem> implements GetStatRankDataListener {

	/**
	 * Last ranking received; it lives as long as the fragment instance, so it survives view
	 * re-creation and lets initViews skip the request.
	 */
	private ArrayList<StatRankItem> list = new ArrayList<>();

	/**
	 * Row sizing: 60dp tall with 12dp top padding for the first row, 48dp with no padding for
	 * every other row.
	 */
	private int maxHeight = Utils.dip2px(60);
	private int minHeight = Utils.dip2px(48);
	private int padding = Utils.dip2px(12);

	@Override
	protected void initViews() {
		setPullUpEnabled(false);
		// Reuse the cached rows when there are any; an empty cache means no usable result yet, so
		// fetch.
		if (list != null && list.size() != 0) {
			getData().clear();
			getData().addAll(list);
			notifyDataSetChanged();
		} else {
			doRequest();
		}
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
		return R.layout.fragment_statistics_rank_list_item;
	}

	@Override
	protected void onBind(View itemView, StatRankItem item, int position) {
		ViewGroup.LayoutParams params = itemView.getLayoutParams();
		// Recycled views may carry the other row type's size, so each branch restores its own
		// height and padding, and does so only when the height differs.
		if (position == 0) {
			if (params.height != maxHeight) {
				params.height = maxHeight;
				itemView.setLayoutParams(params);
				itemView.setPadding(0, padding, 0, 0);
			}
		} else {
			if (params.height != minHeight) {
				params.height = minHeight;
				itemView.setLayoutParams(params);
				itemView.setPadding(0, 0, 0, 0);
			}
		}
		((TextView) itemView.findViewById(R.id.text_view)).setText(TextUtils.isEmpty(item.title) ? "" : item.title);
		((TextView) itemView.findViewById(R.id.num)).setText(String.valueOf(item.count));
	}

	private void doRequest() {
		HttpUtils.getInstance().post(new GetStatRankDataRequest(this, "LIKEARTICLECOUNT"));
	}

	@Override
	protected void onItemClick(View itemView, int position) {
		super.onItemClick(itemView, position);
	}

	@Override
	public void onGetStatRankSuccess(StatRankDataResponse response) {
		pullDone();
		// Missing data leaves the list unchanged; valid data clears the cache and the adapter
		// first, so pulling down twice does not double the rows.
		if (response != null && response.data != null && response.data.rank != null) {
			list.clear();
			getData().clear();
			list.addAll(response.data.rank);
			addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onGetStatRankError(String errorMsg) {
		// Ends the pull-down state here as well, so a failed refresh still finishes.
		pullDone();
		ToastUtils.showShort(errorMsg);
	}
}
