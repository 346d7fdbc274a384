/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry
 * serves: the members the app calls.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * The push service, from {@link com.alibaba.sdk.android.push.noonesdk.PushServiceFactory}.
 */
public interface CloudPushService {

    /**
     * Registers this device for pushes; the callback gets the device id.
     */
    void register(Context context, CommonCallback callback);

    /**
     * The small icon of the notifications the service shows.
     */
    void setNotificationSmallIcon(int iconId);
}
