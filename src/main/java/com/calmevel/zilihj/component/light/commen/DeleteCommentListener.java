/*
 * Receives the list position of the removed comment, or error text.
 */
package com.calmevel.zilihj.component.light.commen;

public interface DeleteCommentListener {

    void onDeleteSuccess(int pos);

    void onDeleteError(String str);
}
