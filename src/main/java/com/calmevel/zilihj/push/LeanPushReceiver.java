/*
 * Listens for the com.calmevel.zilihj.PUSH broadcast and forwards its payload to PushService,
 * which batches the payloads and shows them as notifications.
 */
package com.calmevel.zilihj.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmevel.zilihj.util.LogUtil;

public class LeanPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("RECEIVE_PUSH_LeanPush");
        if ("com.calmevel.zilihj.PUSH".equals(intent.getAction()) ) {
            if (intent.getExtras() != null) {
                Intent service = new Intent(context, PushService.class);
                if (intent.getExtras() != null) {
                    // The string under com.avos.avoscloud.Data is passed on as the data extra, the
                    // key that PushService.onStartCommand reads.
                    String dictStr = intent.getExtras().getString("com.avos.avoscloud.Data");
                    service.putExtra("data", dictStr);
                }
                context.startService(service);
            }
        }
    }
}
