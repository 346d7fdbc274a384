/*
 * Shows the people who tipped an article as a five-column grid of avatars and name labels.
 * initViews reads the article from the hosting activity's intent and sends the first request.
 * Pull-down resets pageNum to 0 and pull-up increments it before requesting again, and every
 * request asks for Integer.MAX_VALUE rows. Results come back through the
 * OnGetArticlePayTipsListener callbacks, which end the pull, add rows whose nickname has not
 * already appeared in the same response, and report that count to PayTipDetailActivity. Only
 * manType 1 rows open UserDetailActivity on tap.
 */
package com.calmevel.zilihj.model;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.GetArticlePayTipsRequest;
import com.calmevel.zilihj.component.light.commen.OnGetArticlePayTipsListener;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlePayTipsResponse;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class PayTipDetailFragment extends BaseListFragment<PayInfo> implements OnGetArticlePayTipsListener {

    /**
     * Page index sent with each request; only while it is 0 do empty or missing results clear the
     * list.
     */
    private int pageNum;
    /**
     * Stays null when the intent carries no article, and then doRequest sends nothing.
     */
    private String articleId;
    /**
     * Label shown instead of the nickname for manType 0 rows.
     */
    private String wx = "微信用户";
    /**
     * Both colours are resolved once in initViews, before any row is bound.
     */
    private int colorGray;
    private int colorGreen;

    @Override
    protected RecyclerView.LayoutManager hasOwnLayoutManager() {
        // Five columns per row, which matches ItemDeco giving a top offset to positions below 5.
        return new GridLayoutManager(getContext(), 5);
    }

    @Override
    protected BlfViewHolder getViewHolder(View itemView, int viewType) {
        return new Holder(itemView, this);
    }

    @Override
    protected void onBind(int position, BlfViewHolder viewHolder, PayInfo data, int viewType) {
        // The cast holds because getViewHolder creates only Holder instances.
        Holder holder = (Holder) viewHolder;
        ImageUtils.loadImg(data.headImgUrl, holder.imageView);
        // Both branches set colour, background and text because holders are recycled and would
        // otherwise keep a previous row's styling; background resource 0 removes the green shape,
        // and a null or empty nickname shows as an empty string.
        if (data.manType == 0) {
            holder.textView.setTextColor(colorGreen);
            holder.textView.setBackgroundResource(R.drawable.shape_round_corner_bg_light_green);
            holder.textView.setText(wx);
        } else {
            holder.textView.setTextColor(colorGray);
            holder.textView.setBackgroundResource(0);
            holder.textView.setText(TextUtils.isEmpty(data.nickname) ? "" : data.nickname);
        }
    }

    @Override
    protected void initViews() {
        colorGray = getResources().getColor(R.color.color_6D7075);
        colorGreen = getResources().getColor(R.color.green_9DD3A4);
        getRecyclerView().addItemDecoration(new ItemDeco());
        setRefreshEnabled(false);
        // Reads the "article" extra from the hosting activity's intent; without it articleId stays
        // null and no request is ever made.
        Article article = getActivity().getIntent().getParcelableExtra("article");
        if (article != null) {
            articleId = article.articleId;
        }
        doRequest();
    }

    @Override
    protected void onPullDown() {
        pageNum = 0;
        doRequest();
    }

    private void doRequest() {
        if (!TextUtils.isEmpty(articleId)) {
            // A page size of Integer.MAX_VALUE asks for every row in a single page.
            HttpUtils.getInstance().post(new GetArticlePayTipsRequest(this, articleId, pageNum, Integer.MAX_VALUE));
        }
    }

    @Override
    protected void onPullUp() {
        // pageNum is advanced before the request so the new value is the one sent.
        pageNum++;
        doRequest();
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Only manType 1 entries navigate, using their userId; other rows just get the base click
        // handling.
        PayInfo payInfo = getData().get(position);
        if (payInfo.manType == 1) {
            UserDetailActivity.startActivity(getActivity(), payInfo.userId);
        }
    }

    @Override
    public void onGetArticlePayTipsSuccess(ArticlePayTipsResponse response) {
        // The pull is ended first in every branch, including a null response.
        pullDone();
        if (response == null || response.data == null || response.data.article == null) {
            // A missing result clears the list only on the first page; on later pages the rows
            // already shown are kept.
            if (pageNum == 0) {
                getData().clear();
                notifyDataSetChanged();
            }
        } else {
            if (response.data.article.rows == null || response.data.article.rows.size() == 0) {
                if (pageNum == 0) {
                    getData().clear();
                    notifyDataSetChanged();
                }
            } else {
                int size = response.data.article.rows.size();
                // De-duplication is by nickname within this response only: for rows A, B, A the
                // second A is skipped, two items are added and setTotalNums receives 2. A null
                // nickname also counts as a name, so only the first null-nickname row is added.
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    PayInfo info = response.data.article.rows.get(i);
                    if (!names.contains(info.nickname)) {
                        names.add(info.nickname);
                        addData(info);
                    }
                }
                ((PayTipDetailActivity) getActivity()).setTotalNums(names.size());
                notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onGetArticlePayTipsError(String errdesx) {
        // Errors only end the pull; the list and pageNum are left as they were.
        pullDone();
    }

    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.fragment_pay_tip_item;
    }

    @Override
    protected void onBind(View convertView, PayInfo data, int position) {

    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    /**
     * Looks up the avatar and label views from fragment_pay_tip_item once, when the holder is
     * created.
     */
    private static class Holder extends BlfViewHolder {

        public Holder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }

        public ImageView imageView;
        public TextView textView;
    }

    private static class ItemDeco extends RecyclerView.ItemDecoration {

        /**
         * 15dp converted to pixels once, when the decoration is created.
         */
        private int offset = Utils.dip2px(15);

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // Only positions 0 to 4, the first grid row, get a top margin of offset; other items
            // keep what super set.
            if (itemPosition < 5) {
                outRect.set(0, offset, 0, 0);
            }
        }
    }
}
