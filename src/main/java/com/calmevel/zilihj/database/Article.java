/*
 * Holds one article's fields and moves them in two ways. The all-arguments constructor fills every
 * stored field in declaration order and leaves categorys and onlineTimeStr null, which matches
 * those two being kept out of the table. The Parcel constructor and writeToParcel carry every
 * field, those two included, and must keep exactly the same order, because a Parcel holds values
 * without names. id, the only boxed number, travels behind a presence byte. The getters and
 * setters only wrap the public fields, so both kinds of access see the same state.
 */
package com.calmevel.zilihj.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmevel.zilihj.responseentity.Category;

import java.util.ArrayList;

/**
 * An article, as the server sends it and as the ARTICLE table stores it (drafts and read copies).
 */
public class Article implements Parcelable {

    /**
     * Boxed, so it can be null; the parcel code sends a 0 byte for null, and otherwise a 1 byte
     * followed by the value.
     */
    public Long id;
    public String articleId;
    public String title;
    public String desc;
    public String coverUrl;
    public String illustration;
    public String customerId;
    public String nickname;
    public String headImgUrl;
    /**
     * Most numeric times have a separate Str text field, such as createTime with createTimeStr.
     * Nothing in this class derives one from the other, so code that changes one must set its
     * partner too.
     */
    public long createTime;
    public String createTimeStr;
    public long updateTime;
    public String updateTimeStr;
    /**
     * Unlike most other times, this one has no Str partner.
     */
    public long localUpdateTime;
    public long firstPublicTime;
    public String firstPublicTimeStr;
    public long favoriteTime;
    public String favoriteTimeStr;
    public long publicTime;
    public String publicTimeStr;
    public int readCount;
    public String detailUrl;
    public String draftUrl;
    public String shareUrl;
    public String weiboShareUrl;
    public int delTag;
    public long version;
    public String versionKey;
    public int condition;
    public String linkCopy;
    public String sinaTitle;
    public int favoriteCount;
    /**
     * Flags such as this one and isFavorite are ints, not booleans; the parcel carries them with
     * writeInt, so any value, not just 0 or 1, round-trips.
     */
    public int isFavoriteUser;
    public int commentCount;
    /**
     * The ratios stay 0.0f when unset and are parceled as floats, so they come back exactly as
     * written.
     */
    public float coverRatio;
    public float illRatio;
    public int isFavorite;
    public String templateId;
    public String staticDomain;
    public int type;
    public int origin;
    public String css;
    public String content;
    public int localType;
    public long localVersion;
    /**
     * This is the last field the all-arguments constructor takes, and in both parcel methods it
     * comes just before categorys and onlineTimeStr; a new stored field has to be added in all
     * three places and in the field list.
     */
    public String tagNamesReserved;

    /*
     * Sent by the server, not stored in the table.
     */
    public ArrayList<Category> categorys;
    /**
     * Like categorys, it is not a parameter of the all-arguments constructor, so an Article built
     * that way has it null until it is set directly.
     */
    public String onlineTimeStr;

    /**
     * Leaves every reference null and every number 0 (id null, readCount 0, coverRatio 0.0f);
     * fields are then set directly or through the setters.
     */
    public Article() {
    }

    /**
     * Arguments are positional and many share a type, so swapping two String or two long arguments
     * still compiles and stores the values in the wrong fields; keep the parameter list in field
     * declaration order.
     */
    public Article(Long id, String articleId, String title, String desc, String coverUrl, String illustration, String customerId, String nickname, String headImgUrl, long createTime, String createTimeStr, long updateTime, String updateTimeStr, long localUpdateTime, long firstPublicTime, String firstPublicTimeStr, long favoriteTime, String favoriteTimeStr, long publicTime, String publicTimeStr, int readCount, String detailUrl, String draftUrl, String shareUrl, String weiboShareUrl, int delTag, long version, String versionKey, int condition, String linkCopy, String sinaTitle, int favoriteCount, int isFavoriteUser, int commentCount, float coverRatio, float illRatio, int isFavorite, String templateId, String staticDomain, int type, int origin, String css, String content, int localType, long localVersion, String tagNamesReserved) {
        this.id = id;
        this.articleId = articleId;
        this.title = title;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.illustration = illustration;
        this.customerId = customerId;
        this.nickname = nickname;
        this.headImgUrl = headImgUrl;
        this.createTime = createTime;
        this.createTimeStr = createTimeStr;
        this.updateTime = updateTime;
        this.updateTimeStr = updateTimeStr;
        this.localUpdateTime = localUpdateTime;
        this.firstPublicTime = firstPublicTime;
        this.firstPublicTimeStr = firstPublicTimeStr;
        this.favoriteTime = favoriteTime;
        this.favoriteTimeStr = favoriteTimeStr;
        this.publicTime = publicTime;
        this.publicTimeStr = publicTimeStr;
        this.readCount = readCount;
        this.detailUrl = detailUrl;
        this.draftUrl = draftUrl;
        this.shareUrl = shareUrl;
        this.weiboShareUrl = weiboShareUrl;
        this.delTag = delTag;
        this.version = version;
        this.versionKey = versionKey;
        this.condition = condition;
        this.linkCopy = linkCopy;
        this.sinaTitle = sinaTitle;
        this.favoriteCount = favoriteCount;
        this.isFavoriteUser = isFavoriteUser;
        this.commentCount = commentCount;
        this.coverRatio = coverRatio;
        this.illRatio = illRatio;
        this.isFavorite = isFavorite;
        this.templateId = templateId;
        this.staticDomain = staticDomain;
        this.type = type;
        this.origin = origin;
        this.css = css;
        this.content = content;
        this.localType = localType;
        this.localVersion = localVersion;
        this.tagNamesReserved = tagNamesReserved;
    }

    /**
     * Reads in exactly the order writeToParcel writes. If the articleId read were dropped, title
     * would receive the articleId text, and every later String would shift by one.
     */
    protected Article(Parcel in) {
        // Mirrors the presence byte: 0 yields null without reading a long, and any other byte is
        // followed by the long, so an id of 42 travels as 1 then 42.
        id = in.readByte() == 0 ? null : in.readLong();
        articleId = in.readString();
        title = in.readString();
        desc = in.readString();
        coverUrl = in.readString();
        illustration = in.readString();
        customerId = in.readString();
        nickname = in.readString();
        headImgUrl = in.readString();
        createTime = in.readLong();
        createTimeStr = in.readString();
        updateTime = in.readLong();
        updateTimeStr = in.readString();
        localUpdateTime = in.readLong();
        firstPublicTime = in.readLong();
        firstPublicTimeStr = in.readString();
        favoriteTime = in.readLong();
        favoriteTimeStr = in.readString();
        publicTime = in.readLong();
        publicTimeStr = in.readString();
        readCount = in.readInt();
        detailUrl = in.readString();
        draftUrl = in.readString();
        shareUrl = in.readString();
        weiboShareUrl = in.readString();
        delTag = in.readInt();
        version = in.readLong();
        versionKey = in.readString();
        condition = in.readInt();
        linkCopy = in.readString();
        sinaTitle = in.readString();
        favoriteCount = in.readInt();
        isFavoriteUser = in.readInt();
        commentCount = in.readInt();
        coverRatio = in.readFloat();
        illRatio = in.readFloat();
        isFavorite = in.readInt();
        templateId = in.readString();
        staticDomain = in.readString();
        type = in.readInt();
        origin = in.readInt();
        css = in.readString();
        content = in.readString();
        localType = in.readInt();
        localVersion = in.readLong();
        tagNamesReserved = in.readString();
        // Pairs with writeTypedList and rebuilds each element through Category.CREATOR; a null
        // list written there comes back null, not empty.
        categorys = in.createTypedArrayList(Category.CREATOR);
        // This is the final value on both sides, so anything appended must be appended in both
        // methods.
        onlineTimeStr = in.readString();
    }

    /**
     * From here on, the getters and setters only read or write the matching public field, with no
     * checks or side effects, so field access and accessor calls are interchangeable.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Passing null here makes writeToParcel send only the 0 presence byte for the id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleId() {
        return this.articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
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

    public String getIllustration() {
        return this.illustration;
    }

    public void setIllustration(String illustration) {
        this.illustration = illustration;
    }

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

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * Changes only the number; createTimeStr keeps its old text.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeStr() {
        return this.createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * As with setCreateTime, updateTimeStr is left as it was.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTimeStr() {
        return this.updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public long getLocalUpdateTime() {
        return this.localUpdateTime;
    }

    public void setLocalUpdateTime(long localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public long getFirstPublicTime() {
        return this.firstPublicTime;
    }

    public void setFirstPublicTime(long firstPublicTime) {
        this.firstPublicTime = firstPublicTime;
    }

    public String getFirstPublicTimeStr() {
        return this.firstPublicTimeStr;
    }

    public void setFirstPublicTimeStr(String firstPublicTimeStr) {
        this.firstPublicTimeStr = firstPublicTimeStr;
    }

    public long getFavoriteTime() {
        return this.favoriteTime;
    }

    public void setFavoriteTime(long favoriteTime) {
        this.favoriteTime = favoriteTime;
    }

    public String getFavoriteTimeStr() {
        return this.favoriteTimeStr;
    }

    public void setFavoriteTimeStr(String favoriteTimeStr) {
        this.favoriteTimeStr = favoriteTimeStr;
    }

    public long getPublicTime() {
        return this.publicTime;
    }

    /**
     * publicTimeStr is likewise left unchanged.
     */
    public void setPublicTime(long publicTime) {
        this.publicTime = publicTime;
    }

    public String getPublicTimeStr() {
        return this.publicTimeStr;
    }

    public void setPublicTimeStr(String publicTimeStr) {
        this.publicTimeStr = publicTimeStr;
    }

    public int getReadCount() {
        return this.readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDraftUrl() {
        return this.draftUrl;
    }

    public void setDraftUrl(String draftUrl) {
        this.draftUrl = draftUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getWeiboShareUrl() {
        return this.weiboShareUrl;
    }

    public void setWeiboShareUrl(String weiboShareUrl) {
        this.weiboShareUrl = weiboShareUrl;
    }

    public int getDelTag() {
        return this.delTag;
    }

    public void setDelTag(int delTag) {
        this.delTag = delTag;
    }

    public long getVersion() {
        return this.version;
    }

    /**
     * version and versionKey are separate fields, and setting one leaves the other unchanged.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public String getVersionKey() {
        return this.versionKey;
    }

    public void setVersionKey(String versionKey) {
        this.versionKey = versionKey;
    }

    public int getCondition() {
        return this.condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getLinkCopy() {
        return this.linkCopy;
    }

    public void setLinkCopy(String linkCopy) {
        this.linkCopy = linkCopy;
    }

    public String getSinaTitle() {
        return this.sinaTitle;
    }

    public void setSinaTitle(String sinaTitle) {
        this.sinaTitle = sinaTitle;
    }

    public int getFavoriteCount() {
        return this.favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getIsFavoriteUser() {
        return this.isFavoriteUser;
    }

    public void setIsFavoriteUser(int isFavoriteUser) {
        this.isFavoriteUser = isFavoriteUser;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public float getCoverRatio() {
        return this.coverRatio;
    }

    public void setCoverRatio(float coverRatio) {
        this.coverRatio = coverRatio;
    }

    public float getIllRatio() {
        return this.illRatio;
    }

    public void setIllRatio(float illRatio) {
        this.illRatio = illRatio;
    }

    public int getIsFavorite() {
        return this.isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getStaticDomain() {
        return this.staticDomain;
    }

    public void setStaticDomain(String staticDomain) {
        this.staticDomain = staticDomain;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrigin() {
        return this.origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getCss() {
        return this.css;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLocalType() {
        return this.localType;
    }

    public void setLocalType(int localType) {
        this.localType = localType;
    }

    public long getLocalVersion() {
        return this.localVersion;
    }

    /**
     * localVersion is kept apart from version, and neither setter touches the other.
     */
    public void setLocalVersion(long localVersion) {
        this.localVersion = localVersion;
    }

    public String getTagNamesReserved() {
        return this.tagNamesReserved;
    }

    public void setTagNamesReserved(String tagNamesReserved) {
        this.tagNamesReserved = tagNamesReserved;
    }

    /**
     * Writes 48 values plus the id presence byte, in the order the Parcel constructor reads them,
     * so the two methods must always change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id becomes a single 0 byte with no long after it; the reader relies on this byte
        // to know whether to read one.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(articleId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(coverUrl);
        dest.writeString(illustration);
        dest.writeString(customerId);
        dest.writeString(nickname);
        dest.writeString(headImgUrl);
        dest.writeLong(createTime);
        dest.writeString(createTimeStr);
        dest.writeLong(updateTime);
        dest.writeString(updateTimeStr);
        dest.writeLong(localUpdateTime);
        dest.writeLong(firstPublicTime);
        dest.writeString(firstPublicTimeStr);
        dest.writeLong(favoriteTime);
        dest.writeString(favoriteTimeStr);
        dest.writeLong(publicTime);
        dest.writeString(publicTimeStr);
        dest.writeInt(readCount);
        dest.writeString(detailUrl);
        dest.writeString(draftUrl);
        dest.writeString(shareUrl);
        dest.writeString(weiboShareUrl);
        dest.writeInt(delTag);
        dest.writeLong(version);
        dest.writeString(versionKey);
        dest.writeInt(condition);
        dest.writeString(linkCopy);
        dest.writeString(sinaTitle);
        dest.writeInt(favoriteCount);
        dest.writeInt(isFavoriteUser);
        dest.writeInt(commentCount);
        dest.writeFloat(coverRatio);
        dest.writeFloat(illRatio);
        dest.writeInt(isFavorite);
        dest.writeString(templateId);
        dest.writeString(staticDomain);
        dest.writeInt(type);
        dest.writeInt(origin);
        dest.writeString(css);
        dest.writeString(content);
        dest.writeInt(localType);
        dest.writeLong(localVersion);
        dest.writeString(tagNamesReserved);
        // writeTypedList writes the size and then each Category through its own writeToParcel; a
        // null list is written as a size of -1.
        dest.writeTypedList(categorys);
        dest.writeString(onlineTimeStr);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it reads an Article back from a
     * Parcel; renaming or removing it breaks that read.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor above.
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new Article[size];
        }
    };
}
