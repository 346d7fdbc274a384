/*
 * Holds the push payload fields that Gson fills from JSON in PushService and AliPushReceiver.
 */
package com.calmevel.zilihj.push;

/**
 * 通知实体
 */

public class PushEntity {
    public String title;
    public String alert;
    /**
     * This is the URL that getType and getId route on.
     */
    public String content ;
    public boolean silent;
}
