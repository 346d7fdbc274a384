/*
 * Shows the user's pay history as a paged list. Each page is requested from
 * /zi/pingpay/my_pay_list with a page size of 20, and every returned PayInfo becomes one wrapper
 * row. pageNum is shared with GetPayHistoryRequest: pull-down resets it to 0 and also asks the
 * hosting WalletActivity to refresh, pull-up increments it, and a failed request rolls the
 * increment back. Only one request is in flight, because each new request cancels the previous
 * call. An empty first page is shown as a single placeholder row of view type 241.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.responseentity.PayInfoByTimeResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

public class PayHistoryListFragment extends BaseListFragment<PayHistoryListItemWrapper> {

    /**
     * Month-and-day format used for any date that is not today.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("M 月 d 日");
    /**
     * Full-date pattern used only to test whether a timestamp falls on today.
     */
    private SimpleDateFormat check = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Zero-based page index; GetPayHistoryRequest reads it when it is constructed.
     */
    private int pageNum;
    /**
     * Call currently in flight, cancelled before the next one starts.
     */
    private Call call;

    @Override
    protected int getItemViewType(int position) {
        // Rows built from results leave type at its default of 0, so only the placeholder carries
        // 241.
        PayHistoryListItemWrapper payHistoryListItemWrapper = getData().get(position);
        return payHistoryListItemWrapper.type;
    }

    // view type 241 marks the empty placeholder item
    @Override
    protected BlfViewHolder getViewHolder(View view, int viewType) {
        if (viewType == 241) {
            return new EmptyHolder(view, this);
        } else {
            return new ItemHolder(view, this);
        }
    }

    @Override
    protected void initViews() {
        // First load, made with pageNum still at 0.
        doRequest();
    }

    @Override
    protected void onBind(int viewType, BlfViewHolder holder, PayHistoryListItemWrapper payHistoryListItemWrapper, int position) {
        // The placeholder layout has nothing to bind.
        if (viewType == 241)
            return;

        ItemHolder itemHolder = (ItemHolder) holder;
        PayInfo payInfo = payHistoryListItemWrapper.payInfo;
        if (null == payInfo) return;
        itemHolder.title.setText(TextUtils.isEmpty(payInfo.title) ? "" : payInfo.title);
        // payMoney is shown exactly as String.valueOf prints it, with no currency formatting.
        itemHolder.price.setText(String.valueOf(payInfo.payMoney));
        itemHolder.date.setText(getDate(payInfo.updateTime));
    }

    @Override
    protected void onItemClick(View page, int position) {
        int itemViewType = getItemViewType(position);
        // The placeholder row is not clickable.
        if (itemViewType == 241) return;
        PayHistoryListItemWrapper data = getData().get(position);
        if (null == data) return;
        PayInfo payInfo = data.payInfo;
        if (null == payInfo) return;
        // Opens the paid article's URL in the web view activity.
        ModelWebViewActivity.startActivity(getActivity(), payInfo.articleUrl);
    }

    @Override
    protected int getItemViewId(int viewType) {
        int layId = R.layout.fragment_pay_history_list_item;
        // The empty placeholder gets its own layout; every other view type uses the item layout.
        if (viewType == 241) {
            layId = R.layout.fragment_pay_history_list_item_empty;
        }
        return layId;
    }

    /**
     * time is in milliseconds. If it and the current time format to the same yyyy-MM-dd string, 今天
     * is shown; otherwise a time on 5 March shows as "3 月 5 日". Both formats use the default time
     * zone.
     */
    private String getDate(long time) {
        if (check.format(time).equals(check.format(new Date())))
            return "今天";
        else
            return sdf.format(time);
    }

    private void doRequest() {
        if (null != call) call.cancel();
        // The request copies pageNum in its constructor, so pageNum must already hold the wanted
        // page before this call.
        call = HttpUtils.getInstance().post(new GetPayHistoryRequest(this));
    }

    @Override
    protected void onPullDown() {
        // Restarts from the first page; the host activity must be a WalletActivity, or the cast
        // below fails.
        pageNum = 0;
        ((WalletActivity) getActivity()).doRequest();
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // Moves to the next page before requesting it; rollBackPage undoes this if the request
        // fails.
        ++pageNum;
        doRequest();
    }

    /**
     * Holds the title, amount and date views of a normal pay row.
     */
    private static class ItemHolder extends BlfViewHolder {

        private TextView title;
        private TextView price;
        private TextView date;

        public ItemHolder(View v, BaseListFragment fragment) {
            super(v, fragment);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.amount);
            date = (TextView) v.findViewById(R.id.date);
        }
    }

    /**
     * Holder for the placeholder row, which binds no views.
     */
    private static class EmptyHolder extends BlfViewHolder {

        public EmptyHolder(View v, BaseListFragment fragment) {
            super(v, fragment);
        }
    }

    /**
     * Loads one page of pay history into the owning fragment, using the fragment's pageNum at
     * construction time.
     */
    private static class GetPayHistoryRequest extends BaseRequest<PayHistoryListFragment, PayInfoByTimeResponse> {

        /**
         * Copy of pageNum taken at construction; rollBackPage compares the current pageNum against
         * it.
         */
        private int page;

        public GetPayHistoryRequest(PayHistoryListFragment fragment) {
            super(fragment);
            page = getMainObject().pageNum;
            putParam("pageNum", getMainObject().pageNum);
            // Page size is sent as the string "20".
            putParam("pageSize", "20");
        }

        @Override
        protected Class<PayInfoByTimeResponse> getClazz() {
            return PayInfoByTimeResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/pingpay/my_pay_list";
        }

        @Override
        protected void onSuccess(PayInfoByTimeResponse response) {
            // pullDone runs before any check, so the pull indicator stops even when the response
            // is empty.
            getMainObject().pullDone();
            if (null == response) return;
            if (response.data == null) return;
            // Null rows, on any page, or an empty first page clear the list and show one
            // placeholder row; an empty later page falls to the else branch, adds nothing and
            // keeps the rows already loaded.
            if (null == response.data.rows || (
                    response.data.rows.size() == 0 && getMainObject().pageNum == 0)) {
                getMainObject().getData().clear();
                PayHistoryListItemWrapper wrapper = new PayHistoryListItemWrapper();
                wrapper.type = 241;
                getMainObject().addData(wrapper);

            } else {
                // A first page replaces what is shown; later pages are appended to it.
                if (getMainObject().pageNum == 0) getMainObject().getData().clear();
                // Wraps each returned PayInfo as a normal row with type 0.
                for (int i = 0; i < response.data.rows.size(); i++) {
                    PayHistoryListItemWrapper wrapper = new PayHistoryListItemWrapper();
                    wrapper.payInfo = response.data.rows.get(i);
                    getMainObject().addData(wrapper);
                }
            }
            // Runs for both branches, so the adapter sees either the placeholder or the new rows.
            getMainObject().notifyDataSetChanged();
        }

        private void rollBackPage() {
            // Example: page 2 fails while pageNum is still 2, so pageNum drops back to 1. If a
            // pull-down has already reset pageNum to 0, it is left alone, and a failed page 0 is
            // never decremented.
            if (page > 0 && getMainObject().pageNum == page) getMainObject().pageNum--;
        }

        @Override
        protected void onError(String msg) {
            // Both failure paths undo the page step and stop the pull indicator.
            rollBackPage();
            getMainObject().pullDone();
        }

        @Override
        protected void onCodeError(PayInfoByTimeResponse response) {
            rollBackPage();
            getMainObject().pullDone();
        }
    }
}
