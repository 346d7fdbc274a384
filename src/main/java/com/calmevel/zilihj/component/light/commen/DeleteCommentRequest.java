/*
 * Posts a comment's id and uid for deletion. On success, the list position given at construction
 * is reported to DeleteCommentListener.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.responseentity.Comment;
import com.calmevel.zilihj.util.ToastUtils;

public class DeleteCommentRequest extends BaseRequest<DeleteCommentListener, BaseResponse> {

    private int position;

    public DeleteCommentRequest(DeleteCommentListener t, Comment comment, String source, int p) {
        super(t);
        // Kept only to be echoed on success; the position is not sent with the request.
        position = p;
        putParam("commentId", comment.commentId);
        putParam("uid", comment.uid);
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected void onSuccess(BaseResponse baseResponse) {
        // The success toast shows even when getMainObject() returns null and no listener is told.
        ToastUtils.showSuccess("删除评论成功");
        if (getMainObject() != null) {
            getMainObject().onDeleteSuccess(position);
        }
    }

    @Override
    protected void onError(String s) {
        // Every callback here checks getMainObject() for null before using it.
        if (getMainObject() != null) {
            getMainObject().onDeleteError(s);
        }

    }

    @Override
    protected void onCodeError(BaseResponse baseResponse) {
        if (getMainObject() != null) {
            getMainObject().onDeleteError(baseResponse.desc);
        }
    }

    @Override
    public String getUrl() {
        return "/zi/comment/delete";
    }
}
