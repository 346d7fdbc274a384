/*
 * Parameterless request to the contribution list path that returns topics to a
 * GetTopicListListener. onSuccess passes the response's topic list, and onCodeError passes the
 * response's desc. onError replaces the failure message with a fixed text for the user. Each
 * callback is skipped when getMainObject() returns null.
 */
package com.calmevel.zilihj.model;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.TopicsResponse;

public class GetTopicListRequest extends BaseRequest<GetTopicListListener,TopicsResponse>{
    public GetTopicListRequest(GetTopicListListener mainObject) {
        super(mainObject);
    }

    @Override
    protected void onSuccess(TopicsResponse response) {
        if (getMainObject()!=null){
            getMainObject().onGetTopicSuccess(response.data);
        }
    }

    @Override
    protected void onError(String msg) {
        if (getMainObject()!=null){
            getMainObject().onGetTopicError("数据获取失败，请稍后再试");
        }
    }

    @Override
    protected void onCodeError(TopicsResponse response) {
        if (getMainObject()!=null){
            getMainObject().onGetTopicError(response.desc);
        }
    }

    @Override
    protected Class<TopicsResponse> getClazz() {
        return TopicsResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/contribution/list";
    }
}
