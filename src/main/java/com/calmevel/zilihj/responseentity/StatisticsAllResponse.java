/*
 * Response whose data is a list of StatisticsCommonWrapper, each with its own time range.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class StatisticsAllResponse extends BaseResponse {

    public ArrayList<StatisticsCommonWrapper> data;

}
