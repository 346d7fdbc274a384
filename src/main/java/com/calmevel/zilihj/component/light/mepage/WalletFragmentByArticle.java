/*
 * Lists the user's payments grouped by article, as one flat list where each article contributes a
 * title entry followed by its payer entries. The view type, layout, binding and click handling of
 * each row depend on whether its title is set. Pages of 20 are requested, and pull-down resets to
 * page 0 and also refreshes the activity's totals. Pull-up moves to the next page. articles keeps
 * everything loaded so a rebuilt view can be refilled without a request, and each request
 * remembers its page so a failed page can roll the counter back.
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
import com.calmevel.zilihj.responseentity.PayInfoByArticleResponse;

import java.util.ArrayList;

import okhttp3.Call;

public class WalletFragmentByArticle extends BaseListFragment<PayInfo> {
    /**
     * Only the latest list request is kept; starting another cancels this one.
     */
    private Call article;
    private int articlePageNum;
    /**
     * View type for header entries; it must differ from the type the base class returns for normal
     * rows.
     */
    private static final int TITLE = 2;
    private ArrayList<PayInfo> articles = new ArrayList<PayInfo>();

    @Override
    protected int getItemViewType(int position) {
        return TextUtils.isEmpty(getData().get(position).title) ? super.getItemViewType(position) : TITLE;
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected void initViews() {
        // articles is created with the field, so only its size decides. A non-empty cache with an
        // empty shown list, as after the view is rebuilt, is copied back without a request.
        if (articles == null || articles.size() == 0) {
            getDataByArticle();
        } else {
            if (getData().size() == 0) {
                getData().addAll(articles);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onItemClick(View parent, int position) {
        super.onItemClick(parent, position);
        // Header rows open nothing; payer rows open the user page only when userId is non-empty.
        if (getItemViewType(position) != TITLE) {
            String userId = getData().get(position).userId;
            if (!TextUtils.isEmpty(userId)) {
                UserDetailActivity.startActivity(getActivity(), userId);
            }
        }
    }

    private void getDataByArticle() {
        if (article != null) {
            // Cancelling first keeps a single list call live, the one for the current page number.
            article.cancel();
        }
        article = HttpUtils.getInstance().post(new GetPayInfoByArticleRequest(this));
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
            // manType 0 shows the wx_user marker, and any other value hides it. Visibility is only
            // changed when it differs, because rows are reused.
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
            // The amount is shown as its raw number, with no currency formatting.
            amountTextView.setText(String.valueOf(data.amount));
            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            ImageUtils.loadImg(data.headImgUrl, imageView);
        }
    }

    private void onGetDataByArticleSuccess(ArrayList<PayInfoByArticleResponse.Item> list) {
        // An empty page returns early. On page 0 the old list stays instead of being cleared, and
        // on a later page the page counter stays advanced.
        if (list == null || list.size() == 0) {
            return;
        }
        // Page 0 replaces both the cache and the shown list.
        if(articlePageNum == 0){
            getData().clear();
            articles.clear();
        }
        // only the items of this page are appended to the shown list
        int start = articles.size();
        int size = list.size();
        // Each row adds one header plus its payers. For example, two articles with 3 and 1 payers
        // add 6 entries after start, and subList hands exactly those 6 to the shown list.
        for (int x = 0; x < size; x++) {
            PayInfoByArticleResponse.Item item = list.get(x);
            PayInfo info = new PayInfo();
            info.title = item.title;
            articles.add(info);
            articles.addAll(item.userInfo);
        }
        getData().addAll(articles.subList(start, articles.size()));
        notifyDataSetChanged();
    }

    @Override
    protected void onPullDown() {
        // The counter is set before the request is built, because the request constructor reads
        // it.
        articlePageNum = 0;
        ((WalletActivity) getActivity()).doRequest();
        getDataByArticle();
    }

    @Override
    protected void onPullUp() {
        // Advanced before the request so the request sends the new page; on failure, restorePage
        // takes it back.
        articlePageNum++;
        getDataByArticle();
    }

    private static class GetPayInfoByArticleRequest extends BaseRequest<WalletFragmentByArticle, PayInfoByArticleResponse> {
        private final int pageNum;

        public GetPayInfoByArticleRequest(WalletFragmentByArticle mainObject) {
            super(mainObject);
            // Captured at construction so rollback can tell whether the counter still holds this
            // request's page.
            pageNum = getMainObject().articlePageNum;
            putParam("pageNum", getMainObject().articlePageNum);
            putParam("pageSize", "20");
        }

        @Override
        protected void onError(String message) {
            restorePage();
            getMainObject().pullDone();
        }

        private void restorePage() {
            WalletFragmentByArticle fragment = getMainObject();
            // Rollback happens only above page 0 and only if nothing changed the counter since.
            // For example, a pull-up from 1 to 2 fails and goes back to 1, but if a pull-down
            // reset it to 0 meanwhile, 0 is left alone.
            if (pageNum > 0 && fragment.articlePageNum == pageNum) {
                fragment.articlePageNum--;
            }
        }

        @Override
        protected void onCodeError(PayInfoByArticleResponse response) {
            restorePage();
            getMainObject().pullDone();
        }

        @Override
        protected void onSuccess(PayInfoByArticleResponse response) {
            // pullDone runs before the data so the pull indicator stops even when the page is
            // empty.
            getMainObject().pullDone();
            getMainObject().onGetDataByArticleSuccess(response.data.rows);
        }

        @Override
        protected Class<PayInfoByArticleResponse> getClazz() {
            return PayInfoByArticleResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/pingpay/my_pay_article";
        }
    }


}
