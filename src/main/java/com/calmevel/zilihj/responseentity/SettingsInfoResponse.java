/*
 * Settings payload of three int push switches, isPush, isOperatePush and isDynamicPush, each 0
 * when unset.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class SettingsInfoResponse extends BaseResponse {
    public Content data;

    public static class Content {
        public int isPush;
        public int isOperatePush;
        public int isDynamicPush;
    }
}
