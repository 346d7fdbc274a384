/*
 * Callback for a menu that closes its popup and reports a clicked type.
 */
package com.calmevel.zilihj.model.editor.component;

public interface OnMenuClick {
    void dismissPop();
    void onClick(int type);
}
