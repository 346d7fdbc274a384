/*
 * A comment record of twelve string fields, Serializable so it can be stored or passed whole;
 * loves is kept as text, not as a number.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String uid;
    public String uidHeadImgUrl;
    public String uidName;
    public String toUid;
    public String toUidHeadImgUrl;
    public String toUidName;
    public String createTime;
    public String device;
    public String content;
    public String loves;
    public String commentId;
}
