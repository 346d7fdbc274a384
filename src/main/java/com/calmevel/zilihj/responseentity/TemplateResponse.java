/*
 * Reads a paged list of templates. Unlike the tag reply, the paging counters and the Template rows
 * all sit inside data.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class TemplateResponse extends BaseResponse{

    /**
     * total : 2
     * pageNum : 1
     * pageSize : 10
     * totalPage : 1
     */
    public Content data;

    public static class Content {
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public ArrayList<Template> rows;
    }
}
