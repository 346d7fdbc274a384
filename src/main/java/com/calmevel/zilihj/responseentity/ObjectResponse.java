/*
 * Response whose data is typed Object, so callers must check its type and cast it themselves.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class ObjectResponse extends BaseResponse {
    public Object data;
}
