/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry
 * serves: the members the app calls.
 */
package com.alibaba.sdk.android.push;

/**
 * Gets the outcome of a push service call.
 */
public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
