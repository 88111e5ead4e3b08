/*
 * Maps DbUserInfo entities to rows of the DB_USER_INFO SQLite table for greenDAO's AbstractDao,
 * which runs the generic insert, load, update and delete logic and calls back into the hooks here.
 * createTable and dropTable manage the schema. bindValues writes an entity into a prepared
 * statement, and readKey and both readEntity methods read cursor columns back. All of them share
 * one column order: Property ordinal n is SQL column n, cursor offset + n and statement bind index
 * n + 1. Adding, removing or reordering a column therefore means changing Properties, createTable,
 * bindValues and both readEntity methods together.
 */
package com.syvenix.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DB_USER_INFO.
 */
public class DbUserInfoDao extends AbstractDao<DbUserInfo, Long> {

    /**
     * The SQL strings in createTable and dropTable spell this name out instead of using the
     * constant, so a rename has to change them as well.
     */
    public static final String TABLENAME = "DB_USER_INFO";

    /**
     * Properties of entity DbUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity field name, primary-key flag and column name;
         * only Id is the key, stored in column _id, and each ordinal must equal that column's
         * position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_uid = new Property(1, String.class, "user_uid", false, "USER_UID");
        public final static Property User_name = new Property(2, String.class, "user_name", false, "USER_NAME");
        public final static Property User_email = new Property(3, String.class, "user_email", false, "USER_EMAIL");
        public final static Property User_tel = new Property(4, String.class, "user_tel", false, "USER_TEL");
        /**
         * Role and status are the only Integer properties and map to INTEGER columns; every other
         * non-key column is TEXT and is read with getString.
         */
        public final static Property User_role = new Property(5, Integer.class, "user_role", false, "USER_ROLE");
        public final static Property User_status = new Property(6, Integer.class, "user_status", false, "USER_STATUS");
        public final static Property User_attribute_header = new Property(7, String.class, "user_attribute_header", false, "USER_ATTRIBUTE_HEADER");
        public final static Property User_attribute_dob = new Property(8, String.class, "user_attribute_dob", false, "USER_ATTRIBUTE_DOB");
        public final static Property User_attribute_gender = new Property(9, String.class, "user_attribute_gender", false, "USER_ATTRIBUTE_GENDER");
        public final static Property User_attribute_identity = new Property(10, String.class, "user_attribute_identity", false, "USER_ATTRIBUTE_IDENTITY");
        public final static Property User_attribute_wechat = new Property(11, String.class, "user_attribute_wechat", false, "USER_ATTRIBUTE_WECHAT");
        public final static Property User_attribute_qq = new Property(12, String.class, "user_attribute_qq", false, "USER_ATTRIBUTE_QQ");
        public final static Property User_attribute_abroad_country = new Property(13, String.class, "user_attribute_abroad_country", false, "USER_ATTRIBUTE_ABROAD_COUNTRY");
        public final static Property User_attribute_abroad_phase = new Property(14, String.class, "user_attribute_abroad_phase", false, "USER_ATTRIBUTE_ABROAD_PHASE");
    }

    public DbUserInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Variant that also hands the DaoSession to AbstractDao; the single-argument constructor above
     * passes only the config.
     */
    public DbUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS 'DB_USER_INFO'
        // (...", so repeated calls do nothing; with false SQLite raises an error when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, so a row inserted with a
        // NULL id gets a fresh rowid, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'DB_USER_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_UID' TEXT," + // 1: user_uid
                "'USER_NAME' TEXT," + // 2: user_name
                "'USER_EMAIL' TEXT," + // 3: user_email
                "'USER_TEL' TEXT," + // 4: user_tel
                "'USER_ROLE' INTEGER," + // 5: user_role
                "'USER_STATUS' INTEGER," + // 6: user_status
                "'USER_ATTRIBUTE_HEADER' TEXT," + // 7: user_attribute_header
                "'USER_ATTRIBUTE_DOB' TEXT," + // 8: user_attribute_dob
                "'USER_ATTRIBUTE_GENDER' TEXT," + // 9: user_attribute_gender
                "'USER_ATTRIBUTE_IDENTITY' TEXT," + // 10: user_attribute_identity
                "'USER_ATTRIBUTE_WECHAT' TEXT," + // 11: user_attribute_wechat
                "'USER_ATTRIBUTE_QQ' TEXT," + // 12: user_attribute_qq
                "'USER_ATTRIBUTE_ABROAD_COUNTRY' TEXT," + // 13: user_attribute_abroad_country
                "'USER_ATTRIBUTE_ABROAD_PHASE' TEXT);"); // 14: user_attribute_abroad_phase
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbUserInfo entity) {
        // The statement is reused across entities and a null field skips its bind, so without this
        // clear a previous entity's value would stay on that parameter; cleared parameters go in
        // as SQL NULL.
        stmt.clearBindings();

        // Bind indexes are 1-based, one above the property ordinal: id (ordinal 0) binds at 1,
        // abroad_phase (ordinal 14) at 15.
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which lets SQLite choose the rowid on insert.
            stmt.bindLong(1, id);
        }

        String user_uid = entity.getUser_uid();
        if (user_uid != null) {
            stmt.bindString(2, user_uid);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(3, user_name);
        }

        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(4, user_email);
        }

        String user_tel = entity.getUser_tel();
        if (user_tel != null) {
            stmt.bindString(5, user_tel);
        }

        Integer user_role = entity.getUser_role();
        if (user_role != null) {
            // The Integer is unboxed and widened to long because SQLiteStatement binds integers
            // only as long.
            stmt.bindLong(6, user_role);
        }

        Integer user_status = entity.getUser_status();
        if (user_status != null) {
            stmt.bindLong(7, user_status);
        }

        String user_attribute_header = entity.getUser_attribute_header();
        if (user_attribute_header != null) {
            stmt.bindString(8, user_attribute_header);
        }

        String user_attribute_dob = entity.getUser_attribute_dob();
        if (user_attribute_dob != null) {
            stmt.bindString(9, user_attribute_dob);
        }

        String user_attribute_gender = entity.getUser_attribute_gender();
        if (user_attribute_gender != null) {
            stmt.bindString(10, user_attribute_gender);
        }

        String user_attribute_identity = entity.getUser_attribute_identity();
        if (user_attribute_identity != null) {
            stmt.bindString(11, user_attribute_identity);
        }

        String user_attribute_wechat = entity.getUser_attribute_wechat();
        if (user_attribute_wechat != null) {
            stmt.bindString(12, user_attribute_wechat);
        }

        String user_attribute_qq = entity.getUser_attribute_qq();
        if (user_attribute_qq != null) {
            stmt.bindString(13, user_attribute_qq);
        }

        String user_attribute_abroad_country = entity.getUser_attribute_abroad_country();
        if (user_attribute_abroad_country != null) {
            stmt.bindString(14, user_attribute_abroad_country);
        }

        String user_attribute_abroad_phase = entity.getUser_attribute_abroad_phase();
        if (user_attribute_abroad_phase != null) {
            // Index 15 is the last parameter, one for each of the 15 columns.
            stmt.bindString(15, user_attribute_abroad_phase);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; the key is the column
        // at offset + 0, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DbUserInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, which must match DbUserInfo's all-fields constructor.
        // isNull is tested before every getter because a Cursor getter's result on NULL is
        // implementation-defined, and the boxed fields must keep null apart from values such as 0.
        DbUserInfo entity = new DbUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_email
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_tel
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // user_role
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // user_status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_attribute_header
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // user_attribute_dob
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_attribute_gender
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_attribute_identity
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_attribute_wechat
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_attribute_qq
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // user_attribute_abroad_country
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // user_attribute_abroad_phase
        );
        // The returned entity is a new object each call; the overload below fills an existing one
        // instead.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbUserInfo entity, int offset) {
        // Overwrites every field of the given instance, including setting null for NULL columns,
        // so no value from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_uid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_email(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_tel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Role and status use getInt, matching their Integer type; the other non-key setters take
        // strings.
        entity.setUser_role(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUser_status(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUser_attribute_header(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUser_attribute_dob(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUser_attribute_gender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser_attribute_identity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_attribute_wechat(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_attribute_qq(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_attribute_abroad_country(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUser_attribute_abroad_phase(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbUserInfo entity, long rowId) {
        // Because _id aliases the rowid, rowId equals the stored _id; after this the entity's id
        // matches its row and is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbUserInfo entity) {
        // A null entity gives a null key instead of throwing; an entity with no id yet also yields
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // DbUserInfo has setters for every field, which updateKeyAfterInsert and the in-place
        // readEntity use; returning true reports to AbstractDao that its instances can be changed.
        return true;
    }
}
