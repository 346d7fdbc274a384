/*
 * Lists the user's payments by time. Each page is sorted newest first, and a day header entry goes
 * in wherever the day changes, labelled 今天 for today and month and day otherwise. Headers and
 * payers share one flat list told apart by title. Paging follows the article list: pages of 20,
 * pull-down resets to 0 and refreshes the activity totals, pull-up advances, and a failed page
 * rolls the counter back. times caches all loaded entries to refill a rebuilt view.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.responseentity.PayInfoByTimeResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import okhttp3.Call;

public class WalletFragmentByTime extends BaseListFragment<PayInfo> {
    private Call time;
    private int timePageNum;
    private static final int TITLE = 2;
    private ArrayList<PayInfo> times = new ArrayList<PayInfo>();
    /**
     * sdf builds the header label, while check gives a yyyy-MM-dd key used only to test whether a
     * time falls on today. Both use the default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("M 月 d 日");
    private SimpleDateFormat check = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected int getItemViewType(int position) {
        return TextUtils.isEmpty(getData().get(position).title) ? super.getItemViewType(position) : TITLE;
    }

    @Override
    protected void initViews() {
        if (times == null || times.size() == 0) {
            getDataByTime();
        } else {
            if (getData().size() == 0) {
                getData().addAll(times);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected void onItemClick(View parent, int position) {
        super.onItemClick(parent, position);
        if (getItemViewType(position) != TITLE) {
            String userId = getData().get(position).userId;
            if (!TextUtils.isEmpty(userId)) {
                UserDetailActivity.startActivity(getActivity(), userId);
            }
        }

    }

    private void getDataByTime() {
        if (time != null) {
            time.cancel();
        }
        time = HttpUtils.getInstance().post(new GetPayInfoByTimeRequest(this));
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (TITLE == viewType) {
            return R.layout.fragment_wallet_list_title;
        }
        return R.layout.fragment_wallet_list_item;
    }

    @Override
    protected void onBind(View view, PayInfo data, int position) {
        if (getItemViewType(position) == TITLE) {
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            textView.setText(TextUtils.isEmpty(data.title) ? "" : data.title);
        } else {
            View wxUser = view.findViewById(R.id.wx_user);
            if (data.manType == 0) {
                if (wxUser.getVisibility() != View.VISIBLE) {
                    wxUser.setVisibility(View.VISIBLE);
                }
            } else {
                if (wxUser.getVisibility() != View.GONE) {
                    wxUser.setVisibility(View.GONE);
                }
            }
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(TextUtils.isEmpty(data.nickname) ? "" : data.nickname);
            TextView amountTextView = (TextView) view.findViewById(R.id.amount);
            amountTextView.setText(String.valueOf(data.amount));
            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            ImageUtils.loadImg(data.headImgUrl, imageView);
        }
    }

    private void onGetDataByTimeSuccess(ArrayList<PayInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if(timePageNum == 0){
            times.clear();
            getData().clear();
        }
        // Only this page is sorted; entries from earlier pages keep their place.
        Collections.sort(list, new PayInfoComparator());
        // only the items of this page are appended to the shown list
        int start = times.size();
        int size = list.size();
        // Starts from the last header already in the list, so a page that opens on the day the last
        // page ended on gets no second header for it.
        String title = "";
        // This scans the whole cache each page, so the cost grows with everything loaded so far.
        for (PayInfo shown : times) {
            if (!TextUtils.isEmpty(shown.title)) {
                title = shown.title;
            }
        }
        // For example, if the carried title is 今天 and the page holds two of today's payments and
        // one from March 3, the first two get no header and March 3 gets one, so 4 entries are
        // appended.
        for (int x = 0; x < size; x++) {
            PayInfo info = list.get(x);
            String temp = getDate(info.updateTime);
            if (!title.equals(temp)) {
                title = temp;
                PayInfo temInfo = new PayInfo();
                temInfo.title = title;
                times.add(temInfo);
            }
            times.add(info);
        }
        getData().addAll(times.subList(start, times.size()));
        notifyDataSetChanged();
    }

    @Override
    protected void onPullDown() {
        timePageNum = 0;
        ((WalletActivity) getActivity()).doRequest();
        getDataByTime();
    }

    @Override
    protected void onPullUp() {
        timePageNum++;
        getDataByTime();
    }

    private String getDate(long time) {
        // Today is read from the clock on every call, so labels follow the moment each page is
        // built.
        String check = this.check.format(new Date());
        // DateFormat.format with a Long reads it as epoch milliseconds, so updateTime must be in
        // milliseconds.
        String date = this.check.format(time);
        if (date.equals(check)) {
            return "今天";
        }
        return sdf.format(time);
    }

    private static class GetPayInfoByTimeRequest extends BaseRequest<WalletFragmentByTime, PayInfoByTimeResponse> {
        /**
         * The page this request asked for, kept for rollBackPage.
         */
        private int page;

        public GetPayInfoByTimeRequest(WalletFragmentByTime mainObject) {
            super(mainObject);
            page = getMainObject().timePageNum;
            putParam("pageNum", getMainObject().timePageNum);
            putParam("pageSize", "20");
        }

        @Override
        protected void onError(String message) {
            rollBackPage();
            getMainObject().pullDone();
        }

        private void rollBackPage() {
            // Same rule as the article list: only above page 0, and only if the counter still
            // holds this page.
            if (page > 0 && getMainObject().timePageNum == page) {
                getMainObject().timePageNum--;
            }
        }

        @Override
        protected void onCodeError(PayInfoByTimeResponse response) {
            rollBackPage();
            getMainObject().pullDone();
        }

        @Override
        protected void onSuccess(PayInfoByTimeResponse response) {
            getMainObject().pullDone();
            getMainObject().onGetDataByTimeSuccess(response.data.rows);
        }

        @Override
        protected Class<PayInfoByTimeResponse> getClazz() {
            return PayInfoByTimeResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/pingpay/my_pay_time";
        }
    }

    private static class PayInfoComparator implements Comparator<PayInfo> {
        @Override
        public int compare(PayInfo lhs, PayInfo rhs) {
            // Later updateTime sorts first. Comparing instead of subtracting avoids overflow when
            // two long values are far apart.
            if (lhs.updateTime > rhs.updateTime) {
                return -1;
            } else if (lhs.updateTime < rhs.updateTime) {
                return 1;
            }
            return 0;
        }
    }

}
