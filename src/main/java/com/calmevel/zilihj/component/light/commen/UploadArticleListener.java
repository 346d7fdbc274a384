/*
 * Callback for article uploads, reporting the article and whether it was an update.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.database.Article;

public interface UploadArticleListener {

    void onSuccess(Article article, boolean isUpdate);

    void onError(String text);

}
