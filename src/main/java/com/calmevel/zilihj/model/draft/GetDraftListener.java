/*
 * Receives the loaded local drafts, or null when loading failed.
 */
package com.calmevel.zilihj.model.draft;

import com.calmevel.zilihj.database.Article;

import java.util.List;

public interface GetDraftListener {
    void onGetDraftSuccess(List<Article> data);
}
