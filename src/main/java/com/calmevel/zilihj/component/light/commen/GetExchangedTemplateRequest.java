/*
 * Fetches a template list from the safety-template path and reports through the exchange pair of
 * GetTemplateListener methods. It sends no parameters. It shares the listener type with
 * GetTemplateRequest, so one listener can serve both requests and tell the results apart by which
 * method is called.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.TemplateResponse;

/**
 * 获取兑换的模板
 */

public class GetExchangedTemplateRequest extends BaseRequest<GetTemplateListener, TemplateResponse>{

    public GetExchangedTemplateRequest(GetTemplateListener mainObject) {
        super(mainObject);
    }


    @Override
    protected void onSuccess(TemplateResponse response) {
        getMainObject().onGetExChangedTemplateSuccess(response);
    }

    @Override
    protected void onError(String failureMessage) {
        getMainObject().onGetExchagnedTemplateError(failureMessage);
    }

    @Override
    protected void onCodeError(TemplateResponse response) {
        getMainObject().onGetExchagnedTemplateError(response.desc);
    }

    @Override
    protected Class<TemplateResponse> getClazz() {
        return TemplateResponse.class;
    }

    @Override
    public String getUrl() {
        return "/zi/template/get_safety_template";
    }
}
