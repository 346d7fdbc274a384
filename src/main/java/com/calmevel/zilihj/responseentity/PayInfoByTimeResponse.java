/*
 * One flat page of PayInfo rows with paging counters, unlike PayInfoByArticleResponse, which
 * groups them per Item.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class PayInfoByTimeResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public ArrayList<PayInfo> rows;
    }
}
