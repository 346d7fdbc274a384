/*
 * Lists withdrawal records page by page, grouped under year header rows. doRequest posts a history
 * request for the current pageNum, and its callback clears the list on page 0, appends header and
 * record entities and refreshes the adapter. pageNum is shared state: pull-down resets it to 0 and
 * also asks the hosting WalletActivity to refresh, pull-up increments it, and a failed request
 * steps it back. onBind picks the layout by whether an entity carries a date.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.WithDrawHistoryResponse;
import com.calmevel.zilihj.responseentity.WithDrawInfo;
import com.calmevel.zilihj.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class WithDrawListFragment extends BaseListFragment<WithDrawEntity> {

    /**
     * Month-and-day text for record rows; check is a day-level key used only for the comparison
     * with today.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("M 月 d 日");

    private SimpleDateFormat check = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The latest call; doRequest cancels it before posting another, so repeated pulls don't stack
     * requests.
     */
    private Call call;

    private int pageNum;

    private int padding = Utils.dip2px(15);

    private int colorRed;
    private int colorBlue;
    private int colorGray;

    @Override
    protected void initViews() {
        Resources res = getResources();
        colorRed = res.getColor(R.color.red_E6162D);
        colorBlue = res.getColor(R.color.blue_3A7BF7);
        colorGray = res.getColor(R.color.color_9198A3);
        // The first page loads as soon as the views are set up, with pageNum at 0.
        doRequest();
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected int getItemViewId(int viewtype) {
        switch (viewtype){
            case 243:
                return R.layout.fragment_with_draw_list_title;
            case 255:
            default:
                return R.layout.fragment_with_draw_list_item;
        }
    }

    // 243: year header row, 255: withdraw record row
    @Override
    protected int getItemViewType(int position) {
        // An entity with an empty date is a record, and any set date makes it a header.
        if(TextUtils.isEmpty(getData().get(position).date)) {
            return 255;
        }
        return 243;
    }

    private String getDate(long orignDate) {
        // A time on the same calendar day as now, compared as yyyy-MM-dd strings, gets the today
        // label; otherwise only month and day are shown, and the header row carries the year.
        if(check.format(orignDate).equals(check.format(new Date()))) {
            return "今天";
        }
        return sdf.format(orignDate);
    }

    @Override
    protected void onBind(View view, WithDrawEntity obj, int position) {
        // Only the first row gets top padding; every other position sets it to 0 explicitly.
        view.setPadding(0,position == 0 ? padding:0,0,0);
        if(getItemViewType(position) == 243) {
            ((TextView) view.findViewById(R.id.date)).setText(obj.date);
        }else {
            WithDrawInfo withDrawInfo = obj.withDrawInfo;
            if (withDrawInfo == null) {
                return;
            }
            TextView date = (TextView) view.findViewById(R.id.date);
            date.setText(getDate(withDrawInfo.createTime));

            TextView status = ((TextView) view.findViewById(R.id.status));
            TextView amount = ((TextView) view.findViewById(R.id.amount));
            amount.setText(String.valueOf(withDrawInfo.amount));
            TextView unit = ((TextView) view.findViewById(R.id.unit));
            // Pending states (0, pending, scheduled) are gray with a processing label; failed or
            // canceled are red with a failure label; paid is blue with an empty label. Any other
            // status leaves the views as they were.
            switch (withDrawInfo.status) {
                case "0":
                case "pending":
                    amount.setTextColor(colorGray);
                    unit.setTextColor(colorGray);
                    status.setText("正在处理");
                    break;
                case "scheduled":
                    amount.setTextColor(colorGray);
                    unit.setTextColor(colorGray);
                    status.setText("正在处理");
                    break;
                case "failed":
                case "canceled":
                    amount.setTextColor(colorRed);
                    unit.setTextColor(colorRed);
                    status.setText("提现失败");
                    break;
                case "paid":
                    status.setText("");
                    amount.setTextColor(colorBlue);
                    unit.setTextColor(colorBlue);
                    break;

            }
        }
    }

    @Override
    protected void onPullDown() {
        // Resets to the first page before requesting, so onSuccess clears the list; the cast
        // requires this fragment to be hosted by WalletActivity.
        pageNum = 0;
        ((WalletActivity)getActivity()).doRequest();
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // Advances the page before the request reads pageNum; rollBackPage undoes this on failure.
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        if(call != null) {
            call.cancel();
        }
        call = HttpUtils.getInstance().post(new GetWithDrawHistoryListRequest(this));
    }


    private static class GetWithDrawHistoryListRequest extends BaseRequest<WithDrawListFragment, WithDrawHistoryResponse>{

        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        private int page;

        public GetWithDrawHistoryListRequest(WithDrawListFragment withDrawListFragment) {
            super(withDrawListFragment);
            // page keeps the number this request was built for, while pageNum may change before
            // the response arrives.
            page = withDrawListFragment.pageNum;
            putParam("pageSize","20");
            putParam("pageNum",getMainObject().pageNum);
        }

        @Override
        protected void onSuccess(WithDrawHistoryResponse obj) {
            // pullDone runs first, so the pull indicator stops even when the body is empty and
            // nothing is added.
            getMainObject().pullDone();
            if(obj == null || obj.data == null || obj.data.rows == null) {
                return;
            }
            // pageNum is read when the response arrives, so a refresh back to 0 replaces the list
            // instead of appending.
            if(getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
            }
            int size = obj.data.rows.size();
            // Seeds the seen-years list with header dates already shown, so a later page whose
            // rows share a year with earlier pages adds no second header. Example: a page with
            // rows from an already-headed year and the year before it adds a header only for the
            // earlier year.
            List<String> stringList = new ArrayList<>(size);
            for (WithDrawEntity shown : getMainObject().getData()) {
                if (!TextUtils.isEmpty(shown.date)) {
                    stringList.add(shown.date);
                }
            }
            WithDrawInfo withDrawInfo;
            String format;
            for(int i = 0;i < size;i++) {
                withDrawInfo = obj.data.rows.get(i);
                format = sdf.format(withDrawInfo.createTime);
                // Adds a year header before the first row of each year not already in the list.
                if(stringList.indexOf(format) == -1) {
                    stringList.add(format);
                    WithDrawEntity entity = new WithDrawEntity();
                    entity.date = format;
                    getMainObject().addData(entity);
                }
                WithDrawEntity entity = new WithDrawEntity();
                entity.withDrawInfo = withDrawInfo;
                getMainObject().addData(entity);
            }
            getMainObject().notifyDataSetChanged();

        }

        @Override
        protected void onError(String msg) {
            getMainObject().pullDone();
            rollBackPage();
        }

        private void rollBackPage() {
            // Steps back only when this request raised the page and nothing has moved pageNum
            // since: page 2 failing while pageNum is still 2 returns to 1, but if a pull-down has
            // already set it to 0 it stays there.
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(WithDrawHistoryResponse errObj) {
            getMainObject().pullDone();
            rollBackPage();
        }

        @Override
        protected Class<WithDrawHistoryResponse> getClazz() {
            return WithDrawHistoryResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/ping_transfer/list";
        }
    }
}
