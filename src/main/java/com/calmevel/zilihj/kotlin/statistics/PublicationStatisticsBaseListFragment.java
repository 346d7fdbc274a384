/*
 * Shows a publication's statistics as a list of count and date rows and passes the same response
 * to a parent chart fragment. Callers set the query through doRequest(type, dayType), which stores
 * both values in fields before posting GetDataRequest, because the request's constructor reads
 * them back from the fragment. Pull-down and pull-up both run that same request again, and each
 * success clears and refills the whole list, so there is no paging. The publication id comes from
 * the hosting activity's "id" intent extra.
 */
package com.calmevel.zilihj.kotlin.statistics;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.StatisticsChartItem;
import com.calmevel.zilihj.responseentity.StatisticsChartResponse;
import com.calmevel.zilihj.util.ToastUtils;

public class PublicationStatisticsBaseListFragment extends BaseListFragment<StatisticsChartItem> {

    private String publicationId;
    private String type;
    private String dayType;

    @Override
    protected int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected BlfViewHolder getViewHolder(View v, int viewType) {
        return new ItemHolder(v, this);
    }

    @Override
    protected void initViews() {
        // The id is read once at setup; doRequest() reads it again if it is still empty when a
        // request is made.
        publicationId = getActivity().getIntent().getStringExtra("id");
    }

    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.layout_publication_statis_list_item;
    }

    @Override
    protected void onBind(int position, BlfViewHolder t, StatisticsChartItem itemData, int viewType) {
        initItem((ItemHolder) t, itemData, viewType);
    }

    private void initItem(ItemHolder h, StatisticsChartItem itemData, @SuppressWarnings("unused") int viewType) {
        h.num.setText(String.valueOf(itemData.count));
        h.date.setText(itemData.date);
    }

    public void doRequest(String type, String dayType) {
        // Both fields must be set before doRequest() builds GetDataRequest, which copies them into
        // its parameters when it is constructed.
        this.dayType = dayType;
        this.type = type;
        doRequest();
    }

    private void doRequest() {
        // Covers a request made before initViews has filled the id.
        if (TextUtils.isEmpty(publicationId)) {
            publicationId = getActivity().getIntent().getStringExtra("id");
        }
        HttpUtils.getInstance().post(new GetDataRequest(this, publicationId));
    }

    @Override
    protected void onPullDown() {
        // Reloads the full list with the last stored type and dayType.
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // Same full reload as pull-down, so pulling up refreshes the list rather than appending to
        // it.
        doRequest();
    }

    private static class GetDataRequest extends BaseRequest<PublicationStatisticsBaseListFragment, StatisticsChartResponse> {

        public GetDataRequest(PublicationStatisticsBaseListFragment listFragment, String publicationId) {
            super(listFragment);
            putParam("dayType", getMainObject().dayType);
            putParam("type", getMainObject().type);
            putParam("publicationId", publicationId);
        }

        @Override
        protected void onSuccess(StatisticsChartResponse statisticsChartResponse) {
            // pullDone comes first in all three callbacks, so the refresh indicator stops even
            // when no data follows.
            getMainObject().pullDone();
            getMainObject().resetTimeStatus();
            getMainObject().initData(statisticsChartResponse);
        }

        @Override
        protected void onError(String desc) {
            getMainObject().pullDone();
        }

        @Override
        protected void onCodeError(StatisticsChartResponse statisticsChartResponse) {
            getMainObject().pullDone();
            // Shows the server's desc text; onError only ends the pull.
            ToastUtils.showError(statisticsChartResponse.desc);
        }

        @Override
        protected Class<StatisticsChartResponse> getClazz() {
            return StatisticsChartResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/st/rank";
        }
    }

    private void resetTimeStatus() {
        // Delegates to the parent only when it is a PublicationStatisticsBaseFragment; with any
        // other parent nothing happens.
        if (getParentFragment() != null && getParentFragment() instanceof PublicationStatisticsBaseFragment) {
            ((PublicationStatisticsBaseFragment) getParentFragment()).resetTimeStatus();
        }
    }


    private void initData(StatisticsChartResponse statisticsChartResponse) {
        // If any level of the nested data is missing, the current list and chart are left
        // untouched.
        if (statisticsChartResponse != null && statisticsChartResponse.data != null && statisticsChartResponse.data.data != null) {
            // Clearing before addAll makes each response replace the rows instead of extending
            // them.
            getData().clear();
            addAll(statisticsChartResponse.data.data);
            notifyDataSetChanged();

            // Only a PublicationStatisticsBaseFragment parent gets the chart data; any other
            // parent sees just the list.
            if (getParentFragment() != null && getParentFragment() instanceof PublicationStatisticsBaseFragment) {
                ((PublicationStatisticsBaseFragment) getParentFragment()).initChartView(statisticsChartResponse.data);
            }
        }
    }

    private static class ItemHolder extends BlfViewHolder {
        public TextView num;
        public TextView date;

        public ItemHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            // Views are looked up once per holder, so initItem only has to set text.
            num = (TextView) itemView.findViewById(R.id.num);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
