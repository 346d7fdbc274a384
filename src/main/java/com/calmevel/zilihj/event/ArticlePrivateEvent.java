/*
 * Event pairing an article id with a flag saying whether that article is private.
 */
package com.calmevel.zilihj.event;

public class ArticlePrivateEvent {
    public String articleId;
    public boolean isPrivate;

    public ArticlePrivateEvent(String articleId, boolean isPrivate) {
        this.articleId = articleId;
        this.isPrivate = isPrivate;
    }
}
