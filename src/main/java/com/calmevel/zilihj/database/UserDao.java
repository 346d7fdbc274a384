/*
 * Maps User objects to and from the USER table of a greenDAO database. Properties fixes each
 * field's column index and name, createTable and dropTable issue the schema SQL, bindValues writes
 * an entity into a prepared statement, and the two readEntity methods read one back from a cursor.
 * All of these depend on one sixteen-column order, from id at index 0 to isPublication at index
 * 15, so a column added or moved must be changed in every one of them together. The primary key is
 * the primitive id: it is bound on every write and set from the row id after an insert.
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
 * The key type is Long while the entity holds a primitive long id, so a key is boxed on the way
 * out and is null only for a null entity.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is also the cursor offset used by readKey and readEntity, and _id is the
         * column name Android's CursorAdapter expects.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * The customerId field is stored in the USER_ID column, so a query on
         * Properties.CustomerId, such as the lookup in ChangeDBUserRequest, filters on USER_ID.
         */
        public final static Property CustomerId = new Property(1, String.class, "customerId", false, "USER_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property HeadImgUrl = new Property(3, String.class, "headImgUrl", false, "HEAD_IMG_URL");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property WeChat = new Property(5, String.class, "weChat", false, "WE_CHAT");
        public final static Property Weibo = new Property(6, String.class, "weibo", false, "WEIBO");
        public final static Property Sign = new Property(7, String.class, "sign", false, "SIGN");
        public final static Property Province = new Property(8, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(9, String.class, "city", false, "CITY");
        /**
         * Sex, IsReal, FavoriteCounts and IsPublication are primitive ints, so their columns are
         * NOT NULL and are read without an isNull check.
         */
        public final static Property Sex = new Property(10, int.class, "sex", false, "SEX");
        public final static Property Token = new Property(11, String.class, "token", false, "TOKEN");
        public final static Property SecretKey = new Property(12, String.class, "secretKey", false, "SECRET_KEY");
        public final static Property IsReal = new Property(13, int.class, "isReal", false, "IS_REAL");
        public final static Property FavoriteCounts = new Property(14, int.class, "favoriteCounts", false, "FAVORITE_COUNTS");
        public final static Property IsPublication = new Property(15, int.class, "isPublication", false, "IS_PUBLICATION");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "USER" (...), so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: customerId
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"HEAD_IMG_URL\" TEXT," + // 3: headImgUrl
                "\"PHONE\" TEXT," + // 4: phone
                "\"WE_CHAT\" TEXT," + // 5: weChat
                "\"WEIBO\" TEXT," + // 6: weibo
                "\"SIGN\" TEXT," + // 7: sign
                "\"PROVINCE\" TEXT," + // 8: province
                "\"CITY\" TEXT," + // 9: city
                "\"SEX\" INTEGER NOT NULL ," + // 10: sex
                "\"TOKEN\" TEXT," + // 11: token
                "\"SECRET_KEY\" TEXT," + // 12: secretKey
                "\"IS_REAL\" INTEGER NOT NULL ," + // 13: isReal
                "\"FAVORITE_COUNTS\" INTEGER NOT NULL ," + // 14: favoriteCounts
                "\"IS_PUBLICATION\" INTEGER NOT NULL );"); // 15: isPublication
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first matters because null strings are skipped rather than bound; without it, a
        // statement reused for a second user would keep the previous user's value in that slot.
        stmt.clearBindings();
        // Statement indexes are 1-based, one above the Property ordinal: id has ordinal 0 and is
        // bound at 1, and isPublication has ordinal 15 and is bound at 16.
        stmt.bindLong(1, entity.getId());
 
        String customerId = entity.getCustomerId();
        // A null string is left unbound, which after clearBindings stores NULL in the column.
        if (customerId != null) {
            stmt.bindString(2, customerId);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(4, headImgUrl);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String weChat = entity.getWeChat();
        if (weChat != null) {
            stmt.bindString(6, weChat);
        }
 
        String weibo = entity.getWeibo();
        if (weibo != null) {
            stmt.bindString(7, weibo);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(8, sign);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(9, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }
        // sex is bound unconditionally because it is a primitive and its column is NOT NULL.
        stmt.bindLong(11, entity.getSex());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(12, token);
        }
 
        String secretKey = entity.getSecretKey();
        if (secretKey != null) {
            stmt.bindString(13, secretKey);
        }
        stmt.bindLong(14, entity.getIsReal());
        stmt.bindLong(15, entity.getFavoriteCounts());
        stmt.bindLong(16, entity.getIsPublication());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same binding as the DatabaseStatement overload, written for the raw Android statement;
        // the two must keep identical index order.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindString(2, customerId);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(4, headImgUrl);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String weChat = entity.getWeChat();
        if (weChat != null) {
            stmt.bindString(6, weChat);
        }
 
        String weibo = entity.getWeibo();
        if (weibo != null) {
            stmt.bindString(7, weibo);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(8, sign);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(9, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }
        stmt.bindLong(11, entity.getSex());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(12, token);
        }
 
        String secretKey = entity.getSecretKey();
        if (secretKey != null) {
            stmt.bindString(13, secretKey);
        }
        stmt.bindLong(14, entity.getIsReal());
        stmt.bindLong(15, entity.getFavoriteCounts());
        stmt.bindLong(16, entity.getIsPublication());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset allows reading rows where the
        // entity's columns do not start at 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments must follow the User constructor's parameter order exactly: the strings all
        // share one type, so two swapped fields would still compile and silently land in the wrong
        // properties.
        User entity = new User( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headImgUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // weChat
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // weibo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sign
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // province
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // city
            cursor.getInt(offset + 10), // sex
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // token
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // secretKey
            cursor.getInt(offset + 13), // isReal
            cursor.getInt(offset + 14), // favoriteCounts
            cursor.getInt(offset + 15) // isPublication
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form, so a change to one must be copied to the other.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCustomerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeChat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWeibo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSign(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProvince(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCity(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSex(cursor.getInt(offset + 10));
        entity.setToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSecretKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsReal(cursor.getInt(offset + 13));
        entity.setFavoriteCounts(cursor.getInt(offset + 14));
        entity.setIsPublication(cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Writes SQLite's new row id back into the entity. Because id is always bound as INTEGER
        // PRIMARY KEY, this equals the id the entity already carried.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Null comes back only for a null entity; any User yields its id, including 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that loaded User instances may be refreshed in place, which the
        // three-argument readEntity supports.
        return true;
    }
    
}
