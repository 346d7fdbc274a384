/*
 * One withdrawal record. The amount is an int; channel, account, order number, currency and status
 * are strings; the create and update times are longs.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class WithDrawInfo implements Serializable {

    public String pingId;
    public int amount;
    public String channel;
    public String transferAccount;
    public String orderno;
    public String currency;
    public long createTime;
    public long updateTime;
    public String userId;
    public String client_ip;
    public String status;
}
