/*
 * Parcelable holder for one notice; writeToParcel and the Parcel constructor must handle the
 * twenty fields in the same order and with matching read and write types, because a Parcel stores
 * values one after another with no names. The long constructor takes the fields in that same
 * order.
 */
package com.calmevel.zilihj.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice of the message page, as the server sends it and the DYNAMIC table caches it.
 */
public class Dynamic implements Parcelable {

    public String noticeId;
    public String operatorId;
    public String operatorName;
    public String operatorDesc;
    public String operatorHeadImgUrl;
    public String noticeTypes;
    public String topicCoverUrl;
    /**
     * Kept as a long, so it is written with writeLong and read with readLong; swapping either for
     * an int call would shift every later field.
     */
    public long operatorTime;
    public String articleTitle;
    public String articleCoverUrl;
    public String articleDetailUrl;
    /**
     * An int, not a boolean, so it parcels with writeInt like amount and manType.
     */
    public int isFavorite;
    public String articleId;
    public String startNoticeId;
    public int amount;
    public int manType;
    public String title;
    public String desc;
    public String coverUrl;
    public String publicationId;

    public Dynamic() {
    }

    /**
     * Sets every field; parameter order matches the field declarations and the parcel order, so
     * adding a field means changing all three places.
     */
    public Dynamic(String noticeId, String operatorId, String operatorName, String operatorDesc, String operatorHeadImgUrl, String noticeTypes, String topicCoverUrl, long operatorTime, String articleTitle, String articleCoverUrl, String articleDetailUrl, int isFavorite, String articleId, String startNoticeId, int amount, int manType, String title, String desc, String coverUrl, String publicationId) {
        this.noticeId = noticeId;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.operatorDesc = operatorDesc;
        this.operatorHeadImgUrl = operatorHeadImgUrl;
        this.noticeTypes = noticeTypes;
        this.topicCoverUrl = topicCoverUrl;
        this.operatorTime = operatorTime;
        this.articleTitle = articleTitle;
        this.articleCoverUrl = articleCoverUrl;
        this.articleDetailUrl = articleDetailUrl;
        this.isFavorite = isFavorite;
        this.articleId = articleId;
        this.startNoticeId = startNoticeId;
        this.amount = amount;
        this.manType = manType;
        this.title = title;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.publicationId = publicationId;
    }

    /**
     * Reads back what writeToParcel wrote, in the same sequence: seven strings, a long, three
     * strings, an int, two strings, two ints, four strings.
     */
    protected Dynamic(Parcel in) {
        // readString returns null for a field written as null, so absent text survives the round
        // trip.
        noticeId = in.readString();
        operatorId = in.readString();
        operatorName = in.readString();
        operatorDesc = in.readString();
        operatorHeadImgUrl = in.readString();
        noticeTypes = in.readString();
        topicCoverUrl = in.readString();
        operatorTime = in.readLong();
        articleTitle = in.readString();
        articleCoverUrl = in.readString();
        articleDetailUrl = in.readString();
        isFavorite = in.readInt();
        articleId = in.readString();
        startNoticeId = in.readString();
        // amount and manType follow in that order; reading them the other way round would swap
        // their values silently, since both are ints.
        amount = in.readInt();
        manType = in.readInt();
        title = in.readString();
        desc = in.readString();
        coverUrl = in.readString();
        publicationId = in.readString();
    }

    /**
     * Getters and setters for every field follow; the fields are also public, so callers may use
     * either.
     */
    public String getNoticeId() {
        return this.noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getOperatorId() {
        return this.operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorDesc() {
        return this.operatorDesc;
    }

    public void setOperatorDesc(String operatorDesc) {
        this.operatorDesc = operatorDesc;
    }

    public String getOperatorHeadImgUrl() {
        return this.operatorHeadImgUrl;
    }

    public void setOperatorHeadImgUrl(String operatorHeadImgUrl) {
        this.operatorHeadImgUrl = operatorHeadImgUrl;
    }

    public String getNoticeTypes() {
        return this.noticeTypes;
    }

    public void setNoticeTypes(String noticeTypes) {
        this.noticeTypes = noticeTypes;
    }

    public String getTopicCoverUrl() {
        return this.topicCoverUrl;
    }

    public void setTopicCoverUrl(String topicCoverUrl) {
        this.topicCoverUrl = topicCoverUrl;
    }

    /**
     * Returns the raw long as stored and parceled; no unit or conversion is applied here.
     */
    public long getOperatorTime() {
        return this.operatorTime;
    }

    public void setOperatorTime(long operatorTime) {
        this.operatorTime = operatorTime;
    }

    public String getArticleTitle() {
        return this.articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleCoverUrl() {
        return this.articleCoverUrl;
    }

    public void setArticleCoverUrl(String articleCoverUrl) {
        this.articleCoverUrl = articleCoverUrl;
    }

    public String getArticleDetailUrl() {
        return this.articleDetailUrl;
    }

    public void setArticleDetailUrl(String articleDetailUrl) {
        this.articleDetailUrl = articleDetailUrl;
    }

    public int getIsFavorite() {
        return this.isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getArticleId() {
        return this.articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getStartNoticeId() {
        return this.startNoticeId;
    }

    public void setStartNoticeId(String startNoticeId) {
        this.startNoticeId = startNoticeId;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getManType() {
        return this.manType;
    }

    public void setManType(int manType) {
        this.manType = manType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPublicationId() {
        return this.publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    /**
     * Writes the fields in declaration order; flags is not consulted, since every field is a
     * string or a primitive.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noticeId);
        dest.writeString(operatorId);
        dest.writeString(operatorName);
        dest.writeString(operatorDesc);
        dest.writeString(operatorHeadImgUrl);
        dest.writeString(noticeTypes);
        dest.writeString(topicCoverUrl);
        // operatorTime sits between topicCoverUrl and articleTitle here and in the Parcel
        // constructor; the two positions must stay aligned.
        dest.writeLong(operatorTime);
        dest.writeString(articleTitle);
        dest.writeString(articleCoverUrl);
        dest.writeString(articleDetailUrl);
        dest.writeInt(isFavorite);
        dest.writeString(articleId);
        dest.writeString(startNoticeId);
        dest.writeInt(amount);
        dest.writeInt(manType);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(coverUrl);
        dest.writeString(publicationId);
    }

    /**
     * Zero tells Android the parcel holds no file descriptors, which holds since only strings and
     * numbers are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by its name to rebuild Dynamic objects from a
     * parcel, so it must stay named CREATOR.
     */
    public static final Creator<Dynamic> CREATOR = new Creator<Dynamic>() {
        @Override
        public Dynamic createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the fields in write order.
            return new Dynamic(in);
        }

        @Override
        public Dynamic[] newArray(int size) {
            // Returns an array of nulls of the asked size; Android fills it when unparceling
            // arrays of Dynamic.
            return new Dynamic[size];
        }
    };
}
