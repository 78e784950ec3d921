/*
 * Maps DeviceCache entities to the DEVICE_CACHE SQLite table through greenDAO's AbstractDao, keyed
 * by a text barcode. The same six-column order is shared by four places: the Properties ordinals,
 * the column order in createTable, the 1-based bind indices in bindValues and the cursor offsets
 * in readEntity. A column added or moved must therefore change in all four places. Entities reach
 * the table through bindValues and come back through either readEntity overload.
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
 * DAO for table "DEVICE_CACHE".
*/
public class DeviceCacheDao extends AbstractDao<DeviceCache, String> {

	public static final String TABLENAME = "DEVICE_CACHE";

	/**
	 * Properties of entity DeviceCache.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 and the primary-key flag make barcodeId the key. Each ordinal is the column's
		 * cursor offset, and the ordinal plus one is its bind index.
		 */
		public final static Property barcodeId = new Property(0, String.class,
				"barcodeId", true, "BARCODE_ID");
		public final static Property time = new Property(1, String.class,
				"time", false, "TIME");
		public final static Property tdsIn = new Property(2, Float.class,
				"tdsIn", false, "TDS_IN");
		public final static Property tdsOut = new Property(3, Float.class,
				"tdsOut", false, "TDS_OUT");
		public final static Property temp = new Property(4, Float.class,
				"temp", false, "TEMP");
		public final static Property waterCommand = new Property(5,
				String.class, "waterCommand", false, "WATER_COMMAND");
	}

	public DeviceCacheDao(DaoConfig config, PurificationDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// When ifNotExists is true the statement reads CREATE TABLE IF NOT EXISTS, so calling this
		// on a database that already has the table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "\"DEVICE_CACHE\" ("
				+ "\"BARCODE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: barcodeId
				"\"TIME\" TEXT," + // 1: time
				"\"TDS_IN\" REAL," + // 2: tdsIn
				"\"TDS_OUT\" REAL," + // 3: tdsOut
				"\"TEMP\" REAL," + // 4: temp
				"\"WATER_COMMAND\" TEXT);"); // 5: waterCommand
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "\"DEVICE_CACHE\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, DeviceCache entity) {
		// Clears values left from the previous entity bound to a reused statement. Each parameter
		// skipped below for a null field then stays NULL in the written row.
		stmt.clearBindings();

		// The key column is TEXT PRIMARY KEY NOT NULL, so the barcode is bound with no null check.
		// The entity's getAlias value fills the TIME column.
		stmt.bindString(1, entity.getBarcode());

		String time = entity.getAlias();
		if (time != null) {
			stmt.bindString(2, time);
		}

		Float tdsIn = entity.getInWater();
		if (tdsIn != null) {
			// The Float widens to double for the REAL column. For example, 0.1f is stored as
			// 0.10000000149011612, and getFloat in readEntity narrows it back to 0.1f.
			stmt.bindDouble(3, tdsIn);
		}

		Float tdsOut = entity.getOutWater();
		if (tdsOut != null) {
			stmt.bindDouble(4, tdsOut);
		}

		Float temp = entity.getDesalinationRate();
		if (temp != null) {
			stmt.bindDouble(5, temp);
		}

		String waterCommand = entity.getType();
		if (waterCommand != null) {
			stmt.bindString(6, waterCommand);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, DeviceCache entity) {
		stmt.clearBindings();

		stmt.bindString(1, entity.getBarcode());

		String time = entity.getAlias();
		if (time != null) {
			stmt.bindString(2, time);
		}

		Float tdsIn = entity.getInWater();
		if (tdsIn != null) {
			stmt.bindDouble(3, tdsIn);
		}

		Float tdsOut = entity.getOutWater();
		if (tdsOut != null) {
			stmt.bindDouble(4, tdsOut);
		}

		Float temp = entity.getDesalinationRate();
		if (temp != null) {
			stmt.bindDouble(5, temp);
		}

		String waterCommand = entity.getType();
		if (waterCommand != null) {
			stmt.bindString(6, waterCommand);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the TEXT barcode in the first column of the row at the given offset.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public DeviceCache readEntity(Cursor cursor, int offset) {
		// Each nullable column is tested with isNull first, so a NULL column becomes a null field
		// rather than whatever getFloat or getString would give for NULL.
		DeviceCache entity = new DeviceCache(
				cursor.getString(offset + 0), // barcodeId
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // time
				cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // tdsIn
				cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // tdsOut
				cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // temp
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // waterCommand
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, DeviceCache entity, int offset) {
		// Refills an existing entity from the row, using the setters that pair with the getters in
		// bindValues at the same positions.
		entity.setBarcode(cursor.getString(offset + 0));
		entity.setAlias(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setInWater(cursor.isNull(offset + 2) ? null : cursor
				.getFloat(offset + 2));
		entity.setOutWater(cursor.isNull(offset + 3) ? null : cursor
				.getFloat(offset + 3));
		entity.setDesalinationRate(cursor.isNull(offset + 4) ? null : cursor
				.getFloat(offset + 4));
		entity.setType(cursor.isNull(offset + 5) ? null : cursor
				.getString(offset + 5));
	}

	@Override
	protected final String updateKeyAfterInsert(DeviceCache entity,
			long rowId) {
		// The key is the barcode the entity already holds, so the SQLite row id passed in is
		// ignored.
		return entity.getBarcode();
	}

	@Override
	public String getKey(DeviceCache entity) {
		if (entity != null) {
			return entity.getBarcode();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(DeviceCache entity) {
		// Throws for every entity, so this DAO never reports whether a DeviceCache has its key
		// set.
		throw new UnsupportedOperationException(
				"Unsupported for entities with a non-null key");
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// Returning true lets AbstractDao update existing rows of this table.
		return true;
	}

}
