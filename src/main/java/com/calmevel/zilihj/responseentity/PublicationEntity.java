/*
 * A Serializable publication record holding text, URLs, counts, int status flags and paging
 * inputs. Its four times are longs, and firstPublicTimeStr is separate text.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class PublicationEntity implements Serializable {
    public long createTime;
    public long updateTime;
    public String title;
    public String desc;
    public String keywords;
    public String coverUrl;
    public String detailUrl;
    public long firstPublicTime;
    public String firstPublicTimeStr;
    public long publicTime;
    public int articleCount;    //作者版专栏发文数量
    public int orderCount;
    public int status;
    public int disable;
    public int delTag;
    public String nickname;     //博主昵称
    public String headImgUrl;   //头像
    /**
     * isPay, isTake, status, disable and delTag are ints, not booleans, so 0 is the value whenever
     * they are unset.
     */
    public int isPay;
    public String linkCopy;     //文章在微信端的分享文案
    public String sinaTitle;
    public String illustration;
    public String weiboShareUrl;
    public String shareUrl;     //专栏微信分享链接
    public int isTake;
    public String publicationId;
    public String remark;//驳回状态显示的审核意见
    public int price;
    public String userId;
    /**
     * These sit beside the nested pageable, which keeps its own pageNumber, offset and pageSize.
     */
    public int pageNum;
    public int pageSize;
    public String orderType;    //专栏分类
    public PageInfo pageable;   //专栏筛选文章（分页）

    public static class PageInfo {
        public int pageNumber;
        public int offset;
        public int pageSize;
    }
}
