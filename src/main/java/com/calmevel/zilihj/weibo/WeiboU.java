/*
 * Gson target for the Weibo user-profile response: SerializedName maps the snake_case keys, counts
 * are kept as strings, and timestamp is set to the current time in milliseconds when an instance
 * is created.
 */
package com.calmevel.zilihj.weibo;

import com.google.gson.annotations.SerializedName;

/**
 * 微博用户信息
 */
public class WeiboU {
    public String gender;
    public String name;
    public String location;
    @SerializedName("statuses_count")
    public String statusesCount;
    @SerializedName("favourites_count")
    public String favouritesCount;
    @SerializedName("id")
    public String userID;
    @SerializedName("followers_count")
    public String followersCount;
    @SerializedName("friends_count")
    public String friendsCount;

    public String timestamp = String.valueOf(System.currentTimeMillis());
}
