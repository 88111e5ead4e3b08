/*
 * Lets greenDAO's AbstractDao store DbPublicType objects in DB_PUBLIC_TYPE and load them back.
 * Writes go through bindValues, reads go through readKey and the two readEntity variants, and a
 * fresh insert ends in updateKeyAfterInsert. createTable and dropTable are static, so they need
 * only a database and no DAO instance. Column positions 0 to 2 are shared by the schema, the
 * Properties ordinals and the cursor offsets, with bind indexes one higher.
 */
package com.syvenix.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DB_PUBLIC_TYPE.
 */
public class DbPublicTypeDao extends AbstractDao<DbPublicType, Long> {

    public static final String TABLENAME = "DB_PUBLIC_TYPE";

    /**
     * Properties of entity DbPublicType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, Integer.class, "key", false, "KEY");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
    }

    public DbPublicTypeDao(DaoConfig config) {
        super(config);
    }

    public DbPublicTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // This is an empty string when ifNotExists is false, so the statement then fails if the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DB_PUBLIC_TYPE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'KEY' INTEGER," + // 1: key
                "'CODE' TEXT);"); // 2: code
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_PUBLIC_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbPublicType entity) {
        // Needed because unbound parameters default to NULL and this statement may still hold
        // values from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // Binding no id lets SQLite assign one, while binding an id writes the row under that
        // number.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer key = entity.getKey();
        if (key != null) {
            stmt.bindLong(2, key);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DbPublicType readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row; for example, offset 3
        // reads id, key and code from columns 3, 4 and 5.
        DbPublicType entity = new DbPublicType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // code
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbPublicType entity, int offset) {
        // Overwrites all three fields, so a NULL column sets the field to null rather than keeping
        // its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbPublicType entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbPublicType entity) {
        // A null entity yields null instead of throwing.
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
