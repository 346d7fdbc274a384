/*
 * Has no screen of its own. It checks the permissions passed in the intent, asks for them only
 * when one is missing, and reports through the result code whether every one was granted.
 */
package com.calmevel.zilihj.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.calmevel.zilihj.util.PermissionsChecker;

/**
 * 请求权限，没有界面：全部授权时返回 RESULT_OK，否则 RESULT_CANCELED
 */
public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Only one request is ever made, so a fixed code is enough.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // When nothing is missing, the screen ends at once with RESULT_OK and no system dialog
        // appears.
        if (!new PermissionsChecker(this).lacksPermissions(permissions)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The answer comes back in onRequestPermissionsResult, which ends the screen.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform gives when the request is interrupted, counts
        // as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Any one denial makes the whole result denied.
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
