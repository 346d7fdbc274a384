/*
 * A Serializable payment record mixing user fields, int amounts and prices, and article or
 * publication references. createTime and updateTime are longs, and createTimeStr is separate,
 * already formatted text.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class PayInfo implements Serializable {
    public String userId;
    public String headImgUrl;
    public String nickname;
    public String desc;
    public String title;
    public String publicationId;
    public int payMoney;
    public String currency;
    public int price;
    public long updateTime;
    public long createTime;
    public String createTimeStr;
    public int manType;
    public String articleId;
    public int amount;
    public String coverUrl;
    public String articleUrl;
}
