/*
 * Reads a user-centre reply whose data holds two parts: a paged article list and a publications
 * object. toString is overridden on the outer type and on Content, so printing the response shows
 * the paging counters and the rows.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class UserCenterArticlesResponse extends BaseResponse {

    public Container data;


    @Override
    public String toString() {
        return "ArticlesResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * Container has no toString of its own. The outer string therefore shows it in Object's
     * default class-and-hash form, not its fields.
     */
    public static class Container {
        public Content article;
        public Publications publication;

    }

    /**
     * The rows print through ArrayList's toString, which calls each Article's toString in turn.
     */
    public static class Content {
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public ArrayList<Article> rows;

        @Override
        public String toString() {
            return "Content{" +
                    "total=" + total +
                    ", pageNum=" + pageNum +
                    ", pageSize=" + pageSize +
                    ", totalPage=" + totalPage +
                    ", rows=" + rows +
                    '}';
        }

    }
}
