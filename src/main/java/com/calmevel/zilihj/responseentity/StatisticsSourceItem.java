/*
 * Per-article counts: a total plus weixin, app, weibo and other; nothing here checks that the
 * parts add up to total.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class StatisticsSourceItem implements Serializable {

    public String title;
    public String articleId;
    public int total;
    public int weixin;
    public int app;
    public int weibo;
    public int other;

}
