/*
 * Shows article search results as a paged list. The first page comes from OnSearchArticlesEvent,
 * posted by the activity's combined search; further pages come from a separate endpoint at 20
 * items per page. searchKey is kept current by SearchKeyChanged events. An empty result is shown
 * as a single placeholder Article with no articleId, which getItemViewType maps to an empty layout
 * naming the key. The fragment is registered with EventBus from onCreate to onDestroy.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.event.OnSearchArticlesEvent;
import com.calmevel.zilihj.event.SearchKeyChanged;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.SearchAllResponse;
import com.calmevel.zilihj.util.KeyBoardUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchArticleFragment extends BaseListFragment<Article> {
    /**
     * getItemViewType returns this for the placeholder row, and getItemViewId returns the empty
     * layout when its argument equals it.
     */
    private static final int TYPE_EMPTY = 3;
    private String searchKey;
    /**
     * Zero means first page; pull-up increments it and a failed request steps it back.
     */
    private int pageNum = 0;
    private int colorBlue;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onBind(View view, Article data, int position) {
        // The placeholder row only shows the "no results" text with the current key.
        if (TYPE_EMPTY == getItemViewType(position)) {
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            textView.setText("没有「" + searchKey + "」的搜索结果");
            return;
        }
        View topDivider = view.findViewById(R.id.top_divider);
        // Only the first row shows the top divider.
        if (position == 0) {
            if (topDivider.getVisibility() != View.VISIBLE) {
                topDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (topDivider.getVisibility() != View.GONE) {
                topDivider.setVisibility(View.GONE);
            }
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(data.title);
        final TextView tvDesc = (TextView) view.findViewById(R.id.desc);
        // Posted so it runs after layout, when the title's line count is known. Title and
        // description share about four lines: a 1-line title leaves 3, 2 lines leave 2, 3 lines
        // leave 1, and 0 (not laid out yet) gives 3.
        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = tvTitle.getLineCount();
                tvDesc.setMaxLines(lineCount > 1 ? (4 - lineCount) : 3);
            }
        });
        tvDesc.setText(data.desc);
        TextView tvNickName = (TextView) view.findViewById(R.id.nickname);
        tvNickName.setText(data.nickname);
        ImageView imgHead = (ImageView) view.findViewById(R.id.head_img);

        ImageUtils.loadImg(data.headImgUrl, imgHead);

        ImageView imgCover = (ImageView) view.findViewById(R.id.image_view);
        View contain = view.findViewById(R.id.container);


        // Prefers the cover, falls back to the illustration, and hides the image area when both
        // are empty.
        if (TextUtils.isEmpty(data.coverUrl)) {
            if (TextUtils.isEmpty(data.illustration)) { //图片都为空
                contain.setVisibility(View.GONE);
            } else { //封面图为空，显示插图
                contain.setVisibility(View.VISIBLE);
                ImageUtils.loadImg(data.illustration, imgCover);
            }
        } else { //显示封面图
            contain.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(data.coverUrl, imgCover);
        }

    }

    @Override
    protected int getItemViewType(int position) {

        // A list with exactly one item whose articleId is empty is the placeholder row added for
        // empty results.
        if (getData().size() == 1 && TextUtils.isEmpty(getData().get(position).articleId)) { //没有数据时
            return TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // If the activity reports history showing, the click only hides the keyboard. Clicks on
        // the placeholder are ignored, and an open keyboard is toggled closed before the detail
        // page opens.
        if (getActivity() instanceof SearchActivity) {
            if (((SearchActivity) getActivity()).shouldCloseHistoryPage()) {
                return;
            }
        }
        if (TYPE_EMPTY == getItemViewType(position)) return;
        if (((SearchActivity) getActivity()).isSoftPoped())
            KeyBoardUtil.toggleSoftInput();
        ModelWebViewActivity.startActivity(getActivity(), getData().get(position).detailUrl);
    }

    @Override
    protected void onPullDown() {
        // Pull-down restarts at page 0, and the response handler then replaces the list instead of
        // appending to it.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        ++pageNum;
        doRequest();
    }

    private void doRequest() {
        // With no key there is nothing to request, so the pull indicator is stopped at once.
        if (TextUtils.isEmpty(searchKey)) {
            pullDone();
            return;
        }
        HttpUtils.getInstance().post(new GetSearchArticleRequest(this));
    }

    @Override
    protected void initViews() {
        this.colorBlue = getResources().getColor(R.color.blue_0076FF);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnSearchArticlesEvent event) {
        // A new combined result resets paging and replaces the list, using the placeholder row
        // when the list is null or empty.
        this.searchKey = event.searchKey;
        this.pageNum = 0;
        getData().clear();
        if (event == null || event.list == null || event.list.size() == 0) {
            Article _article = new Article();
            addData(_article);
        } else {
            addAll(event.list);
        }
        notifyDataSetChanged();
    }

    @Subscribe
    public void onEvent(SearchKeyChanged event) {
        if (event == null) return;
        // Only the key changes; the list is left alone until the next pull.
        this.searchKey = event.key;
    }

    @Override
    protected int getItemViewId(int position) {
        if (TYPE_EMPTY == position) {
            return R.layout.fragment_search_empty;
        }
        return R.layout.fragment_search_article_item;
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    /**
     * Page, size and key are read when the request is built, so later changes do not affect a
     * request already sent.
     */
    private static class GetSearchArticleRequest extends BaseRequest<SearchArticleFragment, SearchAllResponse> {

        public GetSearchArticleRequest(SearchArticleFragment searchArticleFragment) {
            super(searchArticleFragment);
            this.putParam("pageNum", String.valueOf(searchArticleFragment.pageNum));
            this.putParam("pageSize", "20");
            this.putParam("keyword", ((SearchArticleFragment) getMainObject()).searchKey);
        }

        @Override
        protected void onSuccess(SearchAllResponse response) {
            getMainObject().pullDone();
            // Page 0 replaces the list; later pages append to it.
            if (((SearchArticleFragment) getMainObject()).pageNum == 0) {
                getMainObject().getData().clear();
            }
            if (response.data == null || response.data.articles == null
                    || response.data.articles.size() <= 0) {
                // The placeholder is added only when nothing is shown. An empty later page adds
                // nothing and keeps pageNum, so the next pull-up asks for the page after it.
                if (getMainObject().getData().size() == 0) {
                    Article _article = new Article();
                    getMainObject().addData(_article);
                    getMainObject().notifyDataSetChanged();
                }
                return;
            }
            getMainObject().addAll(response.data.articles);
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String msg) {
            getMainObject().pullDone();
            // Steps the page back so the next pull-up asks for the same page again; it never goes
            // below 0.
            if (((SearchArticleFragment) getMainObject()).pageNum > 0) ((SearchArticleFragment) getMainObject()).pageNum--;
        }

        @Override
        protected void onCodeError(SearchAllResponse response) {
            getMainObject().pullDone();
            if (((SearchArticleFragment) getMainObject()).pageNum > 0) ((SearchArticleFragment) getMainObject()).pageNum--;
        }

        @Override
        protected Class<SearchAllResponse> getClazz() {
            return SearchAllResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/search/moreArticles";
        }
    }

}
