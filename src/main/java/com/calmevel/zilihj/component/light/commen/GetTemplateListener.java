/*
 * Two success/error pairs: GetTemplateRequest calls the first and GetExchangedTemplateRequest the
 * second, so one implementer can tell both results apart.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.responseentity.TemplateResponse;

/**
 * 获取自己的模板列表
 */

public interface GetTemplateListener {

    //获取可用的模板列表
    public void onGetTemplateSuccess(TemplateResponse templateResponse);
    public void onGetTemplateError(String failMsg);

    //获取兑换的模板列表
    public void onGetExChangedTemplateSuccess(TemplateResponse templateResponse);
    public void onGetExchagnedTemplateError(String failMsg);
}
