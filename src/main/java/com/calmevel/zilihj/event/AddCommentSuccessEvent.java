/*
 * Event carrying the Article after a comment is added to it.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.Article;

public class AddCommentSuccessEvent {
   public Article article;

    public AddCommentSuccessEvent(Article article) {
        this.article = article;
    }
}
