/*
 * Fetches one article by id and hands the result to a GetArticleDetailListener. Success passes the
 * whole ArticleDetailResponse. A failure message and a server error's desc both go to
 * onGetArticleError, so the listener cannot tell the two kinds of failure apart.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.ArticleDetailResponse;

public class GetArticleDetailRequest extends BaseRequest<GetArticleDetailListener,ArticleDetailResponse>{

    public GetArticleDetailRequest(GetArticleDetailListener mainObject,String articleId) {
        super(mainObject);
        // The id is sent as given under the articleId key; nothing checks it for null or empty.
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(ArticleDetailResponse response) {
        getMainObject().onGetArticleSuccess(response);
    }

    @Override
    protected void onError(String failureMessage) {
        getMainObject().onGetArticleError(failureMessage);
    }

    @Override
    protected void onCodeError(ArticleDetailResponse response) {
        getMainObject().onGetArticleError(response.desc);
    }

    @Override
    protected Class<ArticleDetailResponse> getClazz() {
        return ArticleDetailResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/article/get_app";
    }
}
