/*
 * Maps PurificationHistory entities to the PURIFICATION_HISTROY table through greenDAO's
 * AbstractDao, keyed by an autoincremented long _id. bindValues writes rows by binding nine entity
 * fields into parameters 1 to 9. readEntity reads them back from the same nine columns by cursor
 * offset. After an insert, updateKeyAfterInsert copies SQLite's new row id into the entity.
 * Property ordinals, createTable column order, bind indices and cursor offsets share one order,
 * and the getter used for each bind index pairs with the setter used at the same offset.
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
* DAO for table "PURIFICATION_HISTROY".
*/
public class PurificationHistroyDao extends AbstractDao<PurificationHistory,Long>{

    public static final String TABLENAME = "PURIFICATION_HISTROY";

    /**
     * Properties of entity PurificationHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * The property name is id and the column is _id; ordinal 0 and the primary-key flag mark
         * it as the key.
         */
        public final static Property rowId = new Property(0, Long.class, "id", true, "_id");
        public final static Property year = new Property(1, Integer.class, "year", false, "YEAR");
        public final static Property month = new Property(2, Integer.class, "month", false, "MONTH");
        public final static Property day = new Property(3, Integer.class, "day", false, "DAY");
        public final static Property btid = new Property(4, String.class, "btid", false, "BTID");
        public final static Property water = new Property(5, String.class, "water", false, "WATER");
        public final static Property temper = new Property(6, String.class, "temper", false, "TEMPER");
        /**
         * The property name and column keep the spellings quailty and QUAILTY, so queries by name
         * must use these exact strings.
         */
        public final static Property quality = new Property(7, String.class, "quailty", false, "QUAILTY");
        public final static Property type = new Property(8, String.class, "type", false, "TYPE");
    }


    public PurificationHistroyDao(DaoConfig config, PurificationDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY AUTOINCREMENT makes it SQLite's rowid, and SQLite
        // never reuses an id, even after the highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"PURIFICATION_HISTROY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YEAR\" INTEGER," + // 1: year
                "\"MONTH\" INTEGER," + // 2: month
                "\"DAY\" INTEGER," + // 3: day
                "\"BTID\" TEXT," + // 4: btid
                "\"WATER\" TEXT," + // 5: water
                "\"TEMPER\" TEXT," + // 6: temper
                "\"QUAILTY\" TEXT," + // 7: quality
                "\"TYPE\" TEXT);"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PURIFICATION_HISTROY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PurificationHistory entity) {
        // Clears the previous entity's values, so a skipped null field is written as NULL rather
        // than carrying over.
        stmt.clearBindings();

        // A null id leaves _id unbound, so SQLite assigns the next id on insert; a set id is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Column YEAR receives getTemperature, MONTH receives getTdsIn and DAY receives getTdsOut,
        // each widened to long (25 binds as 25L). readEntity uses the matching setters at offsets
        // 1 to 3, so the values round-trip unchanged.
        Integer year = entity.getTemperature();
        if (year != null) {
            stmt.bindLong(2, year);
        }

        Integer month = entity.getTdsIn();
        if (month != null) {
            stmt.bindLong(3, month);
        }

        Integer day = entity.getTdsOut();
        if (day != null) {
            stmt.bindLong(4, day);
        }

        // The string fields map as follows: getRetDate to BTID, getType to WATER, getPureWater to
        // TEMPER, getTotalWater to QUAILTY and getDesalinationRate to TYPE. The setters at offsets
        // 4 to 8 mirror this order.
        String btid = entity.getRetDate();
        if (btid != null) {
            stmt.bindString(5, btid);
        }

        String water = entity.getType();
        if (water != null) {
            stmt.bindString(6, water);
        }

        String temper = entity.getPureWater();
        if (temper != null) {
            stmt.bindString(7, temper);
        }

        String quality = entity.getTotalWater();
        if (quality != null) {
            stmt.bindString(8, quality);
        }

        String type = entity.getDesalinationRate();
        if (type != null) {
            stmt.bindString(9, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PurificationHistory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer year = entity.getTemperature();
        if (year != null) {
            stmt.bindLong(2, year);
        }

        Integer month = entity.getTdsIn();
        if (month != null) {
            stmt.bindLong(3, month);
        }

        Integer day = entity.getTdsOut();
        if (day != null) {
            stmt.bindLong(4, day);
        }

        String btid = entity.getRetDate();
        if (btid != null) {
            stmt.bindString(5, btid);
        }

        String water = entity.getType();
        if (water != null) {
            stmt.bindString(6, water);
        }

        String temper = entity.getPureWater();
        if (temper != null) {
            stmt.bindString(7, temper);
        }

        String quality = entity.getTotalWater();
        if (quality != null) {
            stmt.bindString(8, quality);
        }

        String type = entity.getDesalinationRate();
        if (type != null) {
            stmt.bindString(9, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, matching the nullable Long key type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PurificationHistory readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor in column order, and each isNull check keeps a NULL
        // column as a null field.
        PurificationHistory entity = new PurificationHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // year
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // month
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // day
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // btid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // water
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // temper
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // quality
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PurificationHistory entity, int offset) {
        // Refills an existing entity in place from the same nine offsets and setter pairing that
        // bindValues uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemperature(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTdsIn(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTdsOut(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRetDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPureWater(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTotalWater(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDesalinationRate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PurificationHistory entity, long rowId) {
        // Writes the id SQLite assigned back into the entity so later key-based operations find
        // this row. For example, an insert given row id 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PurificationHistory entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PurificationHistory entity) {
        // True once the entity has an id, whether set before insert or copied back by
        // updateKeyAfterInsert. Unlike getKey, this dereferences the entity without a null check.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows of this table by key.
        return true;
    }
    
}
