/*
 * Callbacks for an article menu, one by item position, one by view.
 */
package com.calmevel.zilihj.component.light.commen;

import android.view.View;

public interface OnArticleMenuClick {
    void onArticleMenuItemClick(int position);

    void onArticleMenuItemClickSelf(View view);
}
