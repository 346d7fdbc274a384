/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry serves. It
 * has no payment channel (WeChat Pay, Alipay) to pay through, so it ends at once with the
 * outcome "cancel": nothing is paid. It needs its <activity> entry in the app's manifest.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        result.putExtra("error_msg", "user_cancelled");
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
