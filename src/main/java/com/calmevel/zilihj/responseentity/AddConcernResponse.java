/*
 * Response payload holding an int isFavorite state and a desc string.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class AddConcernResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int isFavorite;
        public String desc;
    }

}
