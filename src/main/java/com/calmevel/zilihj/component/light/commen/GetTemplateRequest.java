/*
 * Requests the current user's available templates and reports through the first
 * GetTemplateListener pair. The customer id is read from shared preferences when the request is
 * built, and device is always sent as android.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.TemplateResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

/**
 * 获取自己的可用模板列表
 */

public class GetTemplateRequest extends BaseRequest<GetTemplateListener,TemplateResponse>{

    public GetTemplateRequest(GetTemplateListener mainObject) {
        super(mainObject);
        putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId",""));
        putParam("device", "android");
        // This is always page 0 with size 20, both sent as strings; no later page is ever
        // requested.
        putParam("pageNum", String.valueOf(0));
        putParam("pageSize", "20");
    }

    @Override
    protected void onSuccess(TemplateResponse response) {
        getMainObject().onGetTemplateSuccess(response);
    }

    @Override
    protected void onError(String failureMessage) {
        getMainObject().onGetTemplateError(failureMessage);
    }

    @Override
    protected void onCodeError(TemplateResponse response) {
        getMainObject().onGetTemplateError(response.desc);
    }

    @Override
    protected Class<TemplateResponse> getClazz() {
        return TemplateResponse.class;
    }

    @Override
    public String getUrl() {
        return "/zi/template/get";
    }
}
