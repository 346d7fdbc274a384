/*
 * Callbacks through which GetDBArticleDetailRequest delivers a loaded article or an error message.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.Article;

public interface GetDBArticleDetailListener {
    void onGetDBArticleDetailSuccess(Article article);
    void onGetDBArticleDetailError(String msg);
}
