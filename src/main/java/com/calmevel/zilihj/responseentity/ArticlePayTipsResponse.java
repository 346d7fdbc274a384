/*
 * Nests a payment summary under the response: totalMoney sits beside one page of PayInfo rows,
 * with the total, page number, page size and page count.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class ArticlePayTipsResponse extends BaseResponse {

    public ArticlePayInfo data;

    public static class ArticlePayInfo {
        public int totalMoney;
        public ArticleTip article;
    }

    public static class ArticleTip {
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public ArrayList<PayInfo> rows;
    }
}
