/*
 * Stand-in for the lvfq PickerView library (com.lvfq.pickerview), which no registry serves: the
 * members the app calls.
 */
package com.lvfq.pickerview.listener;

/**
 * Told the index of the item a {@link com.lvfq.pickerview.lib.WheelView} comes to rest on.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
