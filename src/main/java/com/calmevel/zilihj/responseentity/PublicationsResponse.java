/*
 * Response nesting a Publications page, itself a BaseResponse, under data.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class PublicationsResponse extends BaseResponse {

    public Publications data;
}
