/*
 * Response whose data is one StatisticsCommonWrapper of a range and its counts.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class StatisticsResponse extends BaseResponse {

    public StatisticsCommonWrapper data;

}
