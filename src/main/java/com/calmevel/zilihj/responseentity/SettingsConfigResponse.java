/*
 * Config payload of a forceDes string, a boolean isUpdate and an int openPrivateTemplate flag that
 * defaults to 0.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class SettingsConfigResponse extends BaseResponse {
    public Content data;

    public static class Content {
        public String forceDes;
        public boolean isUpdate;
        public int openPrivateTemplate;
    }
}
