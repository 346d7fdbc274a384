/*
 * Pages through a user's favourite articles in a pull-to-refresh list and opens an article's
 * detail URL on tap. The user id comes from the host activity's customerId extra. pageNum is
 * shared by the pull handlers and the nested request: the request reads it when built, and
 * restores it when the reply is an error. Pulling down restarts at page 0 and replaces the list,
 * while pulling up appends the next page.
 */
package com.calmevel.zilihj.component.light.commen;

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

public class MyFavoriteArticlesFragment extends BaseListFragment<Article> {

    /**
     * Zero-based index of the page most recently requested.
     */
    private int pageNum = 0;

    private String userId;

    @Override
    protected int getItemViewId(int position) {
        return R.layout.fragment_search_article_item;
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected void onBind(View convertView, Article item, int position) {
        final TextView titleTv = (TextView) convertView.findViewById(R.id.title);
        final TextView descTv = (TextView) convertView.findViewById(R.id.desc);
        titleTv.setText(item.title);
        titleTv.post(new Runnable() {
            @Override
            public void run() {
                // Runs through post so the title's line count is read after layout. Title and
                // description share four lines: a 2-line title leaves 2 lines, a 3-line title
                // leaves 1, and a one-line title still leaves 3.
                descTv.setMaxLines(titleTv.getLineCount() > 1 ? 4 - titleTv.getLineCount() : 3);
            }
        });

        descTv.setText(item.desc);
        ((TextView) convertView.findViewById(R.id.nickname)).setText(item.nickname);
        ImageUtils.loadImg(item.headImgUrl, (ImageView) convertView.findViewById(R.id.head_img));

        ImageView coverImageView = (ImageView) convertView.findViewById(R.id.image_view);
        View container = convertView.findViewById(R.id.container);
        // coverUrl takes priority over illustration, and with neither the image container is
        // hidden. Every branch sets visibility, so a row bound again never keeps the earlier
        // item's state.
        if (TextUtils.isEmpty(item.coverUrl)) {
            if (TextUtils.isEmpty(item.illustration)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                ImageUtils.loadImg(item.illustration, coverImageView);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(item.coverUrl, coverImageView);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        ModelWebViewActivity.startActivity(getActivity(), getData().get(position).detailUrl);
    }

    @Override
    protected void initViews() {
        userId = getActivity().getIntent().getStringExtra("customerId");
        doRequest();
    }

    @Override
    protected void onPullDown() {
        // Pulling up is turned back on here because reaching the last page turns it off.
        setPullUpEnabled(true);
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // pageNum is advanced before doRequest because the request copies it in its constructor.
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetMyFavoriteArticlesRequest(MyFavoriteArticlesFragment.this));
    }

    private static class GetMyFavoriteArticlesRequest extends BaseRequest<MyFavoriteArticlesFragment, ArticlesResponse> {

        public GetMyFavoriteArticlesRequest(MyFavoriteArticlesFragment mainObject) {
            super(mainObject);
            // Parameters are captured now, so later changes to pageNum or userId do not affect a
            // request already posted.
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "20");
            putParam("otherId", getMainObject().userId);
        }

        @Override
        protected void onSuccess(ArticlesResponse response) {
            getMainObject().pullDone();
            // Stops further paging once the page just loaded is the last: pageNum 2 with totalPage
            // 3 gives 3 >= 3.
            if (getMainObject().pageNum + 1 >= response.data.totalPage) {
                getMainObject().setPullUpEnabled(false);
            }

            // A page-0 reply replaces the list, so a refresh does not duplicate rows.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
            }

            getMainObject().addAll(response.data.rows);
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String failureMessage) {
            getMainObject().pullDone();
            // Undoes the increment from onPullUp so the same page is asked for again next time;
            // page 0 is left as it is.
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
        protected String getUrl() {
            return "/zi/favorites_article/articles";
        }
    }
}
