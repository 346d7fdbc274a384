/*
 * Response payload of a favoriteCount, an int isFavorite state and a desc string; any int left
 * unset stays 0.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class AddFavoriteResponse extends BaseResponse {

    public Content data;

    public static class Content {
        public int favoriteCount;
        public String desc;
        public int isFavorite;
    }

}
