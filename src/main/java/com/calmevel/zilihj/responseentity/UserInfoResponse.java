/*
 * Reads a user profile reply. data holds counts of pictures, articles, collections, publications
 * and favourites, plus share fields and a nested Personal block with the id, nickname, head image
 * url and signature.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

public class UserInfoResponse extends BaseResponse{
    /**
     * Used only as the type of Content.personal.
     */
    public static class Personal {
        public String customerId;
        public String nickname;
        public String headImgUrl;
        public String sign;
    }

    /**
     * pictureCount : 2
     * isFavorite : 0
     * personal :
     * articleCount : 5
     * collectionCount : 4
     * publicationCount : 6
     * sinaTitle : null
     * linkCopy : null
     * favoriteUserCount : 1
     * favoriteArticleCount : 1
     */
    public Content data;

    public static class Content {
        public int pictureCount;
        /**
         * An int flag rather than a boolean; the sample shows 0.
         */
        public int isFavorite;
        public Personal personal;
        public int articleCount;
        public int collectionCount;
        public int publicationCount;
        /**
         * Both sinaTitle and linkCopy are null in the sample, so expect null here.
         */
        public String sinaTitle;
        public String linkCopy;
        public int favoriteUserCount;
        public int favoriteArticleCount;
        public String weiboShareUrl;
        public String detailUrl;
        public String shareUrl;
        public String weixinTitle;
    }

}
