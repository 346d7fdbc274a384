/*
 * Callbacks for delete, click and long click on a draft row.
 */
package com.calmevel.zilihj.model.draft;

import android.view.View;

public interface OnDraftItemClickListener {
    void onDeleteClick(View v);

    void onItemClick(View v);

    void onItemLongClick(View v);
}
