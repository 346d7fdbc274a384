/*
 * A Serializable user summary with profile strings, int counters and flags, a tag list and a
 * boolean black. Java serialization also needs SimpleTag to be Serializable whenever allTags holds
 * entries.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.component.light.commen.SimpleTag;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleUser implements Serializable {

    public String customerId;
    public String nickname;
    public String headImgUrl;
    public int favoriteCounts;
    public int favoriteUserCount;
    public String weChat;
    public String province;
    public String city;
    public int sex;
    public int isFavorite;
    public int isNew;
    public ArrayList<SimpleTag> allTags;
    /**
     * This is a separate field from favoriteUserCount, so setting one leaves the other unchanged.
     */
    public int favoriteUserCounts;
    public int isInside;// 判断是不是小编
    public String sign;
    public boolean black;

}
