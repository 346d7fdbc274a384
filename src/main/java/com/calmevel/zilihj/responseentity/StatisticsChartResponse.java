/*
 * Response whose data is one StatisticsChartWrapper, holding a range and its points.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class StatisticsChartResponse extends BaseResponse {

    public StatisticsChartWrapper data;

}
