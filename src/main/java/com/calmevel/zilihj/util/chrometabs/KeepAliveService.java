/*
 * A bindable service that does no work; every bind returns the same shared Binder, and being bound
 * is its whole purpose.
 */
package com.calmevel.zilihj.util.chrometabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 打开 Custom Tab 期间浏览器绑定此服务，让本应用进程保持存活
 */
public class KeepAliveService extends Service {
    private static final Binder sBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }
}
