/*
 * Maps Article objects to rows of the ARTICLE SQLite table through greenDAO's AbstractDao, keyed
 * by a Long held in the _id column. Properties gives each of the 46 fields a fixed ordinal, and
 * createTable declares the columns in that same order. The two bindValues methods write an entity
 * into statement parameters at ordinal plus one, and the two readEntity methods read it back from
 * cursor columns at offset plus ordinal. These orderings must stay in step, so adding, moving or
 * removing a field means changing the property list, the CREATE statement, both binders and both
 * readers together. After an insert, updateKeyAfterInsert stores the row id SQLite assigned back
 * into the entity.
 */
package com.calmevel.zilihj.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ARTICLE".
*/
public class ArticleDao extends AbstractDao<Article, Long> {

    /**
     * The CREATE and DROP statements below write the table name out literally rather than reading
     * this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property whose fourth argument, the primary-key flag, is true, and it
         * maps to the _id column that readKey, getKey and hasKey work with. The first argument, 0
         * here, is the ordinal used as the cursor column offset in the readers; the binders use
         * that ordinal plus one as the parameter index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 means articleId is read from cursor column offset + 1 and bound at parameter
         * index 2. Every property below follows the same shift by one between its read position
         * and its bind position.
         */
        public final static Property ArticleId = new Property(1, String.class, "articleId", false, "ARTICLE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
        public final static Property CoverUrl = new Property(4, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Illustration = new Property(5, String.class, "illustration", false, "ILLUSTRATION");
        public final static Property CustomerId = new Property(6, String.class, "customerId", false, "CUSTOMER_ID");
        public final static Property Nickname = new Property(7, String.class, "nickname", false, "NICKNAME");
        public final static Property HeadImgUrl = new Property(8, String.class, "headImgUrl", false, "HEAD_IMG_URL");
        /**
         * Properties with primitive types such as long, int and float map to NOT NULL columns in
         * createTable and are read without an isNull check. String and Long properties map to
         * columns that allow NULL.
         */
        public final static Property CreateTime = new Property(9, long.class, "createTime", false, "CREATE_TIME");
        public final static Property CreateTimeStr = new Property(10, String.class, "createTimeStr", false, "CREATE_TIME_STR");
        public final static Property UpdateTime = new Property(11, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UpdateTimeStr = new Property(12, String.class, "updateTimeStr", false, "UPDATE_TIME_STR");
        public final static Property LocalUpdateTime = new Property(13, long.class, "localUpdateTime", false, "LOCAL_UPDATE_TIME");
        public final static Property FirstPublicTime = new Property(14, long.class, "firstPublicTime", false, "FIRST_PUBLIC_TIME");
        public final static Property FirstPublicTimeStr = new Property(15, String.class, "firstPublicTimeStr", false, "FIRST_PUBLIC_TIME_STR");
        public final static Property FavoriteTime = new Property(16, long.class, "favoriteTime", false, "FAVORITE_TIME");
        public final static Property FavoriteTimeStr = new Property(17, String.class, "favoriteTimeStr", false, "FAVORITE_TIME_STR");
        public final static Property PublicTime = new Property(18, long.class, "publicTime", false, "PUBLIC_TIME");
        public final static Property PublicTimeStr = new Property(19, String.class, "publicTimeStr", false, "PUBLIC_TIME_STR");
        public final static Property ReadCount = new Property(20, int.class, "readCount", false, "READ_COUNT");
        public final static Property DetailUrl = new Property(21, String.class, "detailUrl", false, "DETAIL_URL");
        public final static Property DraftUrl = new Property(22, String.class, "draftUrl", false, "DRAFT_URL");
        public final static Property ShareUrl = new Property(23, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property WeiboShareUrl = new Property(24, String.class, "weiboShareUrl", false, "WEIBO_SHARE_URL");
        public final static Property DelTag = new Property(25, int.class, "delTag", false, "DEL_TAG");
        public final static Property Version = new Property(26, long.class, "version", false, "VERSION");
        public final static Property VersionKey = new Property(27, String.class, "versionKey", false, "VERSION_KEY");
        public final static Property Condition = new Property(28, int.class, "condition", false, "CONDITION");
        public final static Property LinkCopy = new Property(29, String.class, "linkCopy", false, "LINK_COPY");
        public final static Property SinaTitle = new Property(30, String.class, "sinaTitle", false, "SINA_TITLE");
        public final static Property FavoriteCount = new Property(31, int.class, "favoriteCount", false, "FAVORITE_COUNT");
        public final static Property IsFavoriteUser = new Property(32, int.class, "isFavoriteUser", false, "IS_FAVORITE_USER");
        public final static Property CommentCount = new Property(33, int.class, "commentCount", false, "COMMENT_COUNT");
        /**
         * Float properties are stored in REAL columns, bound with bindDouble and read back with
         * getFloat, so a value such as 1.5f survives the round trip unchanged.
         */
        public final static Property CoverRatio = new Property(34, float.class, "coverRatio", false, "COVER_RATIO");
        public final static Property IllRatio = new Property(35, float.class, "illRatio", false, "ILL_RATIO");
        public final static Property IsFavorite = new Property(36, int.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property TemplateId = new Property(37, String.class, "templateId", false, "TEMPLATE_ID");
        public final static Property StaticDomain = new Property(38, String.class, "staticDomain", false, "STATIC_DOMAIN");
        public final static Property Type = new Property(39, int.class, "type", false, "TYPE");
        public final static Property Origin = new Property(40, int.class, "origin", false, "ORIGIN");
        public final static Property Css = new Property(41, String.class, "css", false, "CSS");
        public final static Property Content = new Property(42, String.class, "content", false, "CONTENT");
        public final static Property LocalType = new Property(43, int.class, "localType", false, "LOCAL_TYPE");
        public final static Property LocalVersion = new Property(44, long.class, "localVersion", false, "LOCAL_VERSION");
        /**
         * This is the highest ordinal. A new property would take ordinal 46 and bind index 47, and
         * it must be appended in the same position in createTable, in both bindValues methods and
         * in both readEntity methods.
         */
        public final static Property TagNamesReserved = new Property(45, String.class, "tagNamesReserved", false, "TAG_NAMES_RESERVED");
    }


    /**
     * Passes the table configuration straight to AbstractDao without attaching a DaoSession.
     */
    public ArticleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to AbstractDao, which keeps it alongside the configuration.
     */
    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement reads CREATE TABLE IF NOT EXISTS "ARTICLE", so
        // calling it against a database that already has the table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals in the trailing comments, because
        // both readers fetch values by position rather than by name. _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so a row inserted without an id gets one larger than any id this table
        // has ever used. Every primitive field is NOT NULL, and every object field accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ARTICLE_ID\" TEXT," + // 1: articleId
                "\"TITLE\" TEXT," + // 2: title
                "\"DESC\" TEXT," + // 3: desc
                "\"COVER_URL\" TEXT," + // 4: coverUrl
                "\"ILLUSTRATION\" TEXT," + // 5: illustration
                "\"CUSTOMER_ID\" TEXT," + // 6: customerId
                "\"NICKNAME\" TEXT," + // 7: nickname
                "\"HEAD_IMG_URL\" TEXT," + // 8: headImgUrl
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 9: createTime
                "\"CREATE_TIME_STR\" TEXT," + // 10: createTimeStr
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 11: updateTime
                "\"UPDATE_TIME_STR\" TEXT," + // 12: updateTimeStr
                "\"LOCAL_UPDATE_TIME\" INTEGER NOT NULL ," + // 13: localUpdateTime
                "\"FIRST_PUBLIC_TIME\" INTEGER NOT NULL ," + // 14: firstPublicTime
                "\"FIRST_PUBLIC_TIME_STR\" TEXT," + // 15: firstPublicTimeStr
                "\"FAVORITE_TIME\" INTEGER NOT NULL ," + // 16: favoriteTime
                "\"FAVORITE_TIME_STR\" TEXT," + // 17: favoriteTimeStr
                "\"PUBLIC_TIME\" INTEGER NOT NULL ," + // 18: publicTime
                "\"PUBLIC_TIME_STR\" TEXT," + // 19: publicTimeStr
                "\"READ_COUNT\" INTEGER NOT NULL ," + // 20: readCount
                "\"DETAIL_URL\" TEXT," + // 21: detailUrl
                "\"DRAFT_URL\" TEXT," + // 22: draftUrl
                "\"SHARE_URL\" TEXT," + // 23: shareUrl
                "\"WEIBO_SHARE_URL\" TEXT," + // 24: weiboShareUrl
                "\"DEL_TAG\" INTEGER NOT NULL ," + // 25: delTag
                "\"VERSION\" INTEGER NOT NULL ," + // 26: version
                "\"VERSION_KEY\" TEXT," + // 27: versionKey
                "\"CONDITION\" INTEGER NOT NULL ," + // 28: condition
                "\"LINK_COPY\" TEXT," + // 29: linkCopy
                "\"SINA_TITLE\" TEXT," + // 30: sinaTitle
                "\"FAVORITE_COUNT\" INTEGER NOT NULL ," + // 31: favoriteCount
                "\"IS_FAVORITE_USER\" INTEGER NOT NULL ," + // 32: isFavoriteUser
                "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 33: commentCount
                "\"COVER_RATIO\" REAL NOT NULL ," + // 34: coverRatio
                "\"ILL_RATIO\" REAL NOT NULL ," + // 35: illRatio
                "\"IS_FAVORITE\" INTEGER NOT NULL ," + // 36: isFavorite
                "\"TEMPLATE_ID\" TEXT," + // 37: templateId
                "\"STATIC_DOMAIN\" TEXT," + // 38: staticDomain
                "\"TYPE\" INTEGER NOT NULL ," + // 39: type
                "\"ORIGIN\" INTEGER NOT NULL ," + // 40: origin
                "\"CSS\" TEXT," + // 41: css
                "\"CONTENT\" TEXT," + // 42: content
                "\"LOCAL_TYPE\" INTEGER NOT NULL ," + // 43: localType
                "\"LOCAL_VERSION\" INTEGER NOT NULL ," + // 44: localVersion
                "\"TAG_NAMES_RESERVED\" TEXT);"); // 45: tagNamesReserved
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not present makes execSQL fail. When it
        // is true, the same call is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE\"";
        db.execSQL(sql);
    }

    /**
     * Copies every field of the entity into the parameters of greenDAO's DatabaseStatement, at
     * index = property ordinal + 1. The SQLiteStatement overload below does the same for Android's
     * own statement type, and the two must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Article entity) {
        // A statement can be reused for many entities, and bindings persist until cleared.
        // Clearing first ensures that each parameter skipped below for a null field is NULL rather
        // than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so an insert writes NULL into _id and SQLite picks
        // the row id. An id that is set is written exactly as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Every String field follows one pattern: bind it when non-null, otherwise let the cleared
        // parameter store NULL. For example, a null title leaves index 3 empty, and the TITLE
        // column ends up NULL.
        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(2, articleId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
 
        String illustration = entity.getIllustration();
        if (illustration != null) {
            stmt.bindString(6, illustration);
        }
 
        String customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindString(7, customerId);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(8, nickname);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(9, headImgUrl);
        }
        // Primitive long fields cannot be null, so they are bound unconditionally, and the NOT
        // NULL columns always receive a value.
        stmt.bindLong(10, entity.getCreateTime());
 
        String createTimeStr = entity.getCreateTimeStr();
        if (createTimeStr != null) {
            stmt.bindString(11, createTimeStr);
        }
        stmt.bindLong(12, entity.getUpdateTime());
 
        String updateTimeStr = entity.getUpdateTimeStr();
        if (updateTimeStr != null) {
            stmt.bindString(13, updateTimeStr);
        }
        // Two primitives in a row take consecutive indexes: localUpdateTime (ordinal 13) goes to
        // 14 and firstPublicTime (ordinal 14) goes to 15.
        stmt.bindLong(14, entity.getLocalUpdateTime());
        stmt.bindLong(15, entity.getFirstPublicTime());
 
        String firstPublicTimeStr = entity.getFirstPublicTimeStr();
        if (firstPublicTimeStr != null) {
            stmt.bindString(16, firstPublicTimeStr);
        }
        stmt.bindLong(17, entity.getFavoriteTime());
 
        String favoriteTimeStr = entity.getFavoriteTimeStr();
        if (favoriteTimeStr != null) {
            stmt.bindString(18, favoriteTimeStr);
        }
        stmt.bindLong(19, entity.getPublicTime());
 
        String publicTimeStr = entity.getPublicTimeStr();
        if (publicTimeStr != null) {
            stmt.bindString(20, publicTimeStr);
        }
        // int values are widened to long for bindLong and come back through getInt in readEntity,
        // which is lossless for any value that started as an int.
        stmt.bindLong(21, entity.getReadCount());
 
        String detailUrl = entity.getDetailUrl();
        if (detailUrl != null) {
            stmt.bindString(22, detailUrl);
        }
 
        String draftUrl = entity.getDraftUrl();
        if (draftUrl != null) {
            stmt.bindString(23, draftUrl);
        }
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(24, shareUrl);
        }
 
        String weiboShareUrl = entity.getWeiboShareUrl();
        if (weiboShareUrl != null) {
            stmt.bindString(25, weiboShareUrl);
        }
        // delTag and version are both bound unconditionally as integers at 26 and 27, even though
        // delTag is an int and version a long in Properties.
        stmt.bindLong(26, entity.getDelTag());
        stmt.bindLong(27, entity.getVersion());
 
        String versionKey = entity.getVersionKey();
        if (versionKey != null) {
            stmt.bindString(28, versionKey);
        }
        // condition is an int property stored in an INTEGER NOT NULL column at index 29 (ordinal
        // 28).
        stmt.bindLong(29, entity.getCondition());
 
        String linkCopy = entity.getLinkCopy();
        if (linkCopy != null) {
            stmt.bindString(30, linkCopy);
        }
 
        String sinaTitle = entity.getSinaTitle();
        if (sinaTitle != null) {
            stmt.bindString(31, sinaTitle);
        }
        stmt.bindLong(32, entity.getFavoriteCount());
        stmt.bindLong(33, entity.getIsFavoriteUser());
        stmt.bindLong(34, entity.getCommentCount());
        // bindDouble widens the float, so the REAL column holds the float's exact value, and
        // getFloat later narrows it back without loss.
        stmt.bindDouble(35, entity.getCoverRatio());
        stmt.bindDouble(36, entity.getIllRatio());
        stmt.bindLong(37, entity.getIsFavorite());
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(38, templateId);
        }
 
        String staticDomain = entity.getStaticDomain();
        if (staticDomain != null) {
            stmt.bindString(39, staticDomain);
        }
        // type and origin are int columns at indexes 40 and 41, matching ordinals 39 and 40.
        stmt.bindLong(40, entity.getType());
        stmt.bindLong(41, entity.getOrigin());
 
        String css = entity.getCss();
        if (css != null) {
            stmt.bindString(42, css);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(43, content);
        }
        // localType is bound from an int and localVersion from a long, both into INTEGER NOT NULL
        // columns at 44 and 45.
        stmt.bindLong(44, entity.getLocalType());
        stmt.bindLong(45, entity.getLocalVersion());
 
        String tagNamesReserved = entity.getTagNamesReserved();
        if (tagNamesReserved != null) {
            // Index 46 is the last parameter and matches ordinal 45, so this binder covers all 46
            // columns.
            stmt.bindString(46, tagNamesReserved);
        }
    }

    /**
     * Applies the same mapping as the DatabaseStatement overload, but to Android's
     * SQLiteStatement. Any change to one binder's indexes or null handling must be made in the
     * other too, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Article entity) {
        // Clearing here matters for the same reason as above: without it, a field that is null in
        // this entity would inherit whatever an earlier entity bound at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // As in the other binder, an unset id is left as NULL so that SQLite assigns the row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(2, articleId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
 
        String illustration = entity.getIllustration();
        if (illustration != null) {
            stmt.bindString(6, illustration);
        }
 
        String customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindString(7, customerId);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(8, nickname);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(9, headImgUrl);
        }
        // createTime goes to index 10 because its ordinal is 9; every bindLong call below uses the
        // same ordinal-plus-one index as in the other binder.
        stmt.bindLong(10, entity.getCreateTime());
 
        String createTimeStr = entity.getCreateTimeStr();
        if (createTimeStr != null) {
            stmt.bindString(11, createTimeStr);
        }
        stmt.bindLong(12, entity.getUpdateTime());
 
        String updateTimeStr = entity.getUpdateTimeStr();
        if (updateTimeStr != null) {
            stmt.bindString(13, updateTimeStr);
        }
        // Parameter 14 holds localUpdateTime (ordinal 13) and 15 holds firstPublicTime (ordinal
        // 14), exactly as in the other overload.
        stmt.bindLong(14, entity.getLocalUpdateTime());
        stmt.bindLong(15, entity.getFirstPublicTime());
 
        String firstPublicTimeStr = entity.getFirstPublicTimeStr();
        if (firstPublicTimeStr != null) {
            stmt.bindString(16, firstPublicTimeStr);
        }
        stmt.bindLong(17, entity.getFavoriteTime());
 
        String favoriteTimeStr = entity.getFavoriteTimeStr();
        if (favoriteTimeStr != null) {
            stmt.bindString(18, favoriteTimeStr);
        }
        stmt.bindLong(19, entity.getPublicTime());
 
        String publicTimeStr = entity.getPublicTimeStr();
        if (publicTimeStr != null) {
            stmt.bindString(20, publicTimeStr);
        }
        stmt.bindLong(21, entity.getReadCount());
 
        String detailUrl = entity.getDetailUrl();
        if (detailUrl != null) {
            stmt.bindString(22, detailUrl);
        }
 
        String draftUrl = entity.getDraftUrl();
        if (draftUrl != null) {
            stmt.bindString(23, draftUrl);
        }
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(24, shareUrl);
        }
 
        String weiboShareUrl = entity.getWeiboShareUrl();
        if (weiboShareUrl != null) {
            stmt.bindString(25, weiboShareUrl);
        }
        stmt.bindLong(26, entity.getDelTag());
        stmt.bindLong(27, entity.getVersion());
 
        String versionKey = entity.getVersionKey();
        if (versionKey != null) {
            stmt.bindString(28, versionKey);
        }
        stmt.bindLong(29, entity.getCondition());
 
        String linkCopy = entity.getLinkCopy();
        if (linkCopy != null) {
            stmt.bindString(30, linkCopy);
        }
 
        String sinaTitle = entity.getSinaTitle();
        if (sinaTitle != null) {
            stmt.bindString(31, sinaTitle);
        }
        stmt.bindLong(32, entity.getFavoriteCount());
        stmt.bindLong(33, entity.getIsFavoriteUser());
        stmt.bindLong(34, entity.getCommentCount());
        // The two float ratios are widened to double for the REAL columns at 35 and 36.
        stmt.bindDouble(35, entity.getCoverRatio());
        stmt.bindDouble(36, entity.getIllRatio());
        stmt.bindLong(37, entity.getIsFavorite());
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(38, templateId);
        }
 
        String staticDomain = entity.getStaticDomain();
        if (staticDomain != null) {
            stmt.bindString(39, staticDomain);
        }
        stmt.bindLong(40, entity.getType());
        stmt.bindLong(41, entity.getOrigin());
 
        String css = entity.getCss();
        if (css != null) {
            stmt.bindString(42, css);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(43, content);
        }
        // localType and localVersion fill the last two NOT NULL parameters before the nullable
        // final string.
        stmt.bindLong(44, entity.getLocalType());
        stmt.bindLong(45, entity.getLocalVersion());
 
        String tagNamesReserved = entity.getTagNamesReserved();
        if (tagNamesReserved != null) {
            // tagNamesReserved is the last parameter here as well, index 46 for ordinal 45.
            stmt.bindString(46, tagNamesReserved);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset. A NULL there gives a null key rather than
        // whatever getLong would return for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's _id sits: with offset 0 TITLE is column
        // 2, and with offset 10, for example when ten other columns come first in a joined row,
        // TITLE is column 12. Nullable columns are tested with isNull so that NULL becomes null,
        // while NOT NULL columns go straight to getLong, getInt or getFloat. The arguments must
        // appear in the same order as Article's constructor parameters.
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // articleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // illustration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // customerId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nickname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headImgUrl
            cursor.getLong(offset + 9), // createTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createTimeStr
            cursor.getLong(offset + 11), // updateTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // updateTimeStr
            cursor.getLong(offset + 13), // localUpdateTime
            cursor.getLong(offset + 14), // firstPublicTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // firstPublicTimeStr
            cursor.getLong(offset + 16), // favoriteTime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // favoriteTimeStr
            cursor.getLong(offset + 18), // publicTime
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // publicTimeStr
            cursor.getInt(offset + 20), // readCount
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // detailUrl
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // draftUrl
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // shareUrl
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // weiboShareUrl
            cursor.getInt(offset + 25), // delTag
            cursor.getLong(offset + 26), // version
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // versionKey
            cursor.getInt(offset + 28), // condition
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // linkCopy
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // sinaTitle
            cursor.getInt(offset + 31), // favoriteCount
            cursor.getInt(offset + 32), // isFavoriteUser
            cursor.getInt(offset + 33), // commentCount
            cursor.getFloat(offset + 34), // coverRatio
            cursor.getFloat(offset + 35), // illRatio
            cursor.getInt(offset + 36), // isFavorite
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // templateId
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // staticDomain
            cursor.getInt(offset + 39), // type
            cursor.getInt(offset + 40), // origin
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // css
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // content
            cursor.getInt(offset + 43), // localType
            cursor.getLong(offset + 44), // localVersion
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45) // tagNamesReserved
        );
        // Each call builds a new instance; the overload below fills an existing object instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        // Overwrites every field of the given entity from the row at offset, including the id, so
        // an object can be refreshed in place. A field whose column is NULL becomes null rather
        // than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIllustration(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCustomerId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNickname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeadImgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // NOT NULL columns are read without isNull, matching primitive setters that could not
        // accept null anyway.
        entity.setCreateTime(cursor.getLong(offset + 9));
        entity.setCreateTimeStr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.getLong(offset + 11));
        entity.setUpdateTimeStr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocalUpdateTime(cursor.getLong(offset + 13));
        entity.setFirstPublicTime(cursor.getLong(offset + 14));
        entity.setFirstPublicTimeStr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFavoriteTime(cursor.getLong(offset + 16));
        entity.setFavoriteTimeStr(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPublicTime(cursor.getLong(offset + 18));
        entity.setPublicTimeStr(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // INTEGER columns holding int properties are read with getInt, and those holding long
        // properties with getLong, mirroring the bindLong calls in the binders.
        entity.setReadCount(cursor.getInt(offset + 20));
        entity.setDetailUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDraftUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setShareUrl(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setWeiboShareUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDelTag(cursor.getInt(offset + 25));
        entity.setVersion(cursor.getLong(offset + 26));
        entity.setVersionKey(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCondition(cursor.getInt(offset + 28));
        entity.setLinkCopy(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSinaTitle(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setFavoriteCount(cursor.getInt(offset + 31));
        entity.setIsFavoriteUser(cursor.getInt(offset + 32));
        entity.setCommentCount(cursor.getInt(offset + 33));
        // The REAL columns come back through getFloat to match the float setters.
        entity.setCoverRatio(cursor.getFloat(offset + 34));
        entity.setIllRatio(cursor.getFloat(offset + 35));
        entity.setIsFavorite(cursor.getInt(offset + 36));
        entity.setTemplateId(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setStaticDomain(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setType(cursor.getInt(offset + 39));
        entity.setOrigin(cursor.getInt(offset + 40));
        entity.setCss(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setContent(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setLocalType(cursor.getInt(offset + 43));
        entity.setLocalVersion(cursor.getLong(offset + 44));
        // This is the last column, offset + 45, so the in-place reader covers the same 46
        // positions as the binders and the constructor-based reader.
        entity.setTagNamesReserved(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Article entity, long rowId) {
        // rowId is the id SQLite reported for the inserted row. Storing it gives the entity a key,
        // so later getKey, hasKey and key-based updates target that row. For example, inserting
        // with a null id into a table whose largest id ever used is 7 leaves the entity with id 8.
        entity.setId(rowId);
        // Returns the same value that was just written into the entity, as a boxed Long.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Article entity) {
        // A null entity yields a null key instead of throwing. A non-null entity that has not been
        // inserted and has no id also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Article entity) {
        // Becomes true once the entity carries an id, either set by the caller or written by
        // updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true unconditionally, so Article objects are treated as changeable. This agrees
        // with updateKeyAfterInsert and the in-place readEntity, both of which write into an
        // entity the caller already holds.
        return true;
    }
    
}
