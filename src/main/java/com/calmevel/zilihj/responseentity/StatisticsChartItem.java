/*
 * One chart point: a date kept as text and an int count.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class StatisticsChartItem implements Serializable {

    public String date;
    public int count;

}
