package com.calmevel.zilihj.component.light.publication;

import com.calmevel.zilihj.database.Article;

/**
 * One row of the publication detail list: 240 is the header, 241 the empty placeholder and the
 * default 0 an article.
 */
public class PublicationDetailWrapper {
    public int type;
    public Article article;
}
