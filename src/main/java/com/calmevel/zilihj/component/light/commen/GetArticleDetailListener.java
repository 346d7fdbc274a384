/*
 * Receives a fetched ArticleDetailResponse on success, or the error text on failure.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.responseentity.ArticleDetailResponse;

public interface GetArticleDetailListener {

    void onGetArticleSuccess(ArticleDetailResponse detailResponse);

    void onGetArticleError(String s);
}
