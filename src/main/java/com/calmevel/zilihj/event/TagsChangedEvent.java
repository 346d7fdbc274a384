/*
 * Event carrying the Article whose tags were changed.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.Article;

public class TagsChangedEvent {
    public Article article;

    public TagsChangedEvent(Article article) {
        this.article = article;
    }
}
