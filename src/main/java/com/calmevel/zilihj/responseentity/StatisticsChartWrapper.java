/*
 * A time range as beginTime and endTime strings, with the StatisticsChartItem points inside it.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;
import java.util.ArrayList;

public class StatisticsChartWrapper implements Serializable {
    public String beginTime;
    public String endTime;
    public ArrayList<StatisticsChartItem> data;
}
