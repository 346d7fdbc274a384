/*
 * Response whose data is one Comment, null until it is set.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class ReplyCommentResponse extends BaseResponse {

    public Comment data;

}
