/*
 * Receives the result of setting an article's visibility, or error text.
 */
package com.calmevel.zilihj.component.light.commen;

public interface ArticlePrivateListener {

    void onArticlePrivateSuccess(String articleId, boolean isPrivate);

    void onArticlePrivateError(String desc);
}
