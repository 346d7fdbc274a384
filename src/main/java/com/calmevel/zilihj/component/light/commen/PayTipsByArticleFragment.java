/*
 * List of the payments made on one article, fetched once when its views are set up. doRequest
 * reads the "article" extra and posts a GetArticlePayTipsRequest with arguments 0 and
 * Integer.MAX_VALUE, using this fragment as the callback. On success the returned rows replace the
 * list; when there are none, a single blank PayInfo is added instead. A row without an articleId
 * is drawn with the empty-state layout, and the total amount is handed to the hosting
 * PayTipsByArticleActivity.
 */
package com.calmevel.zilihj.component.light.commen;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlePayTipsResponse;
import com.calmevel.zilihj.responseentity.PayInfo;

public class PayTipsByArticleFragment
        extends BaseListFragment<PayInfo>
        implements OnGetArticlePayTipsListener {

    /**
     * Row type for an item with no articleId, drawn with fragment_pay_tip_empty.
     */
    private final int TYPE_EMPTY = -1;

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected int getItemViewType(int position) {
        // Any row without an articleId, such as the blank PayInfo added on empty results, uses the
        // empty layout.
        if (TextUtils.isEmpty(getData().get(position).articleId)) {
            return TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void initViews() {
        // No pull-to-refresh is offered, so the list loads only once.
        setRefreshEnabled(false);
        doRequest();
    }

    private void doRequest() {
        String articleId = getActivity().getIntent().getStringExtra("article");
        // Without an article id no request is made and the list stays empty.
        if (!TextUtils.isEmpty(articleId)) {
            GetArticlePayTipsRequest request = new GetArticlePayTipsRequest(this, articleId, 0, Integer.MAX_VALUE);
            HttpUtils.getInstance().post(request);
        }
    }

    @Override
    protected void onBind(View view, PayInfo info, int position) {
        int type = getItemViewType(position);
        // Empty rows use a layout without these views, so binding stops here.
        if (type == TYPE_EMPTY) {
            return;
        }

        View wx = view.findViewById(R.id.wx_user);
        // manType 0 shows the wx_user view and any other value hides it; a null nickname is shown
        // as empty text.
        if (info.manType == 0) {
            if (wx.getVisibility() != View.VISIBLE) {
                wx.setVisibility(View.VISIBLE);
            }
        } else {
            if (wx.getVisibility() != View.GONE) {
                wx.setVisibility(View.GONE);
            }
        }
        ((TextView) view.findViewById(R.id.text_view)).setText(TextUtils.isEmpty(info.nickname) ? "" : info.nickname);
        ((TextView) view.findViewById(R.id.amount)).setText(String.valueOf(info.amount));
        ImageView imageView = view.findViewById(R.id.image_view);
        ImageUtils.loadImg(info.headImgUrl, imageView);
    }

    @Override
    public void onGetArticlePayTipsSuccess(ArticlePayTipsResponse response) {
        getData().clear();
        // If the response or any nested level up to rows is missing, only the empty row is shown
        // and the total is left unchanged; an empty rows list also shows the empty row but still
        // sets the total, which requires the host to be PayTipsByArticleActivity.
        if (null == response || null == response.data || null == response.data.article || null == response.data.article.rows) {
            getData().add(new PayInfo());
        } else {
            if (response.data.article.rows.size() == 0) {
                getData().add(new PayInfo());
            } else {
                getData().addAll(response.data.article.rows);
            }
            ((PayTipsByArticleActivity) getActivity()).setTotalTips(response.data.totalMoney);
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemViewId(int type) {
        return type == TYPE_EMPTY ? R.layout.fragment_pay_tip_empty : R.layout.fragment_dynamic_tips_list_item;
    }

    /**
     * An error leaves the list as it was.
     */
    @Override
    public void onGetArticlePayTipsError(String error) {

    }

    @Override
    protected void onPullDown() {

    }

    @Override
    protected void onPullUp() {

    }
}
