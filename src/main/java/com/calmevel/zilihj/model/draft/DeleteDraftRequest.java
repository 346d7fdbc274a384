/*
 * Sends a server request to delete one draft and reports the outcome to a DeleteDraftListener. It
 * passes back the same article and list position it was built with, so the caller can find or
 * restore that row. A failed request and an error code both end in onArticleDeleteError.
 */
package com.calmevel.zilihj.model.draft;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;

public class DeleteDraftRequest extends BaseRequest<DeleteDraftListener, BaseResponse> {

    private Article article;
    private int position;

    public DeleteDraftRequest(DeleteDraftListener list, Article article, int position) {
        super(list);
        this.article = article;
        this.position = position;
        putParam("contentType", String.valueOf(0));
        putParam("articleId", article.articleId);
        putParam("timestamp",String.valueOf(System.currentTimeMillis()));
    }

    @Override
    protected void onSuccess(BaseResponse data) {
        getMainObject().onArticleDeleteSuccess(article, position);
    }

    @Override
    protected void onError(String msg) {
        getMainObject().onArticleDeleteError(article, position);
    }

    @Override
    protected void onCodeError(BaseResponse data) {
        // An error code from the server is handled the same way as a failed request.
        getMainObject().onArticleDeleteError(article, position);
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/article/delete_draft";
    }

}
