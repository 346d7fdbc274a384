/*
 * Event carrying the Article whose favorite state changed, in a public field.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.Article;

public class FavoriteChangeEvent {

   public Article article;

    public FavoriteChangeEvent(Article article) {
        this.article = article;
    }
}
