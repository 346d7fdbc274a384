/*
 * Response payload holding two strings, openId and unionId, with no checks or defaults.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class GetWithDrawCodeResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public String openId;
        public String unionId;
    }
}
