/*
 * Lists a category's articles in publish order, twenty per request, and opens the detail URL of a
 * tapped article in a web view. The first request goes out from initViews, using the category id
 * and name taken from the activity's intent. Pull-down restarts at page 0 and pull-up requests the
 * next page. The nested request fills the list when the reply arrives: it clears the list for page
 * 0, appends rows for later pages, and turns off pull-up after the last page.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlesResponse;

public class FragmentCategoryRecentPublish extends BaseListFragment<Article> {

    /**
     * Zero-based page counter shared with the nested request, which checks it on success to choose
     * between replacing and appending rows.
     */
    private int pageNum = 0;
    private String categoryId = "";
    private String name = "";

    @Override
    protected void onBind(View view, final Article article, int index) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(article.nickname);
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(article.title);
        final TextView desc = (TextView) view.findViewById(R.id.desc);
        // getLineCount is only meaningful after layout, so this runs later on the title's message
        // queue; the description gets 3 lines under a single-line title and 2 otherwise.
        title.post(new Runnable() {
			@Override
			public void run() {
		        desc.setMaxLines(title.getLineCount() == 1 ? 3 : 2);
		        desc.setText(article.desc);
			}
		});
        ImageUtils.loadImg(article.headImgUrl, (ImageView) view.findViewById(R.id.head_img));
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        View card = view.findViewById(R.id.card);

        // The cover image is preferred, the illustration is the fallback, and with neither the
        // card is removed from the layout with GONE.
        if (TextUtils.isEmpty(article.coverUrl)) {
            if (TextUtils.isEmpty(article.illustration)) {
                card.setVisibility(View.GONE);
            } else {
                card.setVisibility(View.VISIBLE);
                ImageUtils.loadImg(article.illustration, imageView);
            }
        } else {
            card.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(article.coverUrl, imageView);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        ModelWebViewActivity.startActivity(getActivity(), getData().get(position).detailUrl);
    }

    @Override
    protected void initViews() {
        setRefreshEnabled(false);
        // Missing extras come back as null, which the request's isEmpty check handles like an
        // empty string.
        categoryId = getActivity().getIntent().getStringExtra("category_id");
        name = getActivity().getIntent().getStringExtra("name");
        doRequest();
    }

    @Override
    protected void onPullDown() {
        // Pull-up is turned on again because onSuccess may have turned it off after the last page.
        setPullUpEnabled(true);
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetRecentPublishArticles(this, pageNum, categoryId, name));
    }

    @Override
    protected int getItemViewId(int index) {
        return R.layout.fragment_category_list_item;
    }


    private static class GetRecentPublishArticles extends BaseRequest<FragmentCategoryRecentPublish, ArticlesResponse> {
        public GetRecentPublishArticles(FragmentCategoryRecentPublish object, int pageNum, String categoryId, String name) {
            super(object);
            putParam("pageNum", String.valueOf(pageNum));
            putParam("pageSize", "20");
            // When no category id was passed, the request filters by name instead; categoryId and
            // name are never sent together.
            if (TextUtils.isEmpty(categoryId)) {
                putParam("name", name);
            } else {
                putParam("categoryId", categoryId);
            }
        }

        @Override
        protected void onSuccess(ArticlesResponse response) {

            getMainObject().pullDone();

            // For example, totalPage 1 on page 0 gives 1 >= 1, so no further pages are requested.
            if (getMainObject().pageNum + 1 >= response.data.totalPage) {
                getMainObject().setPullUpEnabled(false);
            }
            // A page-0 reply starts the list over instead of adding rows to it.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
            }
            getMainObject().addAll(response.data.rows);
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onCodeError(ArticlesResponse response) {

        }

        @Override
        protected void onError(String err) {

        }

        @Override
        protected Class<ArticlesResponse> getClazz() {
            return ArticlesResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/category/articles";
        }
    }
}
