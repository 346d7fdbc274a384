/*
 * Receives either the payment credential string or an error message.
 */
package com.calmevel.zilihj.component.light.commen;

/**
 * 支付凭证
 */

public interface GetPayCodeListener {
    public void onGetPayCodeSuccess(String payCode);
    public void onGetPayCodeError(String errorMsg);
}
