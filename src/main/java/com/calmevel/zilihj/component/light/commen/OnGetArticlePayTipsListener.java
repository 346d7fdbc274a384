/*
 * Receives the outcome of an article pay-tips request: the response on success, or an error text
 * otherwise.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.responseentity.ArticlePayTipsResponse;

public interface OnGetArticlePayTipsListener {

    void onGetArticlePayTipsSuccess(ArticlePayTipsResponse response);

    void onGetArticlePayTipsError(String error);
}
