/*
 * Response payload of three strings named iframe, type and title, with no logic and null defaults.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class CheckMovieResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public String iframe;
        public String type;
        public String title;
    }

}
