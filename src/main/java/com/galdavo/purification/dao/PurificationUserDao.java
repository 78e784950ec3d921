/*
 * Maps PurificationUser objects to rows of a 39-column SQLite table named PURIFICATION_USER and
 * back, on top of greenDAO's AbstractDao, which calls these overrides during inserts, updates and
 * queries. createTable and dropTable manage the schema. The two bindValues methods copy an
 * entity's fields into statement parameters 1 to 39, and readKey and the two readEntity methods
 * pull them back from cursor columns offset+0 to offset+38. The read and write paths all depend on
 * one fixed column order: the ordinal in Properties, the position in createTable, the bind index
 * minus one and the cursor offset must agree. After an insert, updateKeyAfterInsert writes the
 * generated row id back into the entity so that later updates and deletes can find its row.
 */
package com.galdavo.purification.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type matches the "_id" column, and a null key means the entity has no row yet.
 */
public class PurificationUserDao extends AbstractDao<PurificationUser, Long> {
    /**
     * The same table name is written out as a literal in createTable and dropTable, so a rename
     * has to change all three places.
     */
    public static final String TABLENAME = "PURIFICATION_USER";

    /**
     * Column descriptors for greenDAO query building. The first argument is the ordinal, which is
     * also the column position and the cursor offset used in readEntity. The string before the
     * boolean is the Java-side property name, the boolean marks the primary key, and the last
     * string is the SQL column name.
     */
    public static class Properties {
        /**
         * This is the only descriptor whose primary-key flag is true, and queries on it target the
         * "_id" column, which is ordinal 0.
         */
        public final static Property primaryKey = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals 1 to 4 are the only data columns declared NOT NULL in createTable, and
         * bindValues binds them without a null check.
         */
        public final static Property userToken = new Property(1, String.class, "userToken", false, "USER_TOKEN");
        public final static Property userId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property userAccount = new Property(3, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static Property iotConnection = new Property(4, String.class, "iotConnection", false, "IOT_CONNECTION");
        public final static Property getuiCid = new Property(5, String.class, "getuiCId", false, "GETUI_CID");
        public final static Property userPhone = new Property(6, String.class, "userPhone", false, "USER_PHONE");
        public final static Property userType = new Property(7, String.class, "userType", false, "USER_TYPE");
        public final static Property userStatus = new Property(8, String.class, "userStatus", false, "USER_STATUS");
        public final static Property userSex = new Property(9, String.class, "userSex", false, "USER_SEX");
        public final static Property userPhoto = new Property(10, String.class, "userPhoto", false, "USER_PHOTO");
        public final static Property provinceId = new Property(11, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property cityId = new Property(12, String.class, "cityId", false, "CITY_ID");
        public final static Property areaId = new Property(13, String.class, "areaId", false, "AREA_ID");
        public final static Property provinceName = new Property(14, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property cityName = new Property(15, String.class, "cityName", false, "CITY_NAME");
        public final static Property areaName = new Property(16, String.class, "areaName", false, "AREA_NAME");
        public final static Property region = new Property(17, String.class, "region", false, "REGION");
        public final static Property userNickName = new Property(18, String.class, "userNickName", false, "USER_NICK_NAME");
        public final static Property userRegistTime = new Property(19, String.class, "userRegistTime", false, "USER_REGIST_TIME");
        public final static Property lastLoginTime = new Property(20, String.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        public final static Property address = new Property(21, String.class, "address", false, "ADDRESS");
        /**
         * The two Boolean properties at ordinals 22 and 23 are stored as INTEGER 0 or 1, because
         * bindValues converts them and readEntity converts them back.
         */
        public final static Property isPush = new Property(22, Boolean.class, "isPush", false, "IS_PUSH");
        public final static Property isFilterPush = new Property(23, Boolean.class, "isFilterPush", false, "IS_FILTER_PUSH");
        public final static Property wxopenId = new Property(24, String.class, "wxopenId", false, "WXOPEN_ID");
        /**
         * The Integer properties are stored as INTEGER through bindLong and read back with getInt.
         */
        public final static Property filterRemindDay = new Property(25, Integer.class, "filterRemindDay", false, "FILTER_REMIND_DAY");
        public final static Property tdsCount = new Property(26, Integer.class, "tdsCount", false, "TDS_COUNT");
        public final static Property tdsRange = new Property(27, String.class, "tdsRange", false, "TDS_RANGE");
        public final static Property tdsRangeMin = new Property(28, Integer.class, "tdsRangeMin", false, "TDS_RANGE_MIN");
        public final static Property tdsRangeMax = new Property(29, Integer.class, "tdsRangeMax", false, "TDS_RANGE_MAX");
        public final static Property tdsLowColor = new Property(30, String.class, "tdsLowColor", false, "TDS_LOW_COLOR");
        public final static Property tdsNormalColor = new Property(31, String.class, "tdsNormalColor", false, "TDS_NORMAL_COLOR");
        public final static Property tdsHighColor = new Property(32, String.class, "tdsHighColor", false, "TDS_HIGH_COLOR");
        public final static Property tdsUnit = new Property(33, String.class, "tdsUnit", false, "TDS_UNIT");
        public final static Property filterLife1 = new Property(34, Integer.class, "filterLife1", false, "FILTER_LIFE1");
        public final static Property filterLife2 = new Property(35, Integer.class, "filterLife2", false, "FILTER_LIFE2");
        public final static Property filterLife3 = new Property(36, Integer.class, "filterLife3", false, "FILTER_LIFE3");
        public final static Property filterLife4 = new Property(37, Integer.class, "filterLife4", false, "FILTER_LIFE4");
        public final static Property filterLife5 = new Property(38, Integer.class, "filterLife5", false, "FILTER_LIFE5");
    }


    /**
     * Hands the config and session to AbstractDao, which takes the table's statements and identity
     * scope from the config; nothing else is set up here.
     */
    public PurificationUserDao(DaoConfig config, PurificationDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS "PURIFICATION_USER" (",
        // so calling it when the table already exists does nothing. With false, a second call
        // fails with an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of columns in this statement fixes every position used elsewhere, so "_id" is
        // position 0 and FILTER_LIFE5 is position 38. AUTOINCREMENT makes SQLite hand out row ids
        // that are never reused after a delete. An insert that leaves any of the four NOT NULL
        // columns empty is rejected by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"PURIFICATION_USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_TOKEN\" TEXT NOT NULL ," + // 1: userToken
                "\"USER_ID\" TEXT NOT NULL ," + // 2: userId
                "\"USER_ACCOUNT\" TEXT NOT NULL ," + // 3: userAccount
                "\"IOT_CONNECTION\" TEXT NOT NULL ," + // 4: iotConnection
                "\"GETUI_CID\" TEXT," + // 5: getuiCId
                "\"USER_PHONE\" TEXT," + // 6: userPhone
                "\"USER_TYPE\" TEXT," + // 7: userType
                "\"USER_STATUS\" TEXT," + // 8: userStatus
                "\"USER_SEX\" TEXT," + // 9: userSex
                "\"USER_PHOTO\" TEXT," + // 10: userPhoto
                "\"PROVINCE_ID\" TEXT," + // 11: provinceId
                "\"CITY_ID\" TEXT," + // 12: cityId
                "\"AREA_ID\" TEXT," + // 13: areaId
                "\"PROVINCE_NAME\" TEXT," + // 14: provinceName
                "\"CITY_NAME\" TEXT," + // 15: cityName
                "\"AREA_NAME\" TEXT," + // 16: areaName
                "\"REGION\" TEXT," + // 17: region
                "\"USER_NICK_NAME\" TEXT," + // 18: userNickName
                "\"USER_REGIST_TIME\" TEXT," + // 19: userRegistTime
                "\"LAST_LOGIN_TIME\" TEXT," + // 20: lastLoginTime
                "\"ADDRESS\" TEXT," + // 21: address
                "\"IS_PUSH\" INTEGER," + // 22: isPush
                "\"IS_FILTER_PUSH\" INTEGER," + // 23: isFilterPush
                "\"WXOPEN_ID\" TEXT," + // 24: wxopenId
                "\"FILTER_REMIND_DAY\" INTEGER," + // 25: filterRemindDay
                "\"TDS_COUNT\" INTEGER," + // 26: tdsCount
                "\"TDS_RANGE\" TEXT," + // 27: tdsRange
                "\"TDS_RANGE_MIN\" INTEGER," + // 28: tdsRangeMin
                "\"TDS_RANGE_MAX\" INTEGER," + // 29: tdsRangeMax
                "\"TDS_LOW_COLOR\" TEXT," + // 30: tdsLowColor
                "\"TDS_NORMAL_COLOR\" TEXT," + // 31: tdsNormalColor
                "\"TDS_HIGH_COLOR\" TEXT," + // 32: tdsHighColor
                "\"TDS_UNIT\" TEXT," + // 33: tdsUnit
                "\"FILTER_LIFE1\" INTEGER," + // 34: filterLife1
                "\"FILTER_LIFE2\" INTEGER," + // 35: filterLife2
                "\"FILTER_LIFE3\" INTEGER," + // 36: filterLife3
                "\"FILTER_LIFE4\" INTEGER," + // 37: filterLife4
                "\"FILTER_LIFE5\" INTEGER);"); // 38: filterLife5
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error; with true it is a
        // no-op. All rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PURIFICATION_USER\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's DatabaseStatement
     * wrapper. SQL parameters count from 1, so parameter n fills the column at ordinal n-1. For
     * example, parameter 22 takes getAddress and fills ADDRESS at ordinal 21. Values land in
     * columns by position only, so the getter names have no effect on which column a value
     * reaches.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PurificationUser entity) {
        // The statement object can be reused across calls, so without clearing, a field skipped
        // below for being null would keep whatever value an earlier entity bound there instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite pick the next AUTOINCREMENT id
        // on insert; a set id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These four are bound unconditionally, matching the NOT NULL columns 1 to 4, so the
        // entity must carry non-null values for all of them before it is saved.
        stmt.bindString(2, entity.getToken());
        stmt.bindString(3, entity.getUserId());
        stmt.bindString(4, entity.getUserPhone());
        stmt.bindString(5, entity.getConnStr());
 
        // Every optional field from here to the end follows the same pattern: a null value is
        // skipped and the parameter stays NULL because of clearBindings above.
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }
 
        String phoneAlt = entity.getPhoneAlt();
        if (phoneAlt != null) {
            stmt.bindString(7, phoneAlt);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(9, language);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(10, sex);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(11, photo);
        }
 
        String pushToken = entity.getPushToken();
        if (pushToken != null) {
            stmt.bindString(12, pushToken);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(13, cid);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(14, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(15, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(17, area);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(18, street);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(19, nickname);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(20, birthday);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(21, signature);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(22, address);
        }
 
        // Booleans are stored as 1 or 0, so true becomes 1L and false becomes 0L. readEntity turns
        // them back with getShort(...) != 0, which gives true for 1 and false for 0.
        Boolean filterPush = entity.getFilterPush();
        if (filterPush != null) {
            stmt.bindLong(23, filterPush ? 1L: 0L);
        }
 
        Boolean pushEnabled = entity.getPushEnabled();
        if (pushEnabled != null) {
            stmt.bindLong(24, pushEnabled ? 1L: 0L);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(25, timezone);
        }
 
        // Integer values are unboxed and widened to long for bindLong, so a value such as 30 is
        // stored as INTEGER 30 and can be read back with getInt without loss.
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(26, age);
        }
 
        Integer listCount = entity.getListCount();
        if (listCount != null) {
            stmt.bindLong(27, listCount);
        }
 
        String historyList = entity.getHistoryList();
        if (historyList != null) {
            stmt.bindString(28, historyList);
        }
 
        Integer upperLimit = entity.getUpperLimit();
        if (upperLimit != null) {
            stmt.bindLong(29, upperLimit);
        }
 
        Integer warnLimit = entity.getWarnLimit();
        if (warnLimit != null) {
            stmt.bindLong(30, warnLimit);
        }
 
        String colorPrimary = entity.getColorPrimary();
        if (colorPrimary != null) {
            stmt.bindString(31, colorPrimary);
        }
 
        String colorSecondary = entity.getColorSecondary();
        if (colorSecondary != null) {
            stmt.bindString(32, colorSecondary);
        }
 
        String colorAccent = entity.getColorAccent();
        if (colorAccent != null) {
            stmt.bindString(33, colorAccent);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(34, unit);
        }
 
        Integer filterLifeDays = entity.getFilterLifeDays();
        if (filterLifeDays != null) {
            stmt.bindLong(35, filterLifeDays);
        }
 
        Integer preFilterDays = entity.getPreFilterDays();
        if (preFilterDays != null) {
            stmt.bindLong(36, preFilterDays);
        }
 
        Integer roFilterDays = entity.getRoFilterDays();
        if (roFilterDays != null) {
            stmt.bindLong(37, roFilterDays);
        }
 
        Integer resinDays = entity.getResinDays();
        if (resinDays != null) {
            stmt.bindLong(38, resinDays);
        }
 
        // Parameter 39 is the last one and fills FILTER_LIFE5 at ordinal 38. Adding a column means
        // adding parameter 40 here and in the other overload, along with a new Properties entry, a
        // new createTable column and a new cursor offset in both readEntity methods.
        Integer carbonDays = entity.getCarbonDays();
        if (carbonDays != null) {
            stmt.bindLong(39, carbonDays);
        }
    }

    /**
     * Does the same binding against Android's own SQLiteStatement. The base class may call either
     * overload, so both must bind the same getters to the same indexes in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PurificationUser entity) {
        // Clearing is needed here for the same reason as in the other overload: a null field must
        // leave its parameter NULL rather than a value left over from the last use of the
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // On the platform statement, bindString throws IllegalArgumentException when given null. A
        // null token, userId, userPhone or connStr therefore fails here, before SQLite's NOT NULL
        // check is reached.
        stmt.bindString(2, entity.getToken());
        stmt.bindString(3, entity.getUserId());
        stmt.bindString(4, entity.getUserPhone());
        stmt.bindString(5, entity.getConnStr());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }
 
        String phoneAlt = entity.getPhoneAlt();
        if (phoneAlt != null) {
            stmt.bindString(7, phoneAlt);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(9, language);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(10, sex);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(11, photo);
        }
 
        String pushToken = entity.getPushToken();
        if (pushToken != null) {
            stmt.bindString(12, pushToken);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(13, cid);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(14, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(15, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(17, area);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(18, street);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(19, nickname);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(20, birthday);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(21, signature);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(22, address);
        }
 
        // Same 1L or 0L encoding as the other overload, so rows written through either statement
        // type read back identically.
        Boolean filterPush = entity.getFilterPush();
        if (filterPush != null) {
            stmt.bindLong(23, filterPush ? 1L: 0L);
        }
 
        Boolean pushEnabled = entity.getPushEnabled();
        if (pushEnabled != null) {
            stmt.bindLong(24, pushEnabled ? 1L: 0L);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(25, timezone);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(26, age);
        }
 
        Integer listCount = entity.getListCount();
        if (listCount != null) {
            stmt.bindLong(27, listCount);
        }
 
        String historyList = entity.getHistoryList();
        if (historyList != null) {
            stmt.bindString(28, historyList);
        }
 
        Integer upperLimit = entity.getUpperLimit();
        if (upperLimit != null) {
            stmt.bindLong(29, upperLimit);
        }
 
        Integer warnLimit = entity.getWarnLimit();
        if (warnLimit != null) {
            stmt.bindLong(30, warnLimit);
        }
 
        String colorPrimary = entity.getColorPrimary();
        if (colorPrimary != null) {
            stmt.bindString(31, colorPrimary);
        }
 
        String colorSecondary = entity.getColorSecondary();
        if (colorSecondary != null) {
            stmt.bindString(32, colorSecondary);
        }
 
        String colorAccent = entity.getColorAccent();
        if (colorAccent != null) {
            stmt.bindString(33, colorAccent);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(34, unit);
        }
 
        Integer filterLifeDays = entity.getFilterLifeDays();
        if (filterLifeDays != null) {
            stmt.bindLong(35, filterLifeDays);
        }
 
        Integer preFilterDays = entity.getPreFilterDays();
        if (preFilterDays != null) {
            stmt.bindLong(36, preFilterDays);
        }
 
        Integer roFilterDays = entity.getRoFilterDays();
        if (roFilterDays != null) {
            stmt.bindLong(37, roFilterDays);
        }
 
        Integer resinDays = entity.getResinDays();
        if (resinDays != null) {
            stmt.bindLong(38, resinDays);
        }
 
        Integer carbonDays = entity.getCarbonDays();
        if (carbonDays != null) {
            stmt.bindLong(39, carbonDays);
        }
    }

    /**
     * Reads only the id column at the given offset, so it works on any cursor that places this
     * entity's columns starting at offset. For example, a NULL there yields null, and a stored 7
     * yields 7L.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PurificationUser readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its constructor, whose argument order must follow the column
        // order exactly. offset is added to every index so the entity's columns can start past the
        // beginning of a wider cursor row. Columns 1 to 4 are read without an isNull check because
        // the schema forbids NULL in them. For the Boolean columns, getShort != 0 means any
        // non-zero stored value reads as true, while a NULL stays null rather than becoming false.
        PurificationUser entity = new PurificationUser(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userToken
            cursor.getString(offset + 2), // userId
            cursor.getString(offset + 3), // userAccount
            cursor.getString(offset + 4), // iotConnection
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // getuiCId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userPhone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userSex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userPhoto
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // provinceId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cityId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // areaId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // provinceName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // cityName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // areaName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // region
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userNickName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // userRegistTime
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // lastLoginTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // address
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // isPush
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // isFilterPush
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // wxopenId
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // filterRemindDay
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // tdsCount
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // tdsRange
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // tdsRangeMin
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // tdsRangeMax
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // tdsLowColor
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // tdsNormalColor
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // tdsHighColor
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // tdsUnit
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // filterLife1
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // filterLife2
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // filterLife3
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // filterLife4
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38) // filterLife5
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PurificationUser entity, int offset) {
        // Overwrites every field of an existing object from the row, including setting fields to
        // null where the column is NULL, so a refreshed entity keeps no stale values. It uses the
        // same offset rule as the constructor-based variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.getString(offset + 1));
        entity.setUserId(cursor.getString(offset + 2));
        entity.setUserPhone(cursor.getString(offset + 3));
        entity.setConnStr(cursor.getString(offset + 4));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoneAlt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLanguage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSex(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhoto(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPushToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCountry(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProvince(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCity(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setArea(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStreet(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNickname(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBirthday(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSignature(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAddress(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Reverses the 1/0 encoding from bindValues: a stored 1 gives true, 0 gives false, and
        // NULL gives null.
        entity.setFilterPush(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setPushEnabled(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setTimezone(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // getInt is enough because these columns are only ever written from Integer values through
        // bindLong.
        entity.setAge(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setListCount(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setHistoryList(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUpperLimit(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setWarnLimit(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setColorPrimary(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setColorSecondary(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setColorAccent(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setUnit(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setFilterLifeDays(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setPreFilterDays(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setRoFilterDays(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setResinDays(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setCarbonDays(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PurificationUser entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. Storing it on the entity means a later
        // update or delete through hasKey and getKey targets that row, and the returned Long is
        // the key the base class goes on to use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PurificationUser entity) {
        // Null-safe: it returns null both for a null entity and for an entity that has not been
        // inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PurificationUser entity) {
        // The entity must not be null here, unlike in getKey, and the result is false while the id
        // is unset, as it is for a new entity before insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class it may change an existing entity object in place,
        // which the setter-based readEntity and updateKeyAfterInsert depend on.
        return true;
    }
    
}
