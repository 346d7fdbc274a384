package com.calmevel.zilihj.component.light.homepage;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.responseentity.Banner;
import com.calmevel.zilihj.responseentity.PublicationEntity;

import java.util.ArrayList;

/**
 * One row of the editor's-picks list. type 244 carries banner, 243 a date title (title), 245 the
 * publication strip (entities), and any other type an article. articleTag is the date the row
 * belongs to.
 */
public class ItemEditOfferWrapper {
    public int type;
    public Banner banner;
    public ArrayList<PublicationEntity> entities;
    public String title;
    public String articleTag;
    public Article article;
}
