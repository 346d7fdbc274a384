/*
 * Requests one page of an item's reward list by payId and reports to an
 * OnGetArticlePayTipsListener. The stored login token is sent along with the page number and page
 * size the caller gives. A network failure is reported with a fixed user-facing message, while a
 * server error code passes the response's desc through.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.ArticlePayTipsResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

/**
 * 文章打赏列表请求
 */

public class GetArticlePayTipsRequest extends BaseRequest<OnGetArticlePayTipsListener, ArticlePayTipsResponse>{

    public GetArticlePayTipsRequest(OnGetArticlePayTipsListener mainObject, String payId, int pageNum, int pageSize) {
        super(mainObject);
        putParam("payId", payId);
        // The token is read from shared preferences when the request is built; if none is stored,
        // an empty string is sent.
        putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
        putParam("pageNum", pageNum);
        putParam("pageSize", pageSize);
    }

    @Override
    protected void onSuccess(ArticlePayTipsResponse response) {
        if (getMainObject() != null) {
            getMainObject().onGetArticlePayTipsSuccess(response);
        }
    }

    @Override
    protected void onError(String failureMessage) {
        // failureMessage is dropped, so every network failure shows the same text.
        getMainObject().onGetArticlePayTipsError("网络异常，请稍后再试");
    }

    @Override
    protected void onCodeError(ArticlePayTipsResponse response) {
        getMainObject().onGetArticlePayTipsError(response.desc);
    }

    @Override
    protected Class<ArticlePayTipsResponse> getClazz() {
        return ArticlePayTipsResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/pingpay/paylist_by_id";
    }
}
