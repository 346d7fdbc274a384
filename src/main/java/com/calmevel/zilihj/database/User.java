/*
 * Mutable holder for a user's profile and login data; DBUtils queries it by customerId and keeps
 * the match as the current user. The sixteen constructor parameters cover the stored fields, while
 * isNew and isFavorite are set only by assignment or parsing.
 */
package com.calmevel.zilihj.database;

/**
 * The logged-in user as the USER table stores it; login answers and author lists parse straight
 * into it.
 */
public class User {

    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    public long id;
    /**
     * DBUtils.getUser compares this with the customerId in shared preferences and reloads the user
     * when they differ.
     */
    public String customerId;
    public String nickname;
    public String headImgUrl;
    public String phone;
    public String weChat;
    public String weibo;
    public String sign;
    public String province;
    public String city;
    public int sex;
    public String token;
    public String secretKey;
    public int isReal;
    public int favoriteCounts;
    public int isPublication;

    /*
     * Sent by the server, not stored in the table: isNew is 1 for a user who has just registered;
     * isFavorite is 1 when the viewer follows this user.
     */
    public int isNew;
    public int isFavorite;

    public User() {
    }

    /**
     * Takes the stored fields in declaration order; isNew and isFavorite are not parameters and
     * keep their default 0.
     */
    public User(long id, String customerId, String nickname, String headImgUrl, String phone, String weChat, String weibo, String sign, String province, String city, int sex, String token, String secretKey, int isReal, int favoriteCounts, int isPublication) {
        this.id = id;
        this.customerId = customerId;
        this.nickname = nickname;
        this.headImgUrl = headImgUrl;
        this.phone = phone;
        this.weChat = weChat;
        this.weibo = weibo;
        this.sign = sign;
        this.province = province;
        this.city = city;
        this.sex = sex;
        this.token = token;
        this.secretKey = secretKey;
        this.isReal = isReal;
        this.favoriteCounts = favoriteCounts;
        this.isPublication = isPublication;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * initUserInfo matches rows on this value and takes the first one, so two rows with the same
     * customerId yield whichever the query lists first.
     */
    public String getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return this.headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeChat() {
        return this.weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getWeibo() {
        return this.weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns the token as set; this class applies no encoding to token or secretKey.
     */
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getIsReal() {
        return this.isReal;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    /**
     * favoriteCounts is a plain int copied in and out; nothing here keeps it in step with
     * isFavorite.
     */
    public int getFavoriteCounts() {
        return this.favoriteCounts;
    }

    public void setFavoriteCounts(int favoriteCounts) {
        this.favoriteCounts = favoriteCounts;
    }

    /**
     * Last of the stored fields in constructor order; isNew and isFavorite have no getters or
     * setters and are read as public fields.
     */
    public int getIsPublication() {
        return this.isPublication;
    }

    public void setIsPublication(int isPublication) {
        this.isPublication = isPublication;
    }
}
