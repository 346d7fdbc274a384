/*
 * Carries one page of Article rows with its paging counters. Both toString methods build a
 * readable dump for logs: Content lists every counter, then the rows through ArrayList.toString,
 * which calls each Article's own toString.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class ArticlesResponse extends BaseResponse {

    public Content data;

    @Override
    public String toString() {
        return "ArticlesResponse{" +
                "data=" + data +
                '}';
    }

    public static class Content {
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        /**
         * When rows is unset it stays null and prints as null, not as an empty list.
         */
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
