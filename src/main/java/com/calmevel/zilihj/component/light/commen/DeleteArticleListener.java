/*
 * Receives the deleted article's id on success, or error text.
 */
package com.calmevel.zilihj.component.light.commen;

public interface DeleteArticleListener {

    void onArticleDeleteSuccess(String id);

    void onArticleDeleteError(String desc);
}
