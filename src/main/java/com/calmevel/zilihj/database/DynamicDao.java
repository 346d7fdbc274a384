/*
 * Maps Dynamic entities to rows of the DYNAMIC SQLite table for greenDAO's AbstractDao, keyed by
 * the text noticeId. createTable and dropTable manage the schema. The two bindValues overloads
 * write an entity's twenty fields into an insert or update statement, and readKey and both
 * readEntity methods read them back from a cursor. All of these rely on one column order, fixed by
 * the ordinals in Properties: ordinal n is SQL parameter n + 1 when binding and cursor column
 * offset + n when reading. Adding or moving a column means changing that order in every method
 * together.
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
 * DAO for table "DYNAMIC".
*/
public class DynamicDao extends AbstractDao<Dynamic, String> {

    /**
     * Must stay equal to the quoted table name written into the CREATE and DROP statements below,
     * which do not use this constant.
     */
    public static final String TABLENAME = "DYNAMIC";

    /**
     * Properties of entity Dynamic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only NoticeId is flagged as the key, and each ordinal must match the column's place in
         * the CREATE statement and in every bind and read below.
         */
        public final static Property NoticeId = new Property(0, String.class, "noticeId", true, "NOTICE_ID");
        public final static Property OperatorId = new Property(1, String.class, "operatorId", false, "OPERATOR_ID");
        public final static Property OperatorName = new Property(2, String.class, "operatorName", false, "OPERATOR_NAME");
        public final static Property OperatorDesc = new Property(3, String.class, "operatorDesc", false, "OPERATOR_DESC");
        public final static Property OperatorHeadImgUrl = new Property(4, String.class, "operatorHeadImgUrl", false, "OPERATOR_HEAD_IMG_URL");
        public final static Property NoticeTypes = new Property(5, String.class, "noticeTypes", false, "NOTICE_TYPES");
        public final static Property TopicCoverUrl = new Property(6, String.class, "topicCoverUrl", false, "TOPIC_COVER_URL");
        /**
         * The long type matches the INTEGER NOT NULL column and the bindLong and getLong calls;
         * the other primitive fields, IsFavorite, Amount and ManType, are int and are read back
         * with getInt.
         */
        public final static Property OperatorTime = new Property(7, long.class, "operatorTime", false, "OPERATOR_TIME");
        public final static Property ArticleTitle = new Property(8, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public final static Property ArticleCoverUrl = new Property(9, String.class, "articleCoverUrl", false, "ARTICLE_COVER_URL");
        public final static Property ArticleDetailUrl = new Property(10, String.class, "articleDetailUrl", false, "ARTICLE_DETAIL_URL");
        public final static Property IsFavorite = new Property(11, int.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property ArticleId = new Property(12, String.class, "articleId", false, "ARTICLE_ID");
        public final static Property StartNoticeId = new Property(13, String.class, "startNoticeId", false, "START_NOTICE_ID");
        public final static Property Amount = new Property(14, int.class, "amount", false, "AMOUNT");
        public final static Property ManType = new Property(15, int.class, "manType", false, "MAN_TYPE");
        public final static Property Title = new Property(16, String.class, "title", false, "TITLE");
        /**
         * DESC is also an SQL keyword; the CREATE statement double-quotes every column name, which
         * is what lets it serve as a column name there.
         */
        public final static Property Desc = new Property(17, String.class, "desc", false, "DESC");
        public final static Property CoverUrl = new Property(18, String.class, "coverUrl", false, "COVER_URL");
        public final static Property PublicationId = new Property(19, String.class, "publicationId", false, "PUBLICATION_ID");
    }


    public DynamicDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument constructor but also hands the owning DaoSession to the base class.
     */
    public DynamicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "DYNAMIC", so
        // running it on a database that already has the table does nothing instead of raising an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the ordinal order of Properties. NOTICE_ID is TEXT PRIMARY KEY NOT
        // NULL, so a row without a noticeId is rejected; the four primitive fields are INTEGER NOT
        // NULL, and every other text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC\" (" +
                "\"NOTICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: noticeId
                "\"OPERATOR_ID\" TEXT," + // 1: operatorId
                "\"OPERATOR_NAME\" TEXT," + // 2: operatorName
                "\"OPERATOR_DESC\" TEXT," + // 3: operatorDesc
                "\"OPERATOR_HEAD_IMG_URL\" TEXT," + // 4: operatorHeadImgUrl
                "\"NOTICE_TYPES\" TEXT," + // 5: noticeTypes
                "\"TOPIC_COVER_URL\" TEXT," + // 6: topicCoverUrl
                "\"OPERATOR_TIME\" INTEGER NOT NULL ," + // 7: operatorTime
                "\"ARTICLE_TITLE\" TEXT," + // 8: articleTitle
                "\"ARTICLE_COVER_URL\" TEXT," + // 9: articleCoverUrl
                "\"ARTICLE_DETAIL_URL\" TEXT," + // 10: articleDetailUrl
                "\"IS_FAVORITE\" INTEGER NOT NULL ," + // 11: isFavorite
                "\"ARTICLE_ID\" TEXT," + // 12: articleId
                "\"START_NOTICE_ID\" TEXT," + // 13: startNoticeId
                "\"AMOUNT\" INTEGER NOT NULL ," + // 14: amount
                "\"MAN_TYPE\" INTEGER NOT NULL ," + // 15: manType
                "\"TITLE\" TEXT," + // 16: title
                "\"DESC\" TEXT," + // 17: desc
                "\"COVER_URL\" TEXT," + // 18: coverUrl
                "\"PUBLICATION_ID\" TEXT);"); // 19: publicationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; with true
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Dynamic entity) {
        // Statements are reused across entities, so old values are cleared first; a null string
        // field is then simply left unbound and goes in as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, one above the Property ordinal: noticeId, ordinal 0,
        // binds at 1, and publicationId, ordinal 19, binds at 20.
        String noticeId = entity.getNoticeId();
        // If noticeId is null the key parameter stays NULL and SQLite's NOT NULL primary-key
        // constraint makes the insert fail.
        if (noticeId != null) {
            stmt.bindString(1, noticeId);
        }
 
        String operatorId = entity.getOperatorId();
        if (operatorId != null) {
            stmt.bindString(2, operatorId);
        }
 
        String operatorName = entity.getOperatorName();
        if (operatorName != null) {
            stmt.bindString(3, operatorName);
        }
 
        String operatorDesc = entity.getOperatorDesc();
        if (operatorDesc != null) {
            stmt.bindString(4, operatorDesc);
        }
 
        String operatorHeadImgUrl = entity.getOperatorHeadImgUrl();
        if (operatorHeadImgUrl != null) {
            stmt.bindString(5, operatorHeadImgUrl);
        }
 
        String noticeTypes = entity.getNoticeTypes();
        if (noticeTypes != null) {
            stmt.bindString(6, noticeTypes);
        }
 
        String topicCoverUrl = entity.getTopicCoverUrl();
        if (topicCoverUrl != null) {
            stmt.bindString(7, topicCoverUrl);
        }
        // Primitive getters cannot return null, so the long and int columns are bound without a
        // check, matching their NOT NULL declarations.
        stmt.bindLong(8, entity.getOperatorTime());
 
        String articleTitle = entity.getArticleTitle();
        if (articleTitle != null) {
            stmt.bindString(9, articleTitle);
        }
 
        String articleCoverUrl = entity.getArticleCoverUrl();
        if (articleCoverUrl != null) {
            stmt.bindString(10, articleCoverUrl);
        }
 
        String articleDetailUrl = entity.getArticleDetailUrl();
        if (articleDetailUrl != null) {
            stmt.bindString(11, articleDetailUrl);
        }
        // The int isFavorite is widened to long for bindLong; getInt in readEntity gives the same
        // value back.
        stmt.bindLong(12, entity.getIsFavorite());
 
        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(13, articleId);
        }
 
        String startNoticeId = entity.getStartNoticeId();
        if (startNoticeId != null) {
            stmt.bindString(14, startNoticeId);
        }
        stmt.bindLong(15, entity.getAmount());
        stmt.bindLong(16, entity.getManType());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(17, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(18, desc);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(19, coverUrl);
        }
 
        String publicationId = entity.getPublicationId();
        if (publicationId != null) {
            stmt.bindString(20, publicationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Dynamic entity) {
        // Same binding as the DatabaseStatement overload but on Android's SQLiteStatement; the two
        // must keep identical indexes and null handling so either path writes the same row.
        stmt.clearBindings();
 
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(1, noticeId);
        }
 
        String operatorId = entity.getOperatorId();
        if (operatorId != null) {
            stmt.bindString(2, operatorId);
        }
 
        String operatorName = entity.getOperatorName();
        if (operatorName != null) {
            stmt.bindString(3, operatorName);
        }
 
        String operatorDesc = entity.getOperatorDesc();
        if (operatorDesc != null) {
            stmt.bindString(4, operatorDesc);
        }
 
        String operatorHeadImgUrl = entity.getOperatorHeadImgUrl();
        if (operatorHeadImgUrl != null) {
            stmt.bindString(5, operatorHeadImgUrl);
        }
 
        String noticeTypes = entity.getNoticeTypes();
        if (noticeTypes != null) {
            stmt.bindString(6, noticeTypes);
        }
 
        String topicCoverUrl = entity.getTopicCoverUrl();
        if (topicCoverUrl != null) {
            stmt.bindString(7, topicCoverUrl);
        }
        stmt.bindLong(8, entity.getOperatorTime());
 
        String articleTitle = entity.getArticleTitle();
        if (articleTitle != null) {
            stmt.bindString(9, articleTitle);
        }
 
        String articleCoverUrl = entity.getArticleCoverUrl();
        if (articleCoverUrl != null) {
            stmt.bindString(10, articleCoverUrl);
        }
 
        String articleDetailUrl = entity.getArticleDetailUrl();
        if (articleDetailUrl != null) {
            stmt.bindString(11, articleDetailUrl);
        }
        stmt.bindLong(12, entity.getIsFavorite());
 
        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(13, articleId);
        }
 
        String startNoticeId = entity.getStartNoticeId();
        if (startNoticeId != null) {
            stmt.bindString(14, startNoticeId);
        }
        stmt.bindLong(15, entity.getAmount());
        stmt.bindLong(16, entity.getManType());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(17, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(18, desc);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(19, coverUrl);
        }
 
        String publicationId = entity.getPublicationId();
        if (publicationId != null) {
            stmt.bindString(20, publicationId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, so the key sits at offset + 0;
        // a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Dynamic readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, in constructor-argument order; with
        // offset 3, for example, publicationId comes from cursor column 22. String columns check
        // isNull first, while the NOT NULL primitive columns are read directly.
        Dynamic entity = new Dynamic(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // noticeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // operatorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // operatorName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // operatorDesc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // operatorHeadImgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // noticeTypes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // topicCoverUrl
            cursor.getLong(offset + 7), // operatorTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // articleTitle
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // articleCoverUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // articleDetailUrl
            cursor.getInt(offset + 11), // isFavorite
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // articleId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // startNoticeId
            cursor.getInt(offset + 14), // amount
            cursor.getInt(offset + 15), // manType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // title
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // desc
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // coverUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // publicationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Dynamic entity, int offset) {
        // Overwrites every field of an existing entity, its noticeId included, from the same
        // column positions as the constructing readEntity, so the two must change together.
        entity.setNoticeId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOperatorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOperatorName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOperatorDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOperatorHeadImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNoticeTypes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTopicCoverUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOperatorTime(cursor.getLong(offset + 7));
        entity.setArticleTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setArticleCoverUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArticleDetailUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsFavorite(cursor.getInt(offset + 11));
        entity.setArticleId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStartNoticeId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAmount(cursor.getInt(offset + 14));
        entity.setManType(cursor.getInt(offset + 15));
        entity.setTitle(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDesc(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCoverUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPublicationId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Dynamic entity, long rowId) {
        // The key is the entity's own noticeId, not SQLite's rowid, so rowId is ignored and the
        // key set before the insert is returned unchanged.
        return entity.getNoticeId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Dynamic entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getNoticeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Dynamic entity) {
        // True only when noticeId is set; unlike getKey this dereferences entity, so callers must
        // pass a non-null entity.
        return entity.getNoticeId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that Dynamic objects can be changed after creation, which the
        // setter-based readEntity above relies on.
        return true;
    }
    
}
