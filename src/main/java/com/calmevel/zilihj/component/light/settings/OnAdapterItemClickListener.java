/*
 * Receives taps and long presses on an adapter item with its position.
 */
package com.calmevel.zilihj.component.light.settings;

import android.view.View;

public interface OnAdapterItemClickListener {
    void onAdapterItemClick(View view, int position);

    void onAdapterItemLongClick(View view, int position);
}
