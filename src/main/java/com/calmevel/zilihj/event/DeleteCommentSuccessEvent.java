/*
 * Event carrying the Article whose comment was deleted, in a public field.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.Article;

public class DeleteCommentSuccessEvent {

    public Article article;

    public DeleteCommentSuccessEvent(Article article) {
        this.article = article;
    }
}
