/*
 * Response whose data is a single int, which defaults to 0 when unset.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class PublicationOrderResponse extends BaseResponse {
    public int data;        //订阅状态
}
