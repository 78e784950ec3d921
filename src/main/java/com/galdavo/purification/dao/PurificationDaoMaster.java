/*
 * Defines the greenDAO database schema at version 8 for three tables: users, histories and device
 * caches. The constructors register each DAO class so its DaoConfig lands in daoConfigMap, and
 * newSession hands that map to a PurificationDaoSession. The open helpers create the tables on
 * first open; UpgradeOpenHelper rebuilds them when the version changes.
 */
package com.galdavo.purification.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class PurificationDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes an UpgradeOpenHelper drop and recreate every table on the next
     * open, wiping stored users, histories and caches.
     */
    public static final int SCHEMA_VERSION = 8;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PurificationUserDao.createTable(db, ifNotExists);
        PurificationHistroyDao.createTable(db, ifNotExists);
        DeviceCacheDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        PurificationUserDao.dropTable(db, ifExists);
        PurificationHistroyDao.dropTable(db, ifExists);
        DeviceCacheDao.dropTable(db, ifExists);
    }

    public static abstract class DaoOpenHelper extends DatabaseOpenHelper {
        public DaoOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because the tables are absent here: either the database is new
            // or onUpgrade has just dropped them.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class UpgradeOpenHelper extends DaoOpenHelper {
        public UpgradeOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true, so a table missing from the older schema does not fail the
            // upgrade; no data is migrated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public PurificationDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public PurificationDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PurificationUserDao.class);
        registerDaoClass(PurificationHistroyDao.class);
        registerDaoClass(DeviceCacheDao.class);
    }

    public PurificationDaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same cached object.
        return new PurificationDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public PurificationDaoSession newSession(IdentityScopeType type) {
        return new PurificationDaoSession(db, type, daoConfigMap);
    }

}
