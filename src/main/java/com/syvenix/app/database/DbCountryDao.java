/*
 * Maps DbCountry objects to rows of the DB_COUNTRY SQLite table for greenDAO's AbstractDao. The
 * base class calls bindValues to fill insert and update statements, calls readKey and readEntity
 * to turn query rows back into objects, and after an insert passes the new row id to
 * updateKeyAfterInsert. Each of the four columns has one fixed position. createTable, the
 * Properties ordinals and the cursor offsets (offset plus position) all use it, and the bind index
 * is that position plus one. Moving or adding a column means changing all of these together.
 */
package com.syvenix.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DB_COUNTRY.
 */
public class DbCountryDao extends AbstractDao<DbCountry, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DB_COUNTRY";

    /**
     * Properties of entity DbCountry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions; Id is the only property flagged as primary key
         * and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * int.class matches the NOT NULL COUNTRY_ID column, which readEntity reads with getInt and
         * no null check.
         */
        public final static Property Country_id = new Property(1, int.class, "country_id", false, "COUNTRY_ID");
        public final static Property Country_name_zh = new Property(2, String.class, "country_name_zh", false, "COUNTRY_NAME_ZH");
        public final static Property Country_name_en = new Property(3, String.class, "country_name_en", false, "COUNTRY_NAME_EN");
    }

    public DbCountryDao(DaoConfig config) {
        super(config);
    }

    public DbCountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DB_COUNTRY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COUNTRY_ID' INTEGER NOT NULL ," + // 1: country_id
                "'COUNTRY_NAME_ZH' TEXT," + // 2: country_name_zh
                "'COUNTRY_NAME_EN' TEXT);"); // 3: country_name_en
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_COUNTRY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbCountry entity) {
        // The statement is reused across entities, and a parameter left unbound is NULL, so
        // clearing first keeps a previous entity's names from leaking in when this one's are null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id as NULL, which makes SQLite pick a new rowid for the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCountry_id());

        String country_name_zh = entity.getCountry_name_zh();
        if (country_name_zh != null) {
            stmt.bindString(3, country_name_zh);
        }

        String country_name_en = entity.getCountry_name_en();
        if (country_name_en != null) {
            stmt.bindString(4, country_name_en);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DbCountry readEntity(Cursor cursor, int offset) {
        // With offset 4, for example, the id comes from column 4 and country_name_en from column
        // 7; column offset+1 has no null check because COUNTRY_ID is NOT NULL.
        DbCountry entity = new DbCountry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // country_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // country_name_zh
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // country_name_en
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbCountry entity, int offset) {
        // Refills an existing instance instead of allocating one, using the same column positions
        // as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountry_id(cursor.getInt(offset + 1));
        entity.setCountry_name_zh(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountry_name_en(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbCountry entity, long rowId) {
        // Writing the row id back lets later update or delete calls on this same object find its
        // row by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbCountry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
