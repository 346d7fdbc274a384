/*
 * Pages comments: Content carries contentUid, the paging counters and the Comment list, which sits
 * under a second field that is also named data.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class CommentResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public String contentUid;
        public int totalPages;
        public int total;
        public int pageNumber;
        public int pageSize;
        public ArrayList<Comment> data;
    }
}
