package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.RelatedArticlesResponse;

/**
 * 获取用户的其他文章
 */

public class GetRelatedArticlesRequest extends BaseRequest<OnGetRelatedArticleListener, RelatedArticlesResponse> {

    /**
     * The user id is sent under the name otherId.
     */
    public GetRelatedArticlesRequest(OnGetRelatedArticleListener mainObject, String userId) {
        super(mainObject);
        putParam("otherId", userId);
    }

    @Override
    protected void onSuccess(RelatedArticlesResponse response) {
        if (getMainObject() != null) {
            getMainObject().onGetRelatedArticleSuccess(response);
        }
    }

    @Override
    protected void onError(String failureMessage) {
        // A null listener is skipped in every callback. On network failure the listener gets
        // an empty message, so any text shown must come from the listener.
        if (getMainObject() != null) {
            getMainObject().onGetRelatedArticleError("");
        }
    }

    @Override
    protected void onCodeError(RelatedArticlesResponse response) {
        if (getMainObject() != null) {
            getMainObject().onGetRelatedArticleError(response.desc);
        }
    }

    @Override
    protected Class<RelatedArticlesResponse> getClazz() {
        return RelatedArticlesResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/user/personal_other_articles";
    }
}
