/*
 * Receives the merged draft list after a sync, or an error.
 */
package com.calmevel.zilihj.model.draft;

import com.calmevel.zilihj.database.Article;

import java.util.List;

public interface SyncListener {
    void onSuccess(List<Article> articles);

    void onError(String msg);
}
