/*
 * PayDialog calls onPayClick with the chosen payment and calls resetPopStatus when it is
 * dismissed.
 */
package com.calmevel.zilihj.component.light.commen;

public interface OnPayClickListener {

    void onPayClick(int payType,boolean isChangePayNumber,int amount);

    void resetPopStatus();
}
