/*
 * Callbacks reporting whether a server draft delete succeeded, with its list position.
 */
package com.calmevel.zilihj.model.draft;

import com.calmevel.zilihj.database.Article;

public interface DeleteDraftListener {
    void onArticleDeleteSuccess(Article article,int position);

    void onArticleDeleteError(Article article,int position);
}
