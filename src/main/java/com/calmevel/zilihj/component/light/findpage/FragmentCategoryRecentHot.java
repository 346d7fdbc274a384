/*
 * Shows a paged list of hot articles for one category, twenty per request, and opens an article's
 * detail URL in a web view when its row is tapped. initViews reads the category id and name from
 * the host activity's intent and asks for page 0. Pull-down goes back to page 0 and pull-up moves
 * to the next page, both through doRequest. When a reply arrives, the nested request reads the
 * fragment's current pageNum to decide whether to clear the list and whether more pages remain.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.ui.BorderContainer;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlesResponse;

public class FragmentCategoryRecentHot extends BaseListFragment<Article> {

    /**
     * Zero-based page index sent with each request; onSuccess reads it again when the reply
     * arrives, so it must still hold the page that was asked for.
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
        // Posted so the title has been laid out and getLineCount reflects its real wrapping: a
        // one-line title leaves room for 3 description lines, a longer title leaves 2.
        title.post(new Runnable() {
			@Override
			public void run() {
		        desc.setMaxLines(title.getLineCount() == 1 ? 3 : 2);
		        desc.setText(article.desc);
			}
		});
        ImageUtils.loadImg(article.headImgUrl, (ImageView) view.findViewById(R.id.head_img));

        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        BorderContainer card = (BorderContainer) view.findViewById(R.id.card);

        // The cover URL takes priority over the illustration, and the card is hidden only when
        // both are empty; each branch sets visibility, so the card's state depends only on this
        // article.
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
        // getStringExtra gives null when the extra is absent; the request's TextUtils.isEmpty
        // check treats null the same as an empty string.
        categoryId = getActivity().getIntent().getStringExtra("category_id");
        name = getActivity().getIntent().getStringExtra("name");
        doRequest();
    }

    @Override
    protected void onPullDown() {
        setPullUpEnabled(true);
        pageNum = 0;  //do request page 0 that is refresh
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // The page is advanced before the request is built, so the request carries the new page
        // number.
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


    private static class GetRecentPublishArticles extends BaseRequest<FragmentCategoryRecentHot, ArticlesResponse> {
        public GetRecentPublishArticles(FragmentCategoryRecentHot object, int pageNum, String categoryId, String name) {
            super(object);
            putParam("pageNum", String.valueOf(pageNum));
            putParam("pageSize", "20");
            // Only one filter is sent: categoryId when it is present, otherwise name.
            if (TextUtils.isEmpty(categoryId)) {
                putParam("name", name);
            } else {
                putParam("categoryId", categoryId);
            }
        }

        @Override
        protected void onSuccess(ArticlesResponse response) {

            getMainObject().pullDone();

            // Example: with totalPage 3, pageNum 2 gives 3 >= 3 and pull-up is turned off after
            // the third page; a totalPage of 0 turns it off on page 0.
            if (getMainObject().pageNum + 1 >= response.data.totalPage) {
                getMainObject().setPullUpEnabled(false);
            }
            // Page 0 replaces the list instead of adding to it, so a pull-down refresh drops the
            // old rows.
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
            return "/zi/category/hot_articles";
        }
    }
}
