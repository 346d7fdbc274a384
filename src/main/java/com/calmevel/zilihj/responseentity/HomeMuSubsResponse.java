/*
 * Bundles several lists in one payload: a num count, a PublicationEntity list, and two separately
 * paged sections, one of SimpleUser rows and one of Article rows. The two wrapper classes share
 * the same four paging counters but differ in row type.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class HomeMuSubsResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int num;
        public ArrayList<PublicationEntity> publication;
        public UserWrapper author;
        public ArticleWrapper article;
    }

    public static class ArticleWrapper {
        public int total;
        public int pageSize;
        public int pageNum;
        public int totalPage;
        public ArrayList<Article> rows;
    }

    public static class UserWrapper {

        public int total;
        public int pageSize;
        public int pageNum;
        public int totalPage;
        public ArrayList<SimpleUser> rows;
    }


}
