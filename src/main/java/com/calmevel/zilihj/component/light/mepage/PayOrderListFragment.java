/*
 * Shows a paged list of the user's paid orders, 20 per request, and opens the publication detail
 * screen when an order row is tapped. initViews sends the first request. Pulling down resets
 * pageNum to 0 and also asks the hosting WalletActivity to reload. Pulling up advances pageNum.
 * The nested request reads the page number when it is built, then on success either replaces the
 * list (page 0) or appends to it. When the first page has no rows, it shows a single empty-type
 * row. On failure it steps pageNum back, so the next pull-up asks for the same page again.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.responseentity.PayInfoByTimeResponse;

import okhttp3.Call;

public class PayOrderListFragment extends BaseListFragment<PayOrderListItemWrapper> {

    /**
     * Zero-based page index sent with each request. onPullDown sets it to 0, onPullUp adds one,
     * and failed request callbacks may take one back off.
     */
    private int pageNum;
    /**
     * Handle to the request in flight, kept so doRequest can cancel it before starting another.
     */
    private Call call;

    @Override
    protected void initViews() {
        doRequest();
    }

    @Override
    protected BlfViewHolder getViewHolder(View itemView, int viewType) {
        if (viewType == PayOrderListItemWrapper.TYPE_EMPTY) {
            return new EmptyHolder(itemView, this);
        } else {
            return new ItemHolder(itemView, this);
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // Only the empty-state wrapper sets type, so order rows keep the int default of 0 and fall
        // through to the ItemHolder branch.
        return getData().get(position).type;
    }

    @Override
    protected void onBind(int viewType, BlfViewHolder holder, PayOrderListItemWrapper data, int position) {
        if (viewType == PayOrderListItemWrapper.TYPE_EMPTY) {
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        final PayInfo payInfo = data.payInfo;
        if (payInfo == null) {
            return;
        }
        itemHolder.title.setText(TextUtils.isEmpty(payInfo.title) ? "" : payInfo.title);
        itemHolder.price.setText(String.valueOf(payInfo.price));
        itemHolder.date.setText(payInfo.createTimeStr);
        // Without a cover URL the row shows a bundled placeholder drawable instead of loading an
        // image.
        if (!TextUtils.isEmpty(payInfo.coverUrl)) {
            ImageUtils.loadImg(payInfo.coverUrl, itemHolder.cover);
        } else {
            itemHolder.cover.setImageResource(R.drawable.png_create_publication_bg);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        // The empty-state row ignores taps.
        if (getItemViewType(position) == PayOrderListItemWrapper.TYPE_EMPTY) {
            return;
        }
        PayInfo payInfo = getData().get(position).payInfo;
        if (payInfo == null) {
            return;
        }
        PublicationDetailActivity.startActivity(getActivity(), payInfo.publicationId);
    }

    private void doRequest() {
        if (call != null) {
            call.cancel();
        }
        call = HttpUtils.getInstance().post(new GetPayOrderHistoryRequest(this));
    }

    @Override
    protected void onPullDown() {
        pageNum = 0;
        ((WalletActivity) getActivity()).doRequest();
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // pageNum is advanced before the request is built, because the constructor reads it. For
        // example, after page 0 a pull-up sends pageNum 1.
        pageNum ++;
        doRequest();
    }

    private static class GetPayOrderHistoryRequest extends BaseRequest<PayOrderListFragment, PayInfoByTimeResponse> {

        private final int page;

        public GetPayOrderHistoryRequest(PayOrderListFragment mMainObject) {
            super(mMainObject);
            // The page is captured here because the fragment's pageNum can change, for example
            // through a pull-down reset, before the response arrives.
            page = mMainObject.pageNum;
            putParam("pageNum", mMainObject.pageNum);
            putParam("pageSize", "20");
        }

        @Override
        protected void onSuccess(PayInfoByTimeResponse response) {
            // pullDone runs first so the pull indicator stops even when the response turns out to
            // be null.
            getMainObject().pullDone();
            if (response == null || response.data == null) {return;}
            // The empty state appears only when rows are null, or when rows are empty while the
            // fragment is on page 0. An empty later page leaves the list as it was.
            if (response.data.rows == null || (response.data.rows.size() == 0 && getMainObject().pageNum == 0)) {
                getMainObject().getData().clear();
                PayOrderListItemWrapper wrapper = new PayOrderListItemWrapper();
                wrapper.type = PayOrderListItemWrapper.TYPE_EMPTY;
                getMainObject().addData(wrapper);
            } else {
                // A first-page response replaces the whole list, and later pages append to it.
                if (page == 0) {
                    getMainObject().getData().clear();
                }
                for (int i= 0; i < response.data.rows.size(); i ++) {
                    PayOrderListItemWrapper wrapper = new PayOrderListItemWrapper();
                    wrapper.payInfo = response.data.rows.get(i);
                    getMainObject().addData(wrapper);
                }
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String errMsg) {
            rollBackPage();
            getMainObject().pullDone();
        }

        private void rollBackPage() {
            // Rolls back only when this request was for a later page and the fragment is still on
            // that page, so a pull-down that reset pageNum to 0 is not undone. Example: a pull-up
            // to page 3 fails, pageNum returns to 2, and the next pull-up asks for page 3 again.
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(PayInfoByTimeResponse response) {
            rollBackPage();
            getMainObject().pullDone();
        }

        @Override
        protected Class<PayInfoByTimeResponse> getClazz() {
            return PayInfoByTimeResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/pub_pay_list";
        }
    }

    /**
     * Holds the order row's views, looked up once when the holder is created.
     */
    private static class ItemHolder extends BlfViewHolder {

        public TextView title;
        public TextView date;
        public TextView price;
        public ImageView cover;

        public ItemHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            price = (TextView) itemView.findViewById(R.id.price);
            cover = (ImageView) itemView.findViewById(R.id.cover);
        }
    }

    /**
     * The empty-state row has nothing to bind, so this holder keeps no views.
     */
    private static class EmptyHolder extends BlfViewHolder {

        public EmptyHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
        }
    }

    @Override
    protected int getItemViewId(int viewType) {
        // The layout chosen here for each view type must match the holder chosen in getViewHolder,
        // since ItemHolder expects the item layout's view ids.
        if (viewType == PayOrderListItemWrapper.TYPE_EMPTY) {
            return R.layout.fragment_pay_order_list_item_empty;
        }
        return R.layout.fragment_pay_order_list_item;
    }
}
