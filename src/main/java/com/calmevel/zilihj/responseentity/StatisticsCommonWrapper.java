/*
 * Pairs a beginTime and endTime string range with one StatisticsData set of counts.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class StatisticsCommonWrapper implements Serializable {

    public String beginTime;
    public String endTime;
    public StatisticsData statistic;

}
