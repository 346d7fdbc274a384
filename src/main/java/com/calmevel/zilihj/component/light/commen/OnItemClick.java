/*
 * Click callback for a list item, giving its position and the clicked view.
 */
package com.calmevel.zilihj.component.light.commen;

import android.view.View;

public interface OnItemClick {

    void onItemClick(int pos, View view);
}
