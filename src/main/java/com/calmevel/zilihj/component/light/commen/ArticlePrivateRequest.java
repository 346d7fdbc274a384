/*
 * Posts an article id, a 1 or 0 condition flag and the stored customer id and token to the
 * change_self_visible endpoint. The outcome is forwarded to ArticlePrivateListener.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

public class ArticlePrivateRequest extends BaseRequest<ArticlePrivateListener, BaseResponse> {

    private String articleId;
    private boolean isPrivate;

    public ArticlePrivateRequest(ArticlePrivateListener t, String id, boolean isPrivate) {
        super(t);
        this.articleId = id;
        this.isPrivate = isPrivate;
        putParam("condition", isPrivate ? "1" : "0");
        putParam("articleId", id);
        putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
        // Stored values that are missing are sent as empty strings.
        putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
    }

    @Override
    protected void onSuccess(BaseResponse baseResponse) {
        // Success echoes the values given to the constructor; nothing is read from the response
        // body.
        getMainObject().onArticlePrivateSuccess(articleId, isPrivate);
    }

    @Override
    protected void onError(String s) {
        getMainObject().onArticlePrivateError(s);
    }

    @Override
    protected void onCodeError(BaseResponse baseResponse) {
        // A server-side failure reports the response's desc through the same callback as a
        // transport error.
        getMainObject().onArticlePrivateError(baseResponse.desc);
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/article/change_self_visible";
    }
}
