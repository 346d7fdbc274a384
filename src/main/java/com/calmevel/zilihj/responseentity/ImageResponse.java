/*
 * Pages images: Content holds the paging counters and rows of Image, each made of just a picId and
 * a url string.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class ImageResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public int total;
        public ArrayList<Image> rows;
    }

    public static class Image {
        public String picId;
        public String url;
    }
}
