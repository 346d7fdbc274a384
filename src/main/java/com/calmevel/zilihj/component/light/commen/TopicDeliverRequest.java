/*
 * Request that contributes an article to a topic by posting topicId, contentId and type "0" to the
 * contribution endpoint. A success shows a toast and returns to the listener the same ids the
 * request was built with. A transport error goes to the listener, while a server error code only
 * shows the response description and never reaches the listener.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.util.ToastUtils;

public class TopicDeliverRequest extends BaseRequest<TopicDeliverListener, BaseResponse> {

    private String topicId;
    private String articleId;

    public TopicDeliverRequest(TopicDeliverListener mainObject, String topicId, String articleId) {
        super(mainObject);
        putParam("topicId", topicId);
        this.topicId = topicId;
        putParam("contentId", articleId);
        this.articleId = articleId;
        putParam("type", String.valueOf("0"));
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        ToastUtils.showSuccess("投稿成功");
        if (getMainObject() != null) {
            getMainObject().onDeliverSuccess(topicId, articleId);
        }
    }

    @Override
    protected void onError(String alert) {
        if (getMainObject() != null) {
            getMainObject().onDeliverError(alert);
        }
    }

    @Override
    protected void onCodeError(BaseResponse response) {
        ToastUtils.showShort(response.desc);
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/contribution/topic";
    }

}
