/*
 * Groups three parts in one payload: a Banner, a list of PublicationEntity, and a page of Article
 * rows whose counters sit in ArticleContent.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class HomeEditorOfferResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public Banner banner;
        public ArrayList<PublicationEntity> publications;
        /**
         * Page object for the article list; its rows stay null when absent.
         */
        public ArticleContent articleListPageList;
    }

    public static class ArticleContent {
        public int total;
        public int pageSize;
        public int pageNum;
        public int totalPage;
        public ArrayList<Article> rows;
    }
}
