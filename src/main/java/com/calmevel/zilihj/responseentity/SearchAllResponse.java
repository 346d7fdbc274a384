/*
 * Gathers results of four kinds in one payload: Article, SearchTag, User and PublicationEntity
 * lists, each unpaged and null when unset.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class SearchAllResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public ArrayList<Article> articles;
        public ArrayList<SearchTag> tags;
        public ArrayList<User> authors;
        public ArrayList<PublicationEntity> publications;
    }
}
