/*
 * Reads a reply whose data is a bare list of Topic entries, with no paging fields.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class TopicsResponse extends BaseResponse{

    public ArrayList<Topic> data;

}
