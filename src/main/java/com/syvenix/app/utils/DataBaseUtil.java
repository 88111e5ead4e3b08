/*
 * Builds the option lists for the search filters and looks up single stored records, all through
 * the database session obtained from SchoolApplication.getDaoSession(). Every filter list begins
 * with an entry whose key is null and whose two labels are "不限", so a caller can offer a
 * no-restriction choice ahead of the real values. Country and state options take id, Chinese name
 * and English name straight from raw SQL rows. Public type, type, lodging and religion options
 * take a key and a code and translate the code through ConstUtil.codeMap(). The level list is
 * fixed in code, and the two lookups use generated DAO query builders.
 */
package com.syvenix.app.utils;

import android.database.Cursor;

import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DaoSession;
import com.syvenix.app.database.DbCompare;
import com.syvenix.app.database.DbCompareDao;
import com.syvenix.app.database.DbCountryDao;
import com.syvenix.app.database.DbLodgingDao;
import com.syvenix.app.database.DbPublicTypeDao;
import com.syvenix.app.database.DbReligionDao;
import com.syvenix.app.database.DbStateDao;
import com.syvenix.app.database.DbTypeDao;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.database.DbUserInfoDao;
import com.syvenix.app.model.search.FilterKey;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DataBaseUtil {

    /**
     * Returns the null-key entry followed by one entry per DB_COUNTRY row, in the order the query
     * yields them; an empty table gives a list holding only the null entry.
     */
    public static List<FilterKey> getCountryList() {
        List<FilterKey> resultList = new ArrayList<FilterKey>();

        FilterKey keyNull = new FilterKey(null, "不限", "不限");
        resultList.add(keyNull);

        DaoSession daoSession = SchoolApplication.getDaoSession();
        // Column names come from the DAO properties, and the select order id, Chinese name,
        // English name is what lets the loop read them by index 0, 1 and 2. Reordering the columns
        // here requires matching the getInt/getString indices below.
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT " + DbCountryDao.Properties.Country_id.columnName + ", "
                + DbCountryDao.Properties.Country_name_zh.columnName + ", "
                + DbCountryDao.Properties.Country_name_en.columnName + " FROM DB_COUNTRY", null);
        // moveToFirst returns false for an empty result, which skips the do-while entirely;
        // without this check the first read would happen before the cursor points at a row.
        if (cursor.moveToFirst()) {
            do {
                FilterKey keyCountry = new FilterKey(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                resultList.add(keyCountry);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into FilterKey objects,
        // because the cursor's data cannot be read once it is closed.
        cursor.close();
        return resultList;
    }

    /**
     * Same shape as the country list, restricted to states of one country. The int is appended
     * directly into the SQL text, so countryId 3 yields "... WHERE <country column> = 3"; an id
     * with no states returns only the null entry.
     */
    public static List<FilterKey> getStateListByCountryId(int countryId) {
        List<FilterKey> resultList = new ArrayList<FilterKey>();
        
        FilterKey keyNull = new FilterKey(null, "不限", "不限");
        resultList.add(keyNull);
        
        DaoSession daoSession = SchoolApplication.getDaoSession();
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT " + DbStateDao.Properties.State_id.columnName + ", "
                + DbStateDao.Properties.State_name_zh.columnName + ", "
                + DbStateDao.Properties.State_name_en.columnName + " FROM DB_STATE WHERE "
                + DbStateDao.Properties.Country_id.columnName + " = " + countryId, null);
        if (cursor.moveToFirst()) {
            do {
                FilterKey keyState = new FilterKey(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                resultList.add(keyState);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return resultList;
    }

    /**
     * Needs no database: the list is always the null entry, then key 0 for middle school and key 1
     * for university, and callers receive those keys.
     */
    public static List<FilterKey> getLevelList() {
        List<FilterKey> resultList = new ArrayList<FilterKey>();
        
        FilterKey key0 = new FilterKey(null, "不限", "不限");
        resultList.add(key0);

        FilterKey key1 = new FilterKey(0, "中学", "middle school");
        resultList.add(key1);
        
        FilterKey key2 = new FilterKey(1, "大学", "university");
        resultList.add(key2);
        
        return resultList;
    }

    /**
     * Reads key and code from DB_PUBLIC_TYPE. The code is not shown to the user as is; it is
     * translated through ConstUtil.codeMap(), and that one translation becomes both labels.
     */
    public static List<FilterKey> getPublicTypeList() {
        List<FilterKey> resultList = new ArrayList<FilterKey>();
        
        FilterKey key0 = new FilterKey(null, "不限", "不限");
        resultList.add(key0);
        
        DaoSession daoSession = SchoolApplication.getDaoSession();
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT " + DbPublicTypeDao.Properties.Key.columnName + ", "
                + DbPublicTypeDao.Properties.Code.columnName + " FROM DB_PUBLIC_TYPE", null);
        if (cursor.moveToFirst()) {
            do {
                // Uses the no-argument constructor and fills the public fields directly, unlike
                // the three-argument constructor used for countries and states.
                FilterKey item = new FilterKey();
                item.key = cursor.getInt(0);
                // Both lookups use the same code and the same map, so name_zh and name_en always
                // end up identical for these entries.
                item.name_zh = ConstUtil.codeMap().get(cursor.getString(1));
                item.name_en = ConstUtil.codeMap().get(cursor.getString(1));
                resultList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }
    
    /**
     * Same pattern as getPublicTypeList, reading key and code from DB_TYPE and using the code's
     * translation for both labels.
     */
    public static List<FilterKey> getTypeList() {
        List<FilterKey> resultList = new ArrayList<FilterKey>();
        
        FilterKey key0 = new FilterKey(null, "不限", "不限");
        resultList.add(key0);
        
        DaoSession daoSession = SchoolApplication.getDaoSession();
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT " + DbTypeDao.Properties.Key.columnName + ", "
                + DbTypeDao.Properties.Code.columnName + " FROM DB_TYPE", null);
        if (cursor.moveToFirst()) {
            do {
                FilterKey item = new FilterKey();
                item.key = cursor.getInt(0);
                item.name_zh = ConstUtil.codeMap().get(cursor.getString(1));
                item.name_en = ConstUtil.codeMap().get(cursor.getString(1));
                resultList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Same pattern, reading key and code from DB_LODGING.
     */
    public static List<FilterKey> getLodgingList() {
        List<FilterKey> resultList = new ArrayList<FilterKey>();
        
        FilterKey key0 = new FilterKey(null, "不限", "不限");
        resultList.add(key0);
        
        DaoSession daoSession = SchoolApplication.getDaoSession();
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT " + DbLodgingDao.Properties.Key.columnName + ", "
                + DbLodgingDao.Properties.Code.columnName + " FROM DB_LODGING", null);
        if (cursor.moveToFirst()) {
            do {
                FilterKey item = new FilterKey();
                item.key = cursor.getInt(0);
                item.name_zh = ConstUtil.codeMap().get(cursor.getString(1));
                item.name_en = ConstUtil.codeMap().get(cursor.getString(1));
                resultList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Same pattern, reading key and code from DB_RELIGION.
     */
    public static List<FilterKey> getReligionList() {
        List<FilterKey> resultList = new ArrayList<FilterKey>();
        
        FilterKey key0 = new FilterKey(null, "不限", "不限");
        resultList.add(key0);
        
        DaoSession daoSession = SchoolApplication.getDaoSession();
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT " + DbReligionDao.Properties.Key.columnName + ", "
                + DbReligionDao.Properties.Code.columnName + " FROM DB_RELIGION", null);
        if (cursor.moveToFirst()) {
            do {
                FilterKey item = new FilterKey();
                item.key = cursor.getInt(0);
                item.name_zh = ConstUtil.codeMap().get(cursor.getString(1));
                item.name_en = ConstUtil.codeMap().get(cursor.getString(1));
                resultList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Runs an equality query on School_uid and returns the first match, or null when none exists.
     * If several rows share the uid, only the first in query order is returned.
     */
    public static DbCompare getCompareByUid(String uid) {
        DbCompare dbCompare = null;
        
        DaoSession daoSession = SchoolApplication.getDaoSession();
        DbCompareDao compareDao = daoSession.getDbCompareDao();
        Query<DbCompare> query = compareDao.queryBuilder()
                .where(DbCompareDao.Properties.School_uid.eq(uid)).build();
        List<DbCompare> list = query.list();
        if (list.size() > 0) {
            dbCompare = list.get(0);
        }
        
        return dbCompare;
    }

    /**
     * Same as getCompareByUid, but matches User_uid in the user-info table. It returns null when
     * no row matches.
     */
    public static DbUserInfo getUserInfoByUid(String uid) {
        DbUserInfo dbUserInfo = null;

        DaoSession daoSession = SchoolApplication.getDaoSession();
        DbUserInfoDao userInfoDao = daoSession.getDbUserInfoDao();
        Query<DbUserInfo> query = userInfoDao.queryBuilder()
                .where(DbUserInfoDao.Properties.User_uid.eq(uid)).build();
        List<DbUserInfo> list = query.list();
        if (list.size() > 0) {
            dbUserInfo = list.get(0);
        }
        
        return dbUserInfo;
    }
}
