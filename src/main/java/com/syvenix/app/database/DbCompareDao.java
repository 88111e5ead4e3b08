/*
 * Maps DbCompare entities to rows of the DB_COMPARE table for greenDAO. It creates and drops the
 * table, binds an entity's fields into a statement, and rebuilds entities from cursor rows. Three
 * orders must agree: the Property ordinals, the column order in createTable, and the cursor
 * offsets in both readEntity methods, with each bind index one above its ordinal. Every field is
 * nullable: a null field stays unbound on write, and a NULL column becomes null on read. The id is
 * SQLite's row id and is copied into the entity after each insert.
 */
package com.syvenix.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DB_COMPARE.
 */
public class DbCompareDao extends AbstractDao<DbCompare, Long> {

    /**
     * Table name the base DAO builds its statements with; createTable and dropTable spell it out
     * again, so the copies must stay equal.
     */
    public static final String TABLENAME = "DB_COMPARE";

    /**
     * Properties of entity DbCompare.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes Id the key, kept in column _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal is also the column's position after the entity's cursor offset; column
         * names are the field names in upper case.
         */
        public final static Property School_uid = new Property(1, String.class, "school_uid", false, "SCHOOL_UID");
        public final static Property School_name_zh = new Property(2, String.class, "school_name_zh", false, "SCHOOL_NAME_ZH");
        public final static Property School_name_en = new Property(3, String.class, "school_name_en", false, "SCHOOL_NAME_EN");
        public final static Property School_logo = new Property(4, String.class, "school_logo", false, "SCHOOL_LOGO");
        public final static Property School_official_site = new Property(5, String.class, "school_official_site", false, "SCHOOL_OFFICIAL_SITE");
        public final static Property School_country_zh = new Property(6, String.class, "school_country_zh", false, "SCHOOL_COUNTRY_ZH");
        public final static Property School_country_en = new Property(7, String.class, "school_country_en", false, "SCHOOL_COUNTRY_EN");
        public final static Property School_state_zh = new Property(8, String.class, "school_state_zh", false, "SCHOOL_STATE_ZH");
        public final static Property School_state_en = new Property(9, String.class, "school_state_en", false, "SCHOOL_STATE_EN");
        public final static Property School_city_zh = new Property(10, String.class, "school_city_zh", false, "SCHOOL_CITY_ZH");
        public final static Property School_city_en = new Property(11, String.class, "school_city_en", false, "SCHOOL_CITY_EN");
        public final static Property School_birth = new Property(12, String.class, "school_birth", false, "SCHOOL_BIRTH");
        /**
         * Integer properties live in INTEGER columns, are bound with bindLong and are read back
         * with getInt.
         */
        public final static Property School_acreage = new Property(13, Integer.class, "school_acreage", false, "SCHOOL_ACREAGE");
        public final static Property School_student_num = new Property(14, String.class, "school_student_num", false, "SCHOOL_STUDENT_NUM");
        public final static Property School_teacher_student_rate = new Property(15, String.class, "school_teacher_student_rate", false, "SCHOOL_TEACHER_STUDENT_RATE");
        public final static Property School_grade_text = new Property(16, String.class, "school_grade_text", false, "SCHOOL_GRADE_TEXT");
        public final static Property School_international_student_rate = new Property(17, Integer.class, "school_international_student_rate", false, "SCHOOL_INTERNATIONAL_STUDENT_RATE");
        public final static Property School_religion = new Property(18, String.class, "school_religion", false, "SCHOOL_RELIGION");
        public final static Property School_type_public = new Property(19, String.class, "school_type_public", false, "SCHOOL_TYPE_PUBLIC");
        public final static Property School_type = new Property(20, String.class, "school_type", false, "SCHOOL_TYPE");
        public final static Property School_student_white_rate = new Property(21, Integer.class, "school_student_white_rate", false, "SCHOOL_STUDENT_WHITE_RATE");
        public final static Property School_student_black_rate = new Property(22, Integer.class, "school_student_black_rate", false, "SCHOOL_STUDENT_BLACK_RATE");
        public final static Property School_student_asia_rate = new Property(23, Integer.class, "school_student_asia_rate", false, "SCHOOL_STUDENT_ASIA_RATE");
        public final static Property School_student_spanish_rate = new Property(24, Integer.class, "school_student_spanish_rate", false, "SCHOOL_STUDENT_SPANISH_RATE");
        public final static Property School_student_other_rate = new Property(25, Integer.class, "school_student_other_rate", false, "SCHOOL_STUDENT_OTHER_RATE");
        public final static Property School_ap_course = new Property(26, String.class, "school_ap_course", false, "SCHOOL_AP_COURSE");
        public final static Property School_honor_course = new Property(27, String.class, "school_honor_course", false, "SCHOOL_HONOR_COURSE");
        /**
         * Stored in an INTEGER column as 1 or 0, or as NULL when unknown.
         */
        public final static Property School_has_esl = new Property(28, Boolean.class, "school_has_esl", false, "SCHOOL_HAS_ESL");
        public final static Property School_social_group = new Property(29, String.class, "school_social_group", false, "SCHOOL_SOCIAL_GROUP");
        /**
         * Ordinal 30 is the last, so a row has 31 columns and bind indexes run from 1 to 31.
         */
        public final static Property School_ext_activity = new Property(30, String.class, "school_ext_activity", false, "SCHOOL_EXT_ACTIVITY");
    }

    /**
     * Builds the DAO without a session; the overload below also keeps the given DaoSession.
     */
    public DbCompareDao(DaoConfig config) {
        super(config);
    }

    public DbCompareDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left untouched, even if its columns differ from
        // these.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's row id, so an insert that leaves
        // it NULL gets a fresh id; columns must stay in ordinal order.
        db.execSQL("CREATE TABLE " + constraint + "'DB_COMPARE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SCHOOL_UID' TEXT," + // 1: school_uid
                "'SCHOOL_NAME_ZH' TEXT," + // 2: school_name_zh
                "'SCHOOL_NAME_EN' TEXT," + // 3: school_name_en
                "'SCHOOL_LOGO' TEXT," + // 4: school_logo
                "'SCHOOL_OFFICIAL_SITE' TEXT," + // 5: school_official_site
                "'SCHOOL_COUNTRY_ZH' TEXT," + // 6: school_country_zh
                "'SCHOOL_COUNTRY_EN' TEXT," + // 7: school_country_en
                "'SCHOOL_STATE_ZH' TEXT," + // 8: school_state_zh
                "'SCHOOL_STATE_EN' TEXT," + // 9: school_state_en
                "'SCHOOL_CITY_ZH' TEXT," + // 10: school_city_zh
                "'SCHOOL_CITY_EN' TEXT," + // 11: school_city_en
                "'SCHOOL_BIRTH' TEXT," + // 12: school_birth
                "'SCHOOL_ACREAGE' INTEGER," + // 13: school_acreage
                "'SCHOOL_STUDENT_NUM' TEXT," + // 14: school_student_num
                "'SCHOOL_TEACHER_STUDENT_RATE' TEXT," + // 15: school_teacher_student_rate
                "'SCHOOL_GRADE_TEXT' TEXT," + // 16: school_grade_text
                "'SCHOOL_INTERNATIONAL_STUDENT_RATE' INTEGER," + // 17: school_international_student_rate
                "'SCHOOL_RELIGION' TEXT," + // 18: school_religion
                "'SCHOOL_TYPE_PUBLIC' TEXT," + // 19: school_type_public
                "'SCHOOL_TYPE' TEXT," + // 20: school_type
                "'SCHOOL_STUDENT_WHITE_RATE' INTEGER," + // 21: school_student_white_rate
                "'SCHOOL_STUDENT_BLACK_RATE' INTEGER," + // 22: school_student_black_rate
                "'SCHOOL_STUDENT_ASIA_RATE' INTEGER," + // 23: school_student_asia_rate
                "'SCHOOL_STUDENT_SPANISH_RATE' INTEGER," + // 24: school_student_spanish_rate
                "'SCHOOL_STUDENT_OTHER_RATE' INTEGER," + // 25: school_student_other_rate
                "'SCHOOL_AP_COURSE' TEXT," + // 26: school_ap_course
                "'SCHOOL_HONOR_COURSE' TEXT," + // 27: school_honor_course
                "'SCHOOL_HAS_ESL' INTEGER," + // 28: school_has_esl
                "'SCHOOL_SOCIAL_GROUP' TEXT," + // 29: school_social_group
                "'SCHOOL_EXT_ACTIVITY' TEXT);"); // 30: school_ext_activity
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, dropping an absent table does nothing; without it SQLite fails and
        // execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_COMPARE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbCompare entity) {
        // The statement is reused across entities, so clearing first makes each field skipped
        // below go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite picks the row id on insert and updateKeyAfterInsert
        // copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String school_uid = entity.getSchool_uid();
        if (school_uid != null) {
            // Bind indexes are 1-based, one above the ordinal: school_uid, ordinal 1, binds at 2.
            stmt.bindString(2, school_uid);
        }

        String school_name_zh = entity.getSchool_name_zh();
        // Strings bind as they are; an empty string is stored as empty text, and only null becomes
        // NULL.
        if (school_name_zh != null) {
            stmt.bindString(3, school_name_zh);
        }

        String school_name_en = entity.getSchool_name_en();
        // school_name_en, ordinal 3, binds at 4; either name may be null independently of the
        // other.
        if (school_name_en != null) {
            stmt.bindString(4, school_name_en);
        }

        String school_logo = entity.getSchool_logo();
        // Stored as text with no check of its form; ordinal 4, index 5.
        if (school_logo != null) {
            stmt.bindString(5, school_logo);
        }

        String school_official_site = entity.getSchool_official_site();
        // Ordinal 5 binds at 5 + 1 = 6, like every string field.
        if (school_official_site != null) {
            stmt.bindString(6, school_official_site);
        }

        String school_country_zh = entity.getSchool_country_zh();
        // The _zh and _en pairs for country, state and city are six separate nullable columns,
        // ordinals 6 to 11 at indexes 7 to 12.
        if (school_country_zh != null) {
            stmt.bindString(7, school_country_zh);
        }

        String school_country_en = entity.getSchool_country_en();
        if (school_country_en != null) {
            stmt.bindString(8, school_country_en);
        }

        String school_state_zh = entity.getSchool_state_zh();
        if (school_state_zh != null) {
            stmt.bindString(9, school_state_zh);
        }

        String school_state_en = entity.getSchool_state_en();
        if (school_state_en != null) {
            stmt.bindString(10, school_state_en);
        }

        String school_city_zh = entity.getSchool_city_zh();
        if (school_city_zh != null) {
            stmt.bindString(11, school_city_zh);
        }

        String school_city_en = entity.getSchool_city_en();
        if (school_city_en != null) {
            stmt.bindString(12, school_city_en);
        }

        String school_birth = entity.getSchool_birth();
        // school_birth is bound as text, not as a number, matching its TEXT column.
        if (school_birth != null) {
            stmt.bindString(13, school_birth);
        }

        Integer school_acreage = entity.getSchool_acreage();
        // The Integer unboxes and widens to long for bindLong; an acreage of 1200 is stored as
        // 1200.
        if (school_acreage != null) {
            stmt.bindLong(14, school_acreage);
        }

        String school_student_num = entity.getSchool_student_num();
        // school_student_num is TEXT, not INTEGER, so a value like "1,200" is kept exactly as
        // written.
        if (school_student_num != null) {
            stmt.bindString(15, school_student_num);
        }

        String school_teacher_student_rate = entity.getSchool_teacher_student_rate();
        // Stored as TEXT, unlike the Integer rate columns, so it keeps whatever form the string
        // has.
        if (school_teacher_student_rate != null) {
            stmt.bindString(16, school_teacher_student_rate);
        }

        String school_grade_text = entity.getSchool_grade_text();
        if (school_grade_text != null) {
            stmt.bindString(17, school_grade_text);
        }

        Integer school_international_student_rate = entity.getSchool_international_student_rate();
        if (school_international_student_rate != null) {
            // Ordinal 17 binds at index 18; the Integer is widened the same way as acreage.
            stmt.bindLong(18, school_international_student_rate);
        }

        String school_religion = entity.getSchool_religion();
        // school_religion, school_type_public and school_type, ordinals 18 to 20, bind as text at
        // 19 to 21.
        if (school_religion != null) {
            stmt.bindString(19, school_religion);
        }

        String school_type_public = entity.getSchool_type_public();
        if (school_type_public != null) {
            stmt.bindString(20, school_type_public);
        }

        String school_type = entity.getSchool_type();
        if (school_type != null) {
            stmt.bindString(21, school_type);
        }

        Integer school_student_white_rate = entity.getSchool_student_white_rate();
        // The five student rate fields, ordinals 21 to 25, take indexes 22 to 26 in turn; any one
        // may be null alone.
        if (school_student_white_rate != null) {
            stmt.bindLong(22, school_student_white_rate);
        }

        Integer school_student_black_rate = entity.getSchool_student_black_rate();
        if (school_student_black_rate != null) {
            stmt.bindLong(23, school_student_black_rate);
        }

        Integer school_student_asia_rate = entity.getSchool_student_asia_rate();
        if (school_student_asia_rate != null) {
            stmt.bindLong(24, school_student_asia_rate);
        }

        Integer school_student_spanish_rate = entity.getSchool_student_spanish_rate();
        if (school_student_spanish_rate != null) {
            stmt.bindLong(25, school_student_spanish_rate);
        }

        Integer school_student_other_rate = entity.getSchool_student_other_rate();
        if (school_student_other_rate != null) {
            stmt.bindLong(26, school_student_other_rate);
        }

        String school_ap_course = entity.getSchool_ap_course();
        // school_ap_course and school_honor_course are single TEXT values, ordinals 26 and 27 at
        // indexes 27 and 28.
        if (school_ap_course != null) {
            stmt.bindString(27, school_ap_course);
        }

        String school_honor_course = entity.getSchool_honor_course();
        if (school_honor_course != null) {
            stmt.bindString(28, school_honor_course);
        }

        Boolean school_has_esl = entity.getSchool_has_esl();
        // true binds 1 and false binds 0; readEntity maps any nonzero value back to true.
        if (school_has_esl != null) {
            stmt.bindLong(29, school_has_esl ? 1l: 0l);
        }

        String school_social_group = entity.getSchool_social_group();
        // Ordinal 29 binds at 30; only the next field remains.
        if (school_social_group != null) {
            stmt.bindString(30, school_social_group);
        }

        String school_ext_activity = entity.getSchool_ext_activity();
        // The last field, ordinal 30, takes index 31, the table's 31st column.
        if (school_ext_activity != null) {
            stmt.bindString(31, school_ext_activity);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, 0 for a plain query on
        // this table; the id comes first, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DbCompare readEntity(Cursor cursor, int offset) {
        // Arguments follow the DbCompare constructor's order, which is the column order; each
        // column is checked for NULL first, because getInt, getLong and getShort would turn NULL
        // into 0 and lose the difference.
        DbCompare entity = new DbCompare( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // school_uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // school_name_zh
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // school_name_en
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // school_logo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // school_official_site
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // school_country_zh
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // school_country_en
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // school_state_zh
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // school_state_en
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // school_city_zh
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // school_city_en
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // school_birth
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // school_acreage
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // school_student_num
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // school_teacher_student_rate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // school_grade_text
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // school_international_student_rate
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // school_religion
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // school_type_public
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // school_type
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // school_student_white_rate
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // school_student_black_rate
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // school_student_asia_rate
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // school_student_spanish_rate
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // school_student_other_rate
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // school_ap_course
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // school_honor_course
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // school_has_esl
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // school_social_group
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // school_ext_activity
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbCompare entity, int offset) {
        // Refills an existing entity from the row, overwriting every field, including back to null
        // where the column is NULL; offsets match the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Offset + 1 is the column after the id, school_uid, matching its ordinal 1.
        entity.setSchool_uid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSchool_name_zh(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchool_name_en(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSchool_logo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Each setter reads the offset equal to its ordinal, so an entity offset of 5 would put
        // school_official_site at column 10.
        entity.setSchool_official_site(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSchool_country_zh(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSchool_country_en(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSchool_state_zh(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSchool_state_en(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSchool_city_zh(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSchool_city_en(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSchool_birth(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Same NULL check as in the constructor form, so an unknown acreage stays null instead of
        // 0.
        entity.setSchool_acreage(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSchool_student_num(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // TEXT column, read with getString like the other string fields.
        entity.setSchool_teacher_student_rate(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSchool_grade_text(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // getInt reads the INTEGER column and autoboxing makes it an Integer.
        entity.setSchool_international_student_rate(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setSchool_religion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSchool_type_public(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSchool_type(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // The rate setters take offsets 21 to 25 in order; swapping two would swap the stored
        // rates.
        entity.setSchool_student_white_rate(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setSchool_student_black_rate(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setSchool_student_asia_rate(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setSchool_student_spanish_rate(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setSchool_student_other_rate(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        // Offsets 26 and 27 are the two course text columns, in bind order.
        entity.setSchool_ap_course(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSchool_honor_course(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // getShort != 0: a stored 1 reads as true, 0 as false, and NULL as null.
        entity.setSchool_has_esl(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setSchool_social_group(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // Offset 30 is the last column, matching the final bind index 31.
        entity.setSchool_ext_activity(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbCompare entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it keeps the entity keyed for later
        // updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbCompare entity) {
        if(entity != null) {
            // An entity not yet inserted has a null id, so it also yields a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true because the table has a key column, so the base class may update rows and refresh
        // entities.
        return true;
    }
}
