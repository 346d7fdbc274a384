/*
 * Checks a set of runtime permissions against the app's current grants.
 */
package com.calmevel.zilihj.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so an instance does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 缺少其中任一权限时为 true
     */
    public boolean lacksPermissions(String... permissions) {
        // Returns at the first denied permission; an empty list gives false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
