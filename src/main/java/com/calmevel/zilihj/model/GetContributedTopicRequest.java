/*
 * Request that sends the article id to the contribution submission path and passes the result to a
 * GetContributedTopicListener. Success passes the response's string list, and a server-reported
 * error code passes the response's desc. Any other failure passes a fixed message instead of the
 * original one. Nothing is delivered when getMainObject() returns null.
 */
package com.calmevel.zilihj.model;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.StringResponse;

public class GetContributedTopicRequest extends BaseRequest<GetContributedTopicListener,StringResponse> {
    public GetContributedTopicRequest(GetContributedTopicListener mainObject,String articleId) {
        super(mainObject);
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(StringResponse response) {
        if (getMainObject()!=null){
            getMainObject().onGetContributedTopicSuccess(response.data);
        }
    }

    @Override
    protected void onError(String msg) {
        if (getMainObject()!=null){
            getMainObject().onGetContributedTopicError("数据获取失败，请稍后再试");
        }
    }

    @Override
    protected void onCodeError(StringResponse response) {
        if (getMainObject()!=null){
            getMainObject().onGetContributedTopicError(response.desc);
        }
    }

    @Override
    protected Class<StringResponse> getClazz() {
       return StringResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/contribution/submission";
    }

}
