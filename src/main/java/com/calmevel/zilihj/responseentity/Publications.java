/*
 * One page of PublicationEntity rows; because it extends BaseResponse, it carries whatever
 * BaseResponse declares besides these counters.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

/**
 * "totalPage":1,
 * "total":4,
 * "pageNum":1,
 * "pageSize":10,
 * "rows" :[
 */
public class Publications extends BaseResponse {
    public int totalPage;
    public int total;
    public int pageNum;
    public int pageSize;
    public ArrayList<PublicationEntity> rows;
}
