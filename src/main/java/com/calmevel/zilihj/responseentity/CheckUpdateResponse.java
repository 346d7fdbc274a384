/*
 * Update-check payload: currentVersion and minVersion kept as strings, plus an md5 string and a
 * downloadUrl; nothing here compares versions.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class CheckUpdateResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public String currentVersion;
        public String md5;
        public String downloadUrl;
        public String minVersion;
    }

}
