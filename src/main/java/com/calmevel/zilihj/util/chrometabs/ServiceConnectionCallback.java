/*
 * Receives the Custom Tabs client when the service connects, and a notice when it disconnects.
 */
package com.calmevel.zilihj.util.chrometabs;

import android.support.customtabs.CustomTabsClient;

/**
 * Custom Tabs 服务连接状态回调
 */
public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
