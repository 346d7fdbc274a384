/*
 * Shows, hides and toggles the soft keyboard through the system InputMethodManager. Hiding needs
 * the window token of the currently focused view, so both hide methods do nothing when no view has
 * focus. The View variant searches for focus from the view's root, which lets callers without an
 * Activity hide the keyboard.
 */
package com.calmevel.zilihj.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calmevel.zilihj.base.BaseApplication;

public class KeyBoardUtil {


    public static void hideSoft(Activity activity){
        if(activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus()!=null && activity.getCurrentFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow( activity.getCurrentFocus().getWindowToken() , 0);
        }
    }

    public static void hideSoft(View view){
        if(view == null) return;
        InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && view.getRootView()!=null && view.getRootView().findFocus()!=null && view.getRootView().findFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow( view.getRootView().findFocus().getWindowToken() , 0);
        }
    }

    public static void toggleSoftInput(){
        InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    /**
     * editText must be non-null. SHOW_FORCED keeps the keyboard open until it is explicitly
     * hidden, and the text is logged only while LOG_DEBUG is on.
     */
    public static void showSoft(EditText editText){
        InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        LogUtil.e("showSoft:" + "text=" + editText.getText().toString());
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
}
