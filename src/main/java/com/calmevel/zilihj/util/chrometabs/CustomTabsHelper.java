/*
 * Picks the installed browser package to use for Custom Tabs. getPackageNameToUse finds apps that
 * view an http link, keeps those that also expose the Custom Tabs connection service, chooses one
 * and caches it in a static field, with hasSpecializedHandlerIntents guarding the default-browser
 * choice. addKeepAliveExtra separately attaches an intent that lets the browser bind
 * KeepAliveService.
 */
package com.calmevel.zilihj.util.chrometabs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支持 Custom Tabs 的浏览器
 */
public class CustomTabsHelper {
    private static final String STABLE_PACKAGE = "com.android.chrome";
    private static final String BETA_PACKAGE = "com.chrome.beta";
    private static final String DEV_PACKAGE = "com.chrome.dev";
    private static final String LOCAL_PACKAGE = "com.google.android.apps.chrome";
    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /**
     * Cached choice shared by all callers; a null result is not kept, so the lookup runs again on
     * the next call.
     */
    private static String sPackageNameToUse;

    private CustomTabsHelper() {
    }

    /**
     * 让浏览器在 Custom Tab 打开期间绑定 KeepAliveService
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        // The target is this app's own KeepAliveService, named by package and canonical class
        // name.
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getCanonicalName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }

    /**
     * 支持 Custom Tabs 的浏览器包名：只有一个时用它；默认浏览器支持且没有专门处理 http 链接的应用时用默认浏览器；
     * 否则依次取 Chrome 正式版、Beta、Dev、本地版。没有时为 null。
     */
    public static String getPackageNameToUse(Context context) {
        if (sPackageNameToUse != null) {
            return sPackageNameToUse;
        }
        PackageManager pm = context.getPackageManager();
        // The URL serves only as a generic web link for finding browsers that handle ACTION_VIEW
        // on http.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Each activity handling the link is probed for a service with the Custom Tabs connection
        // action in its own package; only packages where that resolves are kept.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // With no supporting browser the result stays null.
        if (packagesSupportingCustomTabs.isEmpty()) {
            sPackageNameToUse = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            sPackageNameToUse = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandlerIntents(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            // Example: Chrome stable and Beta both support Custom Tabs and Beta is the default; if
            // no app declares a specialized http filter Beta is chosen, otherwise the fixed order
            // below picks stable.
            sPackageNameToUse = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
            sPackageNameToUse = STABLE_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
            sPackageNameToUse = BETA_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
            sPackageNameToUse = DEV_PACKAGE;
        } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
            sPackageNameToUse = LOCAL_PACKAGE;
        }
        return sPackageNameToUse;
    }

    /**
     * 是否有应用专门处理这类链接（声明了具体的 host 或 path）
     */
    private static boolean hasSpecializedHandlerIntents(Context context, Intent intent) {
        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which the loop inspects.
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (handlers == null || handlers.size() == 0) {
            return false;
        }
        for (ResolveInfo resolveInfo : handlers) {
            IntentFilter filter = resolveInfo.filter;
            if (filter == null) continue;
            // A filter counts only when it declares at least one authority and at least one path;
            // handlers that claim just the http scheme are skipped.
            if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue;
            if (resolveInfo.activityInfo == null) continue;
            return true;
        }
        return false;
    }
}
