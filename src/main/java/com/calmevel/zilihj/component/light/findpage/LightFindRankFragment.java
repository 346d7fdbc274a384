/*
 * Shows a paged, numbered ranking of articles with title, description, read count, author and an
 * optional image; tapping a row opens its detail URL in a web view screen. On first visibility
 * with an empty list it shows the cached page-0 JSON, then requests the current page from the
 * server. Pull-down reloads page 0, which replaces the list and refreshes the cache, and pull-up
 * fetches the next page of 20. When the last page arrives, a blank Article is appended and renders
 * as the footer.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.ArticlesResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import okhttp3.Call;

/**
 * 排行榜fragment
 */
public class LightFindRankFragment extends BaseListFragment<Article> {

    /**
     * Zero-based page sent to the server; GetRankListRequest captures it and steps it back when
     * its own later page fails.
     */
    private int pageNum = 0;

    /**
     * Latest call, cancelled before each new request so only one page load is in flight.
     */
    private Call call;

    @Override
    protected void initViews() {

    }

    @Override
    protected void onBind(View view, Article item, int position) {
        // Type 1 is the footer, which has none of the article views set below.
        if (getItemViewType(position) == 1) {
            return;
        }
        // The divider shows only before another real article; the last article before the footer
        // gets INVISIBLE so its height stays the same.
        if (position + 1 < getData().size() && getData().get(position + 1) != null) {
            if (getData().get(position + 1).getCustomerId() != null) {
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }
        } else {
            view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        }

        ((TextView) view.findViewById(R.id.num)).setText("" + (position + 1));
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
        final TextView desc = (TextView) view.findViewById(R.id.desc);
        // The title's line count is known only after layout, hence the post. Title plus
        // description stay within four lines: a two-line title leaves 2, a three-line title leaves
        // 1, and a one-line title gives 3.
        title.post(new Runnable() {
            @Override
            public void run() {
                desc.setMaxLines(title.getLineCount() > 1 ? 4 - title.getLineCount() : 3);
            }
        });
        desc.setText(TextUtils.isEmpty(item.desc) ? "" : item.desc);
        TextView reader = (TextView) view.findViewById(R.id.readers_count);
        String count = Utils.getCount(item.readCount);
        // A zero read count leaves the label empty rather than showing a count of 0.
        reader.setText(item.readCount == 0 ? "" : count + " 阅读");
        TextView nickName = (TextView) view.findViewById(R.id.nickname);
        nickName.setText(TextUtils.isEmpty(item.nickname) ? "" : item.nickname);
        ImageView avatarImageView = (ImageView) view.findViewById(R.id.head_img);
        ImageUtils.loadImg(item.headImgUrl, avatarImageView);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        View container = view.findViewById(R.id.container);
        // The cover is preferred, the illustration is the fallback, and with neither the whole
        // image container is hidden.
        if (TextUtils.isEmpty(item.coverUrl)) {
            if (TextUtils.isEmpty(item.illustration)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                ImageUtils.loadImg(item.illustration, imageView);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(item.coverUrl, imageView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getData() == null || getData().size() == 0) {
                getDBData();
            }
            LogUtil.e("LightFindRankFragment");
            GAUtils.onScreen("/discover/charts/items");
        }
    }

    //双击滑动到数组顶部
    public void onDoubleClick() {
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Footer rows have no detailUrl, so taps on them are ignored.
        if (getItemViewType(position) == 1) {
            return;
        }
        ModelWebViewActivity.startActivity(
                this.getActivity(),
                getData().get(position).detailUrl);
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (viewType == 1) {
            return R.layout.layout_list_bottom;
        } else {
            return R.layout.fragment_light_find_rank_item;
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // Positions past the end, null rows and articles without a customer id all count as footer
        // rows.
        if (position < getData().size() && getData().get(position) != null && getData().get(position).getCustomerId() != null) {
            return super.getItemViewType(position);
        } else {
            return 1;
        }
    }

    @Override
    protected void onPullDown() {
        // Resets the page and re-enables paging, which the last page switched off.
        pageNum = 0;
        setPullUpEnabled(true);
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        if (call != null) {
            call.cancel();
        }
        call = HttpUtils.getInstance().post(new GetRankListRequest(this));
    }

    private void getDBData() {
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/article/rank") {
            @Override
            protected void onSuccess(DBCache dbCache) {
                // With no cache the request starts at once; otherwise the finally block sends it
                // even if parsing fails.
                if (dbCache == null) {
                    doRequest();
                    return;
                }
                try {
                    ArticlesResponse response = JsonParser.GSON.fromJson(dbCache.content, ArticlesResponse.class);
                    LightFindRankFragment.this.addAll(response.data.rows);
                    LightFindRankFragment.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    doRequest();
                }
            }

            @Override
            protected void onError(String error) {
                doRequest();
            }
        });
    }

    private static class GetRankListRequest extends
            BaseRequest<LightFindRankFragment, ArticlesResponse> {

        private final int page;

        public GetRankListRequest(LightFindRankFragment fragment) {
            super(fragment);
            // Captured so an error can tell whether pageNum still refers to this request.
            page = fragment.pageNum;
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "20");
        }

        @Override
        protected void onSuccess(ArticlesResponse response) {
            getMainObject().pullDone();
            boolean hasRows = false;
            if (response.data.rows != null && response.data.rows.size() > 0) {
                hasRows = true;
            }
            // Page 0 replaces the list and, when non-empty, stores the raw response under the URL
            // that getDBData reads back.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
                if (hasRows) {
                    DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
                }
            }
            if (hasRows) {
                getMainObject().addAll(response.data.rows);
                // With totalPage 2, the response for pageNum 1 gives 2 >= 2, so pull-up is turned
                // off and the footer item added.
                if (getMainObject().pageNum + 1 >= response.data.totalPage) {
                    getMainObject().setPullUpEnabled(false);
                    getMainObject().addData(new Article());
                }
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String error) {
            getMainObject().pullDone();
            // A cancelled call also ends here; only the page still asked for steps back.
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(ArticlesResponse response) {
            // A server error code rolls back the page the same way, so the next pull-up retries
            // it.
            getMainObject().pullDone();
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected Class<ArticlesResponse> getClazz() {
            return ArticlesResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/article/rank";
        }
    }
}
