/*
 * Maps DbState objects to rows of DB_STATE for greenDAO's AbstractDao. The base class calls
 * bindValues to fill insert and update statements, readKey and readEntity to decode rows, and
 * updateKeyAfterInsert to copy a new row id onto the entity. Each column has a fixed position from
 * 0 to 4, used by createTable, the Properties ordinals and the cursor offsets, and a bind index
 * one higher. The two int columns sit next to each other at positions 1 and 2 and have the same
 * type, so a mix-up between them goes unnoticed by the compiler.
 */
package com.syvenix.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DB_STATE.
 */
public class DbStateDao extends AbstractDao<DbState, Long> {

    public static final String TABLENAME = "DB_STATE";

    /**
     * Properties of entity DbState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property State_id = new Property(1, int.class, "state_id", false, "STATE_ID");
        /**
         * Both Country_id and State_id are int.class, matching their NOT NULL columns.
         */
        public final static Property Country_id = new Property(2, int.class, "country_id", false, "COUNTRY_ID");
        public final static Property State_name_zh = new Property(3, String.class, "state_name_zh", false, "STATE_NAME_ZH");
        public final static Property State_name_en = new Property(4, String.class, "state_name_en", false, "STATE_NAME_EN");
    }

    public DbStateDao(DaoConfig config) {
        super(config);
    }

    public DbStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both id columns are NOT NULL, so every insert needs values for them, and bindValues
        // binds both unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "'DB_STATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STATE_ID' INTEGER NOT NULL ," + // 1: state_id
                "'COUNTRY_ID' INTEGER NOT NULL ," + // 2: country_id
                "'STATE_NAME_ZH' TEXT," + // 3: state_name_zh
                "'STATE_NAME_EN' TEXT);"); // 4: state_name_en
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_STATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbState entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The two ints are bound without null checks because their getters return primitives; an
        // unset state_id is written as 0.
        stmt.bindLong(2, entity.getState_id());
        stmt.bindLong(3, entity.getCountry_id());

        // A null name stays unbound and, after clearBindings, is stored as NULL.
        String state_name_zh = entity.getState_name_zh();
        if (state_name_zh != null) {
            stmt.bindString(4, state_name_zh);
        }

        String state_name_en = entity.getState_name_en();
        if (state_name_en != null) {
            stmt.bindString(5, state_name_en);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DbState readEntity(Cursor cursor, int offset) {
        // With offset 0, for example, the values are read from columns 0 to 4, in the same order
        // as the DbState constructor's parameters.
        DbState entity = new DbState( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // state_id
            cursor.getInt(offset + 2), // country_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // state_name_zh
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // state_name_en
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbState entity, int offset) {
        // Refreshes an existing DbState in place, column by column, using the same positions as
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState_id(cursor.getInt(offset + 1));
        entity.setCountry_id(cursor.getInt(offset + 2));
        entity.setState_name_zh(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState_name_en(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbState entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbState entity) {
        // Null for a null entity or for one whose id was never set.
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
