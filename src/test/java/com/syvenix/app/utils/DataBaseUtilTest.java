/*
 * Runs DataBaseUtil against the greenDAO session of SchoolApplication, which Robolectric starts
 * for each test. The first test fills six lookup tables with rows and checks the filter lists
 * built from them. The second checks an upsert by uid, and the third adds and removes a compare
 * row. DaoSession.clear() empties the session's entity cache between writing and reading, so reads
 * come back from the database rather than as the same objects.
 */
package com.syvenix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DaoSession;
import com.syvenix.app.database.DbCompare;
import com.syvenix.app.database.DbCompareDao;
import com.syvenix.app.database.DbCountry;
import com.syvenix.app.database.DbLodging;
import com.syvenix.app.database.DbPublicType;
import com.syvenix.app.database.DbReligion;
import com.syvenix.app.database.DbState;
import com.syvenix.app.database.DbType;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.model.search.FilterKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SchoolApplication.class)
public class DataBaseUtilTest {

    @Test
    public void filterListsStartWithAnyAndReadTheLookupTables() {
        DaoSession s = SchoolApplication.getDaoSession();
        s.getDbCountryDao().insert(new DbCountry(null, 1, "美国", "USA"));
        // The third argument is the owning country: state 10 belongs to country 1 and state 20 to
        // country 2, so country 1's list holds one real state.
        s.getDbStateDao().insert(new DbState(null, 10, 1, "加州", "California"));
        s.getDbStateDao().insert(new DbState(null, 20, 2, "安大略", "Ontario"));
        // Stored as a code; the list turns known codes into names, here the Chinese and English
        // names for a girls' school.
        s.getDbTypeDao().insert(new DbType(null, 3, "school_category_girl"));
        s.getDbPublicTypeDao().insert(new DbPublicType(null, 4, "school_type_public"));
        s.getDbLodgingDao().insert(new DbLodging(null, 5, "school_lodging_day"));
        s.getDbReligionDao().insert(new DbReligion(null, 6, "religion_unknown"));

        List<FilterKey> countries = DataBaseUtil.getCountryList();
        // Each list checked here puts the unrestricted choice at index 0, with a null key and the
        // name 不限; table rows start at index 1.
        assertNull(countries.get(0).key);
        assertEquals("不限", countries.get(0).name_zh);
        assertEquals("USA", countries.get(1).name_en);
        List<FilterKey> states = DataBaseUtil.getStateListByCountryId(1);
        assertEquals(2, states.size());
        // The key is the state's own id field (10), not the greenDAO row id.
        assertEquals(Integer.valueOf(10), states.get(1).key);
        // Country 3 has no states, yet its list still holds the unrestricted entry.
        assertEquals(1, DataBaseUtil.getStateListByCountryId(3).size());

        assertEquals("女子学校", DataBaseUtil.getTypeList().get(1).name_zh);
        assertEquals("公立学校", DataBaseUtil.getPublicTypeList().get(1).name_en);
        assertEquals(Integer.valueOf(5), DataBaseUtil.getLodgingList().get(1).key);
        // A code that codeMap lacks keeps its entry, with no name.
        assertNull(DataBaseUtil.getReligionList().get(1).name_zh);
    }

    @Test
    public void userInfoIsFoundByUidAndUpdatedInPlace() {
        // An unknown uid gives null rather than throwing.
        assertNull(DataBaseUtil.getUserInfoByUid("u1"));
        SchoolApplication.getDaoSession().getDbUserInfoDao().insert(new DbUserInfo(null, "u1", "Ann",
                null, null, 2, 1, null, null, null, null, null, null, null, null));
        // Login's upsert: the fresh row takes the stored id, then update overwrites it.
        DbUserInfo fresh = new DbUserInfo(null, "u1", "Bob", "b@x.cn", null, 3, null,
                null, null, null, null, null, null, null, null);
        fresh.setId(DataBaseUtil.getUserInfoByUid("u1").getId());
        // update writes every column, so fields left null in fresh replace Ann's stored values, as
        // the null status below shows.
        SchoolApplication.getDaoSession().getDbUserInfoDao().update(fresh);
        SchoolApplication.getDaoSession().clear();

        DbUserInfo found = DataBaseUtil.getUserInfoByUid("u1");
        assertEquals("Bob", found.getUser_name());
        assertEquals(Integer.valueOf(3), found.getUser_role());
        assertNull(found.getUser_status());
        // Still one row: the upsert changed Ann's row instead of adding another.
        assertEquals(1, SchoolApplication.getDaoSession().getDbUserInfoDao().count());
    }

    @Test
    public void compareToggleAddsThenRemovesTheSchool() {
        DbCompareDao dao = SchoolApplication.getDaoSession().getDbCompareDao();
        assertNull(DataBaseUtil.getCompareByUid("s1"));
        DbCompare compare = new DbCompare();
        compare.setSchool_uid("s1");
        compare.setSchool_has_esl(true);
        compare.setSchool_acreage(120);
        // insert returns the new row id, which is positive once the row is stored.
        assertTrue(dao.insert(compare) > 0);
        assertEquals(1, dao.count());
        SchoolApplication.getDaoSession().clear();

        DbCompare stored = DataBaseUtil.getCompareByUid("s1");
        assertEquals(Boolean.TRUE, stored.getSchool_has_esl());
        assertEquals(Integer.valueOf(120), stored.getSchool_acreage());
        // A field never set reads back as null, not as a default value.
        assertNull(stored.getSchool_international_student_rate());
        dao.delete(stored);
        assertEquals(0, dao.count());
        // After the delete, looking up the school uid gives null again.
        assertNull(DataBaseUtil.getCompareByUid("s1"));
    }
}
