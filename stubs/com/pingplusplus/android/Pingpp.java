/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry serves. No
 * payment can be made here: every payment comes back unpaid (see PaymentActivity).
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    /**
     * The request code of the payment screen; its result comes back to the activity's
     * onActivityResult with the extras "pay_result", "error_msg" and "extra_msg".
     */
    public static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Opens the payment screen for a charge (the JSON the server made for it).
     */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
