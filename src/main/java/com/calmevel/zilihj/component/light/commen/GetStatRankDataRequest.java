/*
 * Requests ranking statistics for one type value and reports to a GetStatRankDataListener. Success
 * passes the parsed response through unchanged. A network failure is reported with a fixed message
 * instead of the original text, while a server error code reports the response's desc.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.StatRankDataResponse;

public class GetStatRankDataRequest extends BaseRequest<GetStatRankDataListener, StatRankDataResponse>{

    public GetStatRankDataRequest(GetStatRankDataListener mainObject, String type) {
        super(mainObject);
        putParam("type", type);
    }

    @Override
    protected void onSuccess(StatRankDataResponse response) {
        getMainObject().onGetStatRankSuccess(response);
    }

    @Override
    protected void onError(String failureMessage) {
        getMainObject().onGetStatRankError("数据获取失败，请稍后再试。");
    }

    @Override
    protected void onCodeError(StatRankDataResponse response) {
        getMainObject().onGetStatRankError(response.desc);
    }

    @Override
    protected Class<StatRankDataResponse> getClazz() {
        return StatRankDataResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/statistics/countRankByType";
    }
}
