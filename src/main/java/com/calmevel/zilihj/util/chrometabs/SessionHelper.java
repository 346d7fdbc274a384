/*
 * Keeps the latest Custom Tabs session in a static weak reference; each call replaces the previous
 * reference.
 */
package com.calmevel.zilihj.util.chrometabs;

import android.support.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

/**
 * 记住当前的 Custom Tabs 会话（弱引用）
 */
public class SessionHelper {
    private static WeakReference<CustomTabsSession> sCurrentSession;

    public static void setCurrentSession(CustomTabsSession session) {
        sCurrentSession = new WeakReference<>(session);
    }
}
