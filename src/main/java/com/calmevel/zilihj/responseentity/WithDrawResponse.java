/*
 * Reply to a withdrawal step. It carries openId and unionId directly on the response rather than
 * under data.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class WithDrawResponse extends BaseResponse {

    public String openId;
    public String unionId;

}
