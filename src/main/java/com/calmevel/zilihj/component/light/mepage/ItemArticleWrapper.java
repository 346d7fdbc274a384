/*
 * Bundles an article, a publication entity and an int type code into one holder with public
 * fields.
 */
package com.calmevel.zilihj.component.light.mepage;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.responseentity.PublicationEntity;

public class ItemArticleWrapper {
    public Article article;
    public PublicationEntity publication;
    public int type;
}
