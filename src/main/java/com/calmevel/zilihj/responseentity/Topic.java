package com.calmevel.zilihj.responseentity;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable {

    /**
     * beginTime : 1473315600000
     * endTime : 1473914400000
     * title : 人民以假乱真
     * desc : 出来打酱油
     * thumbnail :
     * detailUrl :
     * shareUrl :
     * weiboShareUrl :
     * sinaTitle : hehe
     * linkCopy : aaaa
     * coverUrl : aaa
     * isAllowUser : 1
     * userInfo :
     * topicId : 1
     * topicType : 0
     * topfile : 1
     * contentCount : 2
     */

    public long beginTime;
    /**
     * beginTime and endTime are epoch milliseconds. The sample runs from 1473315600000 to
     * 1473914400000, a span of 598800000 ms, just under seven days.
     */
    public long endTime;
    public String title;
    public String desc;
    public String thumbnail;
    public String detailUrl;
    public String shareUrl;
    public String weiboShareUrl;
    public String sinaTitle;
    public String linkCopy;
    public String coverUrl;
    /**
     * An int flag here, while TopicDetailResponse carries allowUser as a boolean.
     */
    public int isAllowUser;
    /**
     * topicId, topicType and topfile are strings, though the sample values are numbers.
     */
    public String topicId;
    public String topicType;
    public String topfile;
    public int contentCount;
    public ArrayList<SimpUser> userInfo;

    public static class SimpUser {
        /**
         * customerId : 12345
         * nickname :
         * headImgUrl :
         * detailUrl :
         */

        public String customerId;
        public String nickname;
        public String headImgUrl;
        public String detailUrl;
    }

}
