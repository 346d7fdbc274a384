/*
 * Shows a single shared top-of-screen toast with an icon for warning, success or error messages.
 * The toast is created lazily from the application context and then reused, so each call swaps its
 * icon and text before showing it again. Null or empty messages are ignored.
 */
package com.calmevel.zilihj.util;

import android.text.TextUtils;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;

/**
 * 自定义toast
 */
public class ToastUtils {
    /**
     * Shared by all show methods; a new message reuses this instance rather than creating another
     * toast.
     */
    private static TopToastWithImage toast;


    /**
     * Short messages get the warning icon.
     */
    public static void showShort(String msg) {
        showWarning(msg);
    }

    public static void showWarning(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast == null) init();

        toast.setImageRes(R.drawable.svg_icon_warning);
        toast.setToastText(msg);
        toast.show();
    }

    public static void showSuccess(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast == null) {
            init();
        }
        toast.setImageRes(R.drawable.svg_icon_correct_right);
        toast.setToastText(msg);
        toast.show();
    }

    public static void showError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast == null) {
            init();
        }
        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
        toast.setToastText(msg);
        toast.show();
    }


    private static void init() {
        if (toast == null) {
            synchronized (ToastUtils.class) {
                if (toast == null) {
                    toast = new TopToastWithImage(BaseApplication.getInstance());
                }
            }
        }
    }


}
