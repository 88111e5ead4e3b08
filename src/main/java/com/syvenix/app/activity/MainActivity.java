/*
 * Hosts the app's three-tab main screen and, on creation, refreshes local lookup tables from the
 * server, checks for a required app version and starts push-token handling. The tab buttons and
 * the non-swiping pager are kept in step both ways: a click moves the pager and marks a button,
 * and the adapter's finishUpdate re-marks the button from the pager's current item. Each lookup
 * request parses a JSON array and upserts rows into a greenDAO table, matching stored rows by a
 * server key, and the country response fans out into one state request per country. Every request
 * uses this activity as its error listener, so failures reach onErrorResponse and
 * handleErrorResponse. The push token is saved in preferences and bound to the account only after
 * the phone-state permission succeeds.
 */
package com.syvenix.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseFragmentActivity;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbCountry;
import com.syvenix.app.database.DbCountryDao;
import com.syvenix.app.database.DbLodging;
import com.syvenix.app.database.DbLodgingDao;
import com.syvenix.app.database.DbPublicType;
import com.syvenix.app.database.DbPublicTypeDao;
import com.syvenix.app.database.DbReligion;
import com.syvenix.app.database.DbReligionDao;
import com.syvenix.app.database.DbState;
import com.syvenix.app.database.DbStateDao;
import com.syvenix.app.database.DbType;
import com.syvenix.app.database.DbTypeDao;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.fragment.FindFragment;
import com.syvenix.app.fragment.HomeFragment;
import com.syvenix.app.fragment.MineFragment;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.network.location.Country;
import com.syvenix.app.network.location.State;
import com.syvenix.app.network.school.Key_Code;
import com.syvenix.app.network.version.Version;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.NoScrollViewPager;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The three bottom-bar buttons; after setCurrentTab runs with 0, 1 or 2, exactly one of them
     * is selected.
     */
    private ImageButton mBtnMainHome, mBtnMainMsg, mBtnMainMine;
    /**
     * Pages in tab order: home, find, mine. Index 2 must stay the MineFragment, because
     * onActivityResult forwards results to that slot.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private NoScrollViewPager mViewPager;
    /**
     * Index of the tab whose button is currently marked; -1 means none yet, which makes the first
     * finishUpdate mark the pager's initial page.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base activity's own
        // onCreate runs.
        setSupportSwipeBack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The order of these adds fixes the page index each button maps to in onClick.
        mFragments.add(new HomeFragment());
        mFragments.add(new FindFragment());
        mFragments.add(new MineFragment());

        mViewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        // Swiping is disabled, so page changes come only from the buttons through setCurrentPager.
        mViewPager.setNoScroll(true);
        // With three pages, a limit of two keeps both non-visible pages alive, so switching tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));

        mBtnMainHome = (ImageButton) findViewById(R.id.btn_main_home);
        mBtnMainHome.setOnClickListener(this);
        mBtnMainMsg = (ImageButton) findViewById(R.id.btn_main_msg);
        mBtnMainMsg.setOnClickListener(this);
        mBtnMainMine = (ImageButton) findViewById(R.id.btn_main_mine);
        mBtnMainMine.setOnClickListener(this);

        // These requests are queued together and may finish in any order; each writes its own
        // table, and states are only requested after countries arrive.
        countryRequest();
        typeRequest();
        publicTypeRequest();
        lodgingRequest();
        religionRequest();
        // The version check runs alongside the lookup downloads and does not wait for them.
        checkVersion();

        // Request code 111 and the explanatory message go to the base class's requestPermission;
        // requestPermissionSuccess below is the override that continues with handleDeviceToken.
        requestPermission(Manifest.permission.READ_PHONE_STATE, 111, "示例APP推送功能需要读取用户设备ID才能使用，本公司承诺此信息不作为任何其他用途，请用户放心使用");
    }

    @Override
    public void onClick(View v) {
        // Each button moves the pager without animation and then marks itself; clicks from views
        // with other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_main_home:
                setCurrentPager(0);
                setCurrentTab(0);
                break;
            case R.id.btn_main_msg:
                setCurrentPager(1);
                setCurrentTab(1);
                break;
            case R.id.btn_main_mine:
                setCurrentPager(2);
                setCurrentTab(2);
                break;
        }
    }

    @Override
    public void requestPermissionSuccess(int permissionRequestType) {
        // Token handling starts only from this success callback, so the token is neither read nor
        // bound before the permission step reports success.
        handleDeviceToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed only to the page at index 2, and only when that page is a
        // MineFragment.
        if (mFragments.get(2) != null && mFragments.get(2) instanceof MineFragment) {
            mFragments.get(2).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish just this activity through default handling; it calls the
        // application-level exit instead.
        SchoolApplication.getApplication().exit();
    }

    /**
     * Sets all three buttons so exactly one is selected; an index outside 0 to 2 still updates
     * mCurrentTab but leaves every button unchanged.
     */
    private void setCurrentTab(int index) {
        mCurrentTab = index;
        switch (index) {
            case 0:
                mBtnMainHome.setSelected(true);
                mBtnMainMsg.setSelected(false);
                mBtnMainMine.setSelected(false);
                break;
            case 1:
                mBtnMainHome.setSelected(false);
                mBtnMainMsg.setSelected(true);
                mBtnMainMine.setSelected(false);
                break;
            case 2:
                mBtnMainHome.setSelected(false);
                mBtnMainMsg.setSelected(false);
                mBtnMainMine.setSelected(true);
                break;
        }
    }

    private void setCurrentPager(int index) {
        // Passing false jumps straight to the page without a scroll animation.
        mViewPager.setCurrentItem(index, false);
    }

    /**
     * Downloads the country list, upserts each country into the local table and then asks for that
     * country's states.
     */
    private void countryRequest() {
        StringRequest countryRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "location", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Country> countryList = GsonHandler.getInstance().parseJson2List(jsonArray, Country.class);
                    DbCountryDao dbCountryDao = SchoolApplication.getDaoSession().getDbCountryDao();
                    for (Country item : countryList) {
                        // The row key is left null here; when the country is already stored, the
                        // key is copied from the existing row below, so update targets that row
                        // instead of adding a duplicate.
                        DbCountry dbCountry = new DbCountry(null, item.id, item.name.zh_CN, item.name.en_US);
                        Query<DbCountry> query = dbCountryDao.queryBuilder()
                                .where(DbCountryDao.Properties.Country_id.eq(item.id))
                                .build();
                        // Lookup is by the server's country id; if several rows share that id,
                        // only the first one is updated.
                        List<DbCountry> list = query.list();
                        if (list.size() > 0) {
                            DbCountry resultItem = list.get(0);
                            dbCountry.setId(resultItem.getId());
                            dbCountryDao.update(dbCountry);
                        } else {
                            dbCountryDao.insert(dbCountry);
                        }
                        // One state request per country, issued from inside the loop; for example,
                        // a response listing 5 countries queues 5 more requests.
                        stateRequest(item.id);
                    }

                } catch (Exception e) {
                    // Any parse or database failure ends the loop early; countries already written
                    // stay in the table, and no state requests are sent for the remaining ones.
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, countryRequest);
    }

    /**
     * Downloads one country's states and upserts them; countryId is final so the listener can
     * store it on every row it builds.
     */
    private void stateRequest(final int countryId) {
        StringRequest stateRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "location/" + countryId + "/state", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<State> stateList = GsonHandler.getInstance().parseJson2List(jsonArray, State.class);
                    DbStateDao dbStateDao = SchoolApplication.getDaoSession().getDbStateDao();
                    for (State item : stateList) {
                        DbState dbState = new DbState(null, item.id, countryId, item.name.zh_CN, item.name.en_US);
                        // Rows are matched by state id alone, not by country, so a state id that
                        // arrives again under another country rewrites that row's country id.
                        Query<DbState> query = dbStateDao.queryBuilder()
                                .where(DbStateDao.Properties.State_id.eq(item.id))
                                .build();
                        List<DbState> list = query.list();
                        if (list.size() > 0) {
                            DbState resultItem = list.get(0);
                            dbState.setId(resultItem.getId());
                            dbStateDao.update(dbState);
                        } else {
                            dbStateDao.insert(dbState);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, stateRequest);
    }

    /**
     * Same upsert pattern for school categories, matching stored rows by key; on a match the code
     * value is rewritten with the server's current one.
     */
    private void typeRequest() {
        StringRequest typeRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "common/schoolCategory", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Key_Code> typeList = GsonHandler.getInstance().parseJson2List(jsonArray, Key_Code.class);
                    DbTypeDao dbTypeDao = SchoolApplication.getDaoSession().getDbTypeDao();
                    for (Key_Code item : typeList) {
                        DbType dbType = new DbType(null, item.key, item.code);
                        Query<DbType> query = dbTypeDao.queryBuilder()
                                .where(DbTypeDao.Properties.Key.eq(item.key))
                                .build();
                        List<DbType> list = query.list();
                        if (list.size() > 0) {
                            DbType resultItem = list.get(0);
                            dbType.setId(resultItem.getId());
                            dbTypeDao.update(dbType);
                        } else {
                            dbTypeDao.insert(dbType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, typeRequest);
    }

    /**
     * Same upsert pattern for school types, written to the public-type table and matched by key.
     */
    private void publicTypeRequest() {
        StringRequest typePublicRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "common/schoolType", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Key_Code> typeList = GsonHandler.getInstance().parseJson2List(jsonArray, Key_Code.class);
                    DbPublicTypeDao dbPublicTypeDao = SchoolApplication.getDaoSession().getDbPublicTypeDao();
                    for (Key_Code item : typeList) {
                        DbPublicType dbPublicType = new DbPublicType(null, item.key, item.code);
                        Query<DbPublicType> query = dbPublicTypeDao.queryBuilder()
                                .where(DbPublicTypeDao.Properties.Key.eq(item.key))
                                .build();
                        List<DbPublicType> list = query.list();
                        if (list.size() > 0) {
                            DbPublicType resultItem = list.get(0);
                            dbPublicType.setId(resultItem.getId());
                            dbPublicTypeDao.update(dbPublicType);
                        } else {
                            dbPublicTypeDao.insert(dbPublicType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, typePublicRequest);
    }

    /**
     * Same upsert pattern for lodging options, matched by key.
     */
    private void lodgingRequest() {
        StringRequest lodgingRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "common/schoolLodging", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Key_Code> typeList = GsonHandler.getInstance().parseJson2List(jsonArray, Key_Code.class);
                    DbLodgingDao dbLodgingDao = SchoolApplication.getDaoSession().getDbLodgingDao();
                    for (Key_Code item : typeList) {
                        DbLodging dbLodging = new DbLodging(null, item.key, item.code);
                        Query<DbLodging> query = dbLodgingDao.queryBuilder()
                                .where(DbLodgingDao.Properties.Key.eq(item.key))
                                .build();
                        List<DbLodging> list = query.list();
                        if (list.size() > 0) {
                            DbLodging resultItem = list.get(0);
                            dbLodging.setId(resultItem.getId());
                            dbLodgingDao.update(dbLodging);
                        } else {
                            dbLodgingDao.insert(dbLodging);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, lodgingRequest);
    }

    /**
     * Same upsert pattern for religions, matched by key.
     */
    private void religionRequest() {
        StringRequest religionRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "common/religion", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<Key_Code> typeList = GsonHandler.getInstance().parseJson2List(jsonArray, Key_Code.class);
                    DbReligionDao dbReligionDao = SchoolApplication.getDaoSession().getDbReligionDao();
                    for (Key_Code item : typeList) {
                        DbReligion dbReligion = new DbReligion(null, item.key, item.code);
                        Query<DbReligion> query = dbReligionDao.queryBuilder()
                                .where(DbReligionDao.Properties.Key.eq(item.key))
                                .build();
                        List<DbReligion> list = query.list();
                        if (list.size() > 0) {
                            DbReligion resultItem = list.get(0);
                            dbReligion.setId(resultItem.getId());
                            dbReligionDao.update(dbReligion);
                        } else {
                            dbReligionDao.insert(dbReligion);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, religionRequest);
    }

    /**
     * Posts the saved push token to the device endpoint with the login token in the headers; a
     * reply of exactly the JSON string success records the binding in preferences under
     * push_unicast.
     */
    private void pushBindRequest() {
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "device", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                // The raw body is compared with the quoted literal, quotes included, so any other
                // reply shape, even with extra whitespace, leaves the flag unset.
                if (response.equals("\"success\"")) {
                    SpHandler.getInstance(MainActivity.this).putBoolean("push_unicast", true);
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // Volley asks for headers when the request is sent, so the token is read from
                // preferences at that moment rather than when the request was built.
                header.put("x-access-token", SpHandler.getInstance(MainActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("device_token", SpHandler.getInstance(MainActivity.this).getString("device_token"));
                // The device type is sent as the string 1, next to the token read from
                // preferences.
                map.put("device_type", "1");
                JSONObject jsonObject = new JSONObject(map);
                Log.v(TAG, "body = " + jsonObject.toString());
                // The map becomes a JSON object and its text is sent as the body bytes.
                return jsonObject.toString().getBytes();
            }
        };
        HttpUtil.addRequest(this, request);
    }

    /**
     * Fetches the published version info; when comparing the installed version with min_version
     * gives 1, a blocking dialog forces an update, otherwise the optional update check runs.
     */
    private void checkVersion() {
        StringRequest versionRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "version", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    Version version = GsonHandler.getInstance().parseJson2Obj(response, Version.class);
                    // Only the result 1 takes the forced path; any other result, such as 0 or -1,
                    // goes to umengAutoUpdate.
                    if (StringUtil.compare(ComUtil.getVersion(MainActivity.this), version.android.min_version) == 1) {
                        final PublicAlertDialog dialog = new PublicAlertDialog(MainActivity.this);
                        dialog.setTitleText("重要提示");
                        dialog.setContentText(version.android.description);
                        dialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed first, and the forced update is then
                                // started with the channel name as slot id.
                                dialog.dismiss();
                                // 需要强制更新
                                UmengUpdateAgent.setDefault();
                                UmengUpdateAgent.setSlotId(getString(R.string.channel_name));
                                UmengUpdateAgent.forceUpdate(MainActivity.this);
                            }
                        });
                        // Outside touches do not cancel the dialog, and back handling is switched
                        // off through setBackPressed(false).
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setBackPressed(false);
                        dialog.show();
                    } else {
                        umengAutoUpdate();
                    }
                } catch (Exception e) {
                    // A parse failure, or a reply without the android section, skips both update
                    // paths for this launch.
                    e.printStackTrace();
                }
            }
        }, this);
        HttpUtil.addRequest(this, versionRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every request in this class passes this activity as its error listener, so all network
        // errors arrive here and go straight to the base handling.
        super.onErrorResponse(error);
    }

    @Override
    public void handleErrorResponse(ErrResponse errResponse) {
        // Errors whose message contains device_token is empty are dropped without reaching the
        // base handler; all others, including ones with no message, are passed on.
        if (errResponse.message == null || !errResponse.message.contains("device_token is empty"))
            super.handleErrorResponse(errResponse);
    }

    /**
     * Optional update check: automatic popup is turned off, so the listener below decides whether
     * to show the update dialog.
     */
    private void umengAutoUpdate() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setSlotId(getString(R.string.channel_name));
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Cleared first so the stored version is non-empty only when this check found an
                // update; for example, status 0 with version 2.1 stores 2.1, while any other
                // status leaves an empty string.
                SpHandler.getInstance(MainActivity.this).putString("version", "");
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        SpHandler.getInstance(MainActivity.this).putString("version", updateInfo.version);
                        Log.v(TAG, "new update: " + updateInfo.version);
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    private void handleDeviceToken() {
        // Reads the push registration id that the push library has assigned to this device.
        String device_token = UmengRegistrar.getRegistrationId(this);
        Log.v(TAG, "device token = " + device_token);
        // An empty id does not overwrite a token saved earlier, so a previous value stays in
        // preferences.
        if (!TextUtils.isEmpty(device_token)) {
            SpHandler.getInstance(this).putString("device_token", device_token);
        }
        // The bind request is sent only for a logged-in user who is not already bound; otherwise
        // the token is just stored.
        if (ComUtil.isLogin(MainActivity.this) && !ComUtil.isBindPush(MainActivity.this)) {
            pushBindRequest();
        }
    }

    /**
     * Serves the prebuilt fragments from mFragments and keeps the tab buttons matched to the
     * pager's current page.
     */
    class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances held in mFragments rather than creating a new fragment on
            // each call.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            int current = mViewPager.getCurrentItem();
            if (current != mCurrentTab)
                setCurrentTab(current);
        }
    }
}
