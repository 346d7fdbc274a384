/*
 * Lists the signed-in user's own articles so that one can be picked and delivered to the topic
 * named in the host activity's intent. Pages of ten come from GetArticlesRequest, which reads
 * pageNum when it is built. Pull-up is turned off once the last page is reached. An article whose
 * articleId equals EMPTY is the marker row that selects the empty layout and blocks clicks. A tap
 * opens TopicDeliverActivity for result, and the host activity handles that result.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.ui.SwipeDeleteContainer;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlesResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

public class SelectArticleFragment extends BaseListFragment<Article> {

    private String topicId;
    private int pageNum;
    private static final int TYPE_EMPTY = 2;
    /**
     * This sentinel articleId marks the placeholder row that is added when a page returns no rows.
     */
    private static final String EMPTY = "empty";

    @Override
    protected int getItemViewType(int position) {
        // With no data list, every position is treated as the empty type.
        if (getData() == null) {
            return TYPE_EMPTY;
        }
        String data = getData().get(position).articleId;
        if (!EMPTY.equals(data)) {
            return super.getItemViewType(position);
        }
        return TYPE_EMPTY;
    }

    @Override
    protected void onBind(View view, Article article, int position) {
        if (TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        // Recycled rows are reset so a swipe left open on another article does not carry over.
        if (view instanceof SwipeDeleteContainer) {
            ((SwipeDeleteContainer) view).reset();
        }
        Article data = getData().get(position);
        ImageView imgView = view.findViewById(R.id.cover_img);
        String url;
        // The cover URL falls back to the illustration. With neither, the image view is hidden and
        // does not keep an old picture.
        if (TextUtils.isEmpty(data.coverUrl)) {
            url = data.illustration;
        } else {
            url = data.coverUrl;
        }
        if (TextUtils.isEmpty(url)) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(url, imgView);
        }
        TextView title = view.findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(data.title) ? "暂无标题" : data.title);
        TextView content = view.findViewById(R.id.content);
        content.setText(data.desc);
        TextView date = view.findViewById(R.id.date);
        // The newer of the local and server update times is shown. For example, a local time of
        // 200 and a server time of 150 show 200.
        date.setText(Utils.longToDate(data.localUpdateTime > data.updateTime ? data.localUpdateTime : data.updateTime));
    }

    @Override
    protected void initViews() {
        // The topic id is read before the first request and is later passed along on each tap.
        topicId = getActivity().getIntent().getStringExtra("topic_id");
        doRequest();
    }


    private void doRequest() {
        HttpUtils.getInstance().post(new GetArticlesRequest(this));
    }

    @Override
    protected void onPullDown() {
        pageNum = 0;
        // Pull-up is turned back on here because reaching the last page turns it off in onSuccess.
        setPullUpEnabled(true);
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        if (TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        Article article = getData().get(position);
        // Request code 4113 is the one SelectArticleActivity checks in onActivityResult to close
        // itself after a successful delivery.
        TopicDeliverActivity.startActivityForResult(getActivity(), article.detailUrl, topicId, article.articleId, 4113);
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (TYPE_EMPTY == viewType) {
            return R.layout.fragment_select_article_list_item_empty;
        }
        return R.layout.fragment_select_article_list_item;
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    private static class GetArticlesRequest extends BaseRequest<SelectArticleFragment, ArticlesResponse> {

        public GetArticlesRequest(SelectArticleFragment owner) {
            super(owner);
            // Both ids carry the same stored customerId, so the request asks for the current
            // user's own creations.
            putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("otherId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("pageSize", "10");
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
        }

        @Override
        protected void onSuccess(ArticlesResponse response) {
            getMainObject().pullDone();
            // pageNum counts from 0, so page 2 of a three-page result satisfies 2 + 1 >= 3 and
            // pull-up is turned off.
            if (getMainObject().pageNum + 1 >= response.data.totalPage) {
                getMainObject().setPullUpEnabled(false);
            }
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
                // Only page 0 is cached, stored under this request's URL together with the raw
                // response string.
                DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
            }
            // Each page with no rows adds an EMPTY marker article, which is shown with the empty
            // layout.
            if (response.data.rows == null || response.data.rows.size() <= 0) {
                Article article = new Article();
                article.setArticleId(EMPTY);
                getMainObject().addData(article);
                getMainObject().notifyDataSetChanged();
            } else {
                getMainObject().addAll(response.data.rows);
                getMainObject().notifyDataSetChanged();
            }
        }

        @Override
        protected void onError(String msg) {
            getMainObject().pullDone();
            // A failed later page steps pageNum back, so the next pull-up retries the same page
            // number.
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(ArticlesResponse response) {
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected Class<ArticlesResponse> getClazz() {
            return ArticlesResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/user/personal_creation_self";
        }
    }
}
