package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class TopicDetailResponse extends BaseResponse{

    public Content data;

    /**
     * Detail of one topic. Its articles arrive as database Article entities in contents.
     */
    public static class Content {
        /**
         * memo : 管理
         * coverUrl : bbb
         * name : ddd
         * shareUrl :
         * sinaTitle : hehe
         * linkCopy : aaaa
         * detailUrl :
         * weiboShareUrl :
         * icon :
         * allowUser : false
         * topicType : 2
         * topfile : 1
         * imageRatio : 2:1
         * contents :
         */

        public String memo;
        public String coverUrl;
        public String name;
        public String shareUrl;
        public String sinaTitle;
        public String linkCopy;
        public String detailUrl;
        public String weiboShareUrl;
        public String icon;
        public boolean allowUser;  //是否允许投稿
        public String topicType;
        public String topfile;
        /**
         * Kept as raw text, e.g. "2:1". Splitting it into width and height is left to the caller.
         */
        public String imageRatio;
        public ArrayList<Article> contents;

    }

}
