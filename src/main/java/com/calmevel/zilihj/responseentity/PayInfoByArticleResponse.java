/*
 * Pages payments grouped per article: each Item carries a title, a currency and its own PayInfo
 * list under userInfo, inside one page of Content.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class PayInfoByArticleResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public int total;
        public ArrayList<Item> rows;
    }

    public static class Item {
        public String title;
        public String currency;
        public ArrayList<PayInfo> userInfo;
    }

}
