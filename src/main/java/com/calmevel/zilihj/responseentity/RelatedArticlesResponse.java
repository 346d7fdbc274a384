/*
 * Pages related articles as lightweight Row objects rather than full Article records. Each Row has
 * an articleId, a cover, a title, a headImgUrl and customerId, two time strings, a detail link, a
 * description and a list of tag names.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class RelatedArticlesResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public ArrayList<Row> rows;
    }

    public static class Row {
        public String articleId;
        public String coverUrl;
        public String title;
        public String headImgUrl;
        public String customerId;
        public String publicTimeStr;
        public String firstPublicTimeStr;
        public String detailUrl;
        public String desc;
        public ArrayList<String> tagNames;
    }
}
