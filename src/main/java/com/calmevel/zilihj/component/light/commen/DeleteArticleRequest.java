/*
 * Logs a content-delete analytics event, then posts the article id with the stored customer id and
 * token. The result is reported to DeleteArticleListener.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

public class DeleteArticleRequest extends BaseRequest<DeleteArticleListener, BaseResponse> {

    private String articleId;

    public DeleteArticleRequest(DeleteArticleListener t, String id) {
        super(t);
        this.articleId = id;
        GAUtils.onEvent("content", "delete", id, 0L, false);

        putParam("contentType", "0");
        putParam("articleId", id);
        putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
        // The timestamp is taken when the request is built, not when it is sent.
        putParam("timestamp", String.valueOf(System.currentTimeMillis()));
        // Stored values that are absent go out as empty strings.
        putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
    }

    @Override
    protected void onSuccess(BaseResponse baseResponse) {
        // Success passes back the id given to the constructor, so the caller can drop that article
        // without reading the response.
        getMainObject().onArticleDeleteSuccess(articleId);
    }

    @Override
    protected void onError(String s) {
        getMainObject().onArticleDeleteError(s);
    }

    @Override
    protected void onCodeError(BaseResponse baseResponse) {
        getMainObject().onArticleDeleteError(baseResponse.desc);
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/article/delete";
    }
}
