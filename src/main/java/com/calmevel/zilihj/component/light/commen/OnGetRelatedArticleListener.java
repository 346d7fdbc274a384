/*
 * Receives the outcome of a related-articles request: the response on success, or an error text
 * otherwise.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.responseentity.RelatedArticlesResponse;

public interface OnGetRelatedArticleListener {

    void onGetRelatedArticleSuccess(RelatedArticlesResponse response);

    void onGetRelatedArticleError(String error);
}
