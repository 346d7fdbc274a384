/*
 * Adapts the Custom Tabs service binding to a ServiceConnectionCallback: connect and disconnect
 * events are forwarded to the callback, which is held only weakly, so nothing is delivered once it
 * has been collected.
 */
package com.calmevel.zilihj.util.chrometabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * 把 Custom Tabs 服务的连接和断开转给回调；回调只被弱引用，不拖住页面
 */
public class ChromeServiceConnection extends CustomTabsServiceConnection {
    private WeakReference<ServiceConnectionCallback> callbackRef;

    public ChromeServiceConnection(ServiceConnectionCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // get() returns null after the callback is collected; both handlers then drop the event
        // without error.
        ServiceConnectionCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}
