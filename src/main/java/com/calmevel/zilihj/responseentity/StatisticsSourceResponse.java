/*
 * Response whose data is a list of StatisticsSourceItem breakdowns, null until set.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class StatisticsSourceResponse extends BaseResponse {

    public ArrayList<StatisticsSourceItem> data;

}
