/*
 * Tag results split across two levels: the paging counters sit on the response itself, while the
 * rows sit inside data.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class SearchTagsResponse extends BaseResponse {
    public int totalPages;
    public int total;
    public int pageNumber;
    public int pageSize;
    public Content data;

    public static class Content {
        public ArrayList<SearchTag> rows;
    }
}
