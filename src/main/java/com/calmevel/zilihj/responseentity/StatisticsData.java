/*
 * Four int counters named in upper case, each 0 when not set.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class StatisticsData implements Serializable {

    public int ARTICLECOUNT;
    public int ARTICLEREADCOUNT;
    public int LIKEARTICLECOUNT;
    public int COMMENTCOUNT;

}
