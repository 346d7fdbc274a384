/*
 * Declares three callbacks: onDismiss, onPayClick with the clicked View, and onToastShow.
 */
package com.calmevel.zilihj.model;

import android.view.View;

public interface OnUserInfoDismisseListener {
    void onDismiss();

    void onPayClick(View v);

    void onToastShow();
}
