/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), which no registry
 * serves. There is no push channel here: registering succeeds with a device id made on this
 * device, and pushes reach the app only as the broadcasts MessageReceiver reads.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        service = new PushService();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class PushService implements CloudPushService {
        private final String deviceId = UUID.randomUUID().toString().replace("-", "");
        private int notificationSmallIcon;

        @Override
        public void register(Context context, final CommonCallback callback) {
            // The answer comes later on the main thread, as from the push server.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceId);
                }
            });
        }

        @Override
        public void setNotificationSmallIcon(int iconId) {
            notificationSmallIcon = iconId;
        }
    }
}
