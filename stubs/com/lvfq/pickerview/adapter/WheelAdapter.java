/*
 * Stand-in for the lvfq PickerView library (com.lvfq.pickerview), which no registry serves: the
 * members the app calls.
 */
package com.lvfq.pickerview.adapter;

/**
 * The items a {@link com.lvfq.pickerview.lib.WheelView} shows.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
