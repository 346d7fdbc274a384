/*
 * Event carrying only the id string of a deleted article.
 */
package com.calmevel.zilihj.event;

public class DeleteArticleEvent {
    public String articleId;

    public DeleteArticleEvent(String articleId) {
        this.articleId = articleId;
    }
}
