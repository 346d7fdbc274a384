package com.calmevel.zilihj.component.light.homepage;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.responseentity.SimpleUser;

import java.util.ArrayList;

/**
 * One row of the subscriptions list: an article, the author row (users), the publication carousel
 * (publications) or the update prompt (isImportantUpdate), told apart by type.
 */
public class ItemMySubsWrapper {
    public int type;
    public Article article;
    public ArrayList<SimpleUser> users;
    public ArrayList<PublicationEntity> publications;
    public boolean isImportantUpdate;
}
