/*
 * One page of SimpleUser rows under data, with the total, page number, page size and page count.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class OtherUsersResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int pageNum;
        public int pageSize;
        public int totalPage;
        public int total;
        public ArrayList<SimpleUser> rows;
    }

}
