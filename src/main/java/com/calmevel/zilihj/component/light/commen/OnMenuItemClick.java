/*
 * Click callback for a menu item, giving the clicked view and its position.
 */
package com.calmevel.zilihj.component.light.commen;

import android.view.View;

public interface OnMenuItemClick {

    void onMenuItemClick(View view, int pos);
}
