/*
 * Shows one school's detail page. onCreate reads a school uid from the launching intent, and
 * schoolRequest fetches that school as JSON. Its reply sets the layout flags, builds the list
 * header and the section adapter, and starts relateRequest, whose reply adds a footer of up to
 * four related schools. The parsed School in mSchool and the isUniversity, isAUSMiddleSchool and
 * isShowStudentInfo flags are shared state read by the header, the adapter's section builders and
 * the click handler, so none of them can do useful work before the school reply is parsed.
 * Favorite, compare and share update bottom-bar labels from server replies or the local compare
 * table, and screens opened for a result refresh those labels in onActivityResult.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbCompare;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.model.GradePie;
import com.syvenix.app.model.RaceChart;
import com.syvenix.app.network.school.Major;
import com.syvenix.app.network.school.Major_Australia;
import com.syvenix.app.network.school.School;
import com.syvenix.app.network.school.SchoolLite;
import com.syvenix.app.network.school.recruit.Agency;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.ConstUtil;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.DipUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.DrawableTextView;
import com.syvenix.app.view.ToolBarView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for header, footer, bottom-bar and section views, and the
 * scroll callback for the list. It is also passed as the Volley error listener of all three
 * requests, so onErrorResponse handles a failure from any of them.
 */
public class SchoolDetailActivity extends BaseActivity implements View.OnClickListener, ObservableScrollViewCallbacks {
    private ToolBarView mToolBar;
    private ObservableListView mListView;
    private PieChart mPieChart;
    private View mEmptyView;
    private SimpleAdapter mAdapter;
    /**
     * Bottom-bar labels whose icon, text and text color are swapped together through
     * setTextViewStatus to show the current favorite or compare state.
     */
    private DrawableTextView mFavoriteTV, mCompareTV, mShareTV;

    /**
     * Null until schoolRequest parses a reply; onClick ignores every click while it is null.
     */
    private School mSchool;
    /**
     * Set only when the intent carries a non-empty school_uid; used for both requests' URLs, the
     * compare-table lookups and the favorite request body.
     */
    private String mUid;
    /**
     * Filled by initHeader from the school's authorized list; the recruit row opens
     * RecruitActivity only when this list is non-empty.
     */
    private List<Agency> mFormatAuthorized;
    /**
     * Parsed from the reply's major object, and only for level-1 schools; it feeds initMajor and
     * the two major rows in onClick.
     */
    private Major mMajor;
    /**
     * Parsed from the reply's major field read as a string, and only for level-0 schools whose
     * country id is 3.
     */
    private Major_Australia mMajorAUS;

    /**
     * Request codes that let onActivityResult tell a finished login screen from a closed compare
     * list.
     */
    private static final int REQUEST_CODE_LOGIN = 1111;
    private static final int REQUEST_CODE_COMPARE = 6666;
    private ProgressDialog mDialog;
    private TextView mDoCompareTV;
    /**
     * Action of the broadcast sent after a login or a favorite change, with a refresh_reason extra
     * of "login" or "favorite".
     */
    private static final String BROADCAST_ACTION_REFRESH = "com.syvenix.app.refresh";

    /**
     * Remembers that the extra base fields were expanded. The adapter re-inflates the base section
     * every time it is drawn, so initBase reads this flag to open it again.
     */
    private boolean mShowMore;
    /**
     * Set once in schoolRequest from an if/else-if chain, so at most one of the three is true.
     * Together they choose the header block, the adapter's row count and which section layouts are
     * inflated.
     */
    boolean isUniversity;
    boolean isShowStudentInfo;
    boolean isAUSMiddleSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        Intent intent = getIntent();
        // Without a non-empty school_uid no view is bound and no request is sent, so only the bare
        // layout is shown.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("school_uid"))) {
            mUid = intent.getStringExtra("school_uid");

            mDialog = new ProgressDialog(this);
            mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
            mListView = (ObservableListView) findViewById(R.id.lv_school_detail_list);
            // Scroll positions from the list drive onScrollChanged, which fades the toolbar as the
            // header scrolls away.
            mListView.setScrollViewCallbacks(this);
            mEmptyView = findViewById(R.id.empty_view);
            // AdapterView shows the empty view while no adapter is set, so its progress bar stays
            // up until the school reply builds the adapter.
            mListView.setEmptyView(mEmptyView);

            mFavoriteTV = (DrawableTextView) findViewById(R.id.tv_school_favorite);
            mFavoriteTV.setOnClickListener(this);
            mCompareTV = (DrawableTextView) findViewById(R.id.tv_school_compare);
            mCompareTV.setOnClickListener(this);
            mShareTV = (DrawableTextView) findViewById(R.id.tv_school_share);
            mShareTV.setOnClickListener(this);
            mDoCompareTV = (TextView) findViewById(R.id.tv_school_compare_list);
            mDoCompareTV.setOnClickListener(this);
            // Share platforms are configured before any share tap can reach shareUrlContent.
            ShareHandler.getInstance().configPlatforms(this);

            // Every part of the page is built from this request's reply.
            schoolRequest(mUid);
        }
    }

    /**
     * Switches the empty view from its progress bar to a tappable retry text. A tap shows the
     * progress bar again and repeats schoolRequest with the same uid. It is called when the school
     * load fails to queue, cannot be parsed or reports an error.
     */
    private void showEmptyView() {
        mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                schoolRequest(mUid);
            }
        });
    }

    private static final int SCROLL_HEADER = 217 + 28;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        Log.v(TAG, "scrollY = " + scrollY + "firstScroll = " + firstScroll + "dragging = " + dragging);
        // While the header still fills the top, the toolbar stays transparent with white title and
        // icons. For example, if dp2px(217) were 434 and dp2px(56) were 112, any scrollY up to 434
        // lands here.
        if (scrollY <= DipUtil.dp2px(this, 217)) {
            mToolBar.setTransparent(true);
            mToolBar.getTitle().setTextColor(getResources().getColor(R.color.white_color));
            mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_back_w));
            mToolBar.getOperator1().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_share_w));
            mToolBar.setAlpha(1f);
        } else if (scrollY <= DipUtil.dp2px(this, 217 + 56)) {
            // Alpha ramps linearly across the next 56 dp. With the numbers above, scrollY 490
            // gives (490 - 434) / 112 = 0.5, and scrollY 546 gives 1.0.
            float percent = (float) (scrollY - DipUtil.dp2px(this, 217)) / (float) DipUtil.dp2px(this, 56);
            // Once past the header, the dark title and icons are used instead of the white ones,
            // so they stay readable on the opaque bar.
            mToolBar.setTransparent(false);
            mToolBar.getTitle().setTextColor(getResources().getColor(R.color.text_primary_color));
            mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_back_n));
            mToolBar.getOperator1().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_share_n));
            mToolBar.setAlpha(percent);
        } else {
            // Beyond the ramp the toolbar is opaque and fully visible.
            mToolBar.setTransparent(false);
            mToolBar.getTitle().setTextColor(getResources().getColor(R.color.text_primary_color));
            mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_back_n));
            mToolBar.getOperator1().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_share_n));
            mToolBar.setAlpha(1f);
        }
    }

    /**
     * Required by ObservableScrollViewCallbacks; touch-down and touch-up events need no handling
     * here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onClick(View v) {
        // Every action reads mSchool, so taps that arrive before the school reply has been parsed
        // do nothing.
        if (mSchool != null) {
            switch (v.getId()) {
                case R.id.tv_school_favorite:
                    MobclickAgent.onEvent(this, "school_detail_favorite_click");
                    // Without a login the login screen opens for a result. On return,
                    // onActivityResult only refreshes the label, so the user taps again to send
                    // the favorite request.
                    if (ComUtil.isLogin(this)) {
                        favoriteRequest(mUid);
                    } else {
                        startActivityForResult(new Intent(this, LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                    }
                    break;
                case R.id.tv_school_compare:
                    MobclickAgent.onEvent(this, "school_detail_compare_click");
                    // Toggles this school in the local compare table: an existing row is deleted,
                    // otherwise a row converted from mSchool is inserted.
                    DbCompare delete = DataBaseUtil.getCompareByUid(mUid);
                    if (delete != null) {
                        SchoolApplication.getDaoSession().getDbCompareDao().delete(delete);
                        mCompareTV.setTextViewStatus(R.mipmap.icon_compare_n, "加入对比", R.color.text_secondary_color);
                    } else {
                        DbCompare insert = DataFormatUtil.School2Compare(mSchool);
                        long result = SchoolApplication.getDaoSession().getDbCompareDao().insert(insert);
                        // A positive insert result is treated as success, and only then does the
                        // label turn green.
                        if (result > 0) {
                            mCompareTV.setTextViewStatus(R.mipmap.icon_compare_g, "加入对比", R.color.green_color);
                            long count = SchoolApplication.getDaoSession().getDbCompareDao().count();
                            mDoCompareTV.setText(String.valueOf(count));
                        }
                    }
                    // After either branch, the badge shows the current row count, or is hidden
                    // when the table is empty.
                    long count = SchoolApplication.getDaoSession().getDbCompareDao().count();
                    if (count > 0) {
                        mDoCompareTV.setText(String.valueOf(count));
                        mDoCompareTV.setVisibility(View.VISIBLE);
                    } else {
                        mDoCompareTV.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_school_share:
                    MobclickAgent.onEvent(this, "school_detail_share_click");
                    // The shared link is built from the school_home format string and the school's
                    // uid.
                    String urlLink = getString(R.string.school_home, mSchool.uid);
                    String title = "";
                    // Title falls back to the English name when the Chinese name is empty.
                    if (!TextUtils.isEmpty(mSchool.name.zh_CN)) {
                        title = mSchool.name.zh_CN;
                    } else {
                        title = mSchool.name.en_US;
                    }
                    String description = "";
                    // Description prefers the Chinese text, falls back to the English text, and
                    // stays "" when the school has no description object.
                    if (mSchool.description != null && !TextUtils.isEmpty(mSchool.description.zh_CN)) {
                        description = mSchool.description.zh_CN;
                    } else if (mSchool.description != null) {
                        description = mSchool.description.en_US;
                    }

                    String imageUrl = mSchool.logo;
                    ShareHandler.getInstance().shareUrlContent(this, title, description, urlLink, imageUrl, null);
                    break;
                case R.id.tv_school_compare_list:
                    MobclickAgent.onEvent(this, "school_detail_compare_list_click");
                    startActivityForResult(new Intent(this, CompareListActivity.class), REQUEST_CODE_COMPARE);
                    break;
                case R.id.v_recommend_1:
                case R.id.v_recommend_2:
                case R.id.v_recommend_3:
                case R.id.v_recommend_4:
                    MobclickAgent.onEvent(this, "school_detail_other_click");
                    // initFooter stores each related school's uid as the slot's tag. The tap opens
                    // a new instance of this activity for that school.
                    String uid = (String) v.getTag();
                    Intent intent = new Intent(this, SchoolDetailActivity.class);
                    intent.putExtra("school_uid", uid);
                    startActivity(intent);
                    break;
                case R.id.v_photo_list:
                    MobclickAgent.onEvent(this, "school_detail_photo_list_click");
                    // The photo list opens only if there is at least one image or one video. Both
                    // lists are passed even when one of them is null.
                    if ((mSchool.media_image != null && mSchool.media_image.size() > 0) || (mSchool.media_video != null && mSchool.media_video.size() > 0)) {
                        Intent intent1 = new Intent(this, PhotoListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("media_image_list", (Serializable) mSchool.media_image);
                        bundle.putSerializable("media_video_list", (Serializable) mSchool.media_video);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                    }
                    break;
                case R.id.ll_school_recruit:
                    MobclickAgent.onEvent(this, "school_detail_recruit_click");
                    // Recruiting details need a non-empty formatted agency list and a login.
                    // Without a login the login screen opens, and the user taps again after
                    // returning.
                    if (mFormatAuthorized != null && mFormatAuthorized.size() > 0) {
                        if (ComUtil.isLogin(this)) {
                            Intent intent2 = new Intent(this, RecruitActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("authorized", (Serializable) mFormatAuthorized);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                        } else {
                            startActivityForResult(new Intent(this, LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                        }
                    }
                    break;
                case R.id.ll_major_undergraduate:
                    MobclickAgent.onEvent(this, "school_detail_undergraduate_click");
                    // Opens the undergraduate text only when the university's major data has
                    // non-empty Chinese undergraduate text. initMajor attaches this listener under
                    // the same check.
                    if (mMajor != null && mMajor.zh_CN != null && !TextUtils.isEmpty(mMajor.zh_CN.undergraduate)) {
                        Intent intent3 = new Intent(this, TextActivity.class);
                        intent3.putExtra("title", "本科专业");
                        intent3.putExtra("text", mMajor.zh_CN.undergraduate);
                        startActivity(intent3);
                    }
                    break;
                case R.id.ll_major_postgraduate:
                    MobclickAgent.onEvent(this, "school_detail_postgraduate_click");
                    if (mMajor != null && mMajor.zh_CN != null && !TextUtils.isEmpty(mMajor.zh_CN.postgraduate)) {
                        Intent intent4 = new Intent(this, TextActivity.class);
                        intent4.putExtra("title", "研究生专业");
                        intent4.putExtra("text", mMajor.zh_CN.postgraduate);
                        startActivity(intent4);
                    }
                    break;
                case R.id.v_school_location_map:
                    MobclickAgent.onEvent(this, "school_detail_map_click");
                    if (mSchool.coordinate != null) {
                        // The map opens only when both coordinates are present. Its title is the
                        // Chinese name or "", and its URL comes from the google_map format string
                        // filled with latitude and longitude.
                        if (mSchool.coordinate.lat != null && mSchool.coordinate.lng != null) {
                            Intent intent5 = new Intent(this, MapActivity.class);
                            intent5.putExtra("title", mSchool.name != null && !TextUtils.isEmpty(mSchool.name.zh_CN) ? mSchool.name.zh_CN : "");
                            intent5.putExtra("url", getString(R.string.google_map, mSchool.coordinate.lat, mSchool.coordinate.lng));
                            startActivity(intent5);
                        }
                    }

                    break;
                case R.id.ll_ap_course:
                    MobclickAgent.onEvent(this, "school_detail_ap_click");
                    // Each text section below follows one pattern: open TextActivity with a title
                    // and the section's zh_CN text, only when that text is non-empty. initTeach
                    // attaches the row's listener under the same condition.
                    if (mSchool.ap_course != null && !TextUtils.isEmpty(mSchool.ap_course.zh_CN)) {
                        Intent intent6 = new Intent(this, TextActivity.class);
                        intent6.putExtra("title", "AP课程");
                        intent6.putExtra("text", mSchool.ap_course.zh_CN);
                        startActivity(intent6);
                    }
                    break;
                case R.id.ll_honor_course:
                    MobclickAgent.onEvent(this, "school_detail_honor_click");
                    if (mSchool.honor_course != null && !TextUtils.isEmpty(mSchool.honor_course.zh_CN)) {
                        Intent intent6 = new Intent(this, TextActivity.class);
                        intent6.putExtra("title", "荣誉课程");
                        intent6.putExtra("text", mSchool.honor_course.zh_CN);
                        startActivity(intent6);
                    }
                    break;
                case R.id.ll_sport_item:
                    MobclickAgent.onEvent(this, "school_detail_activity_click");
                    if (mSchool.ext_activity != null && !TextUtils.isEmpty(mSchool.ext_activity.zh_CN)) {
                        Intent intent6 = new Intent(this, TextActivity.class);
                        intent6.putExtra("title", "课外活动");
                        intent6.putExtra("text", mSchool.ext_activity.zh_CN);
                        startActivity(intent6);
                    }
                    break;
                case R.id.ll_club_item:
                    MobclickAgent.onEvent(this, "school_detail_social_click");
                    if (mSchool.social_group != null && !TextUtils.isEmpty(mSchool.social_group.zh_CN)) {
                        Intent intent6 = new Intent(this, TextActivity.class);
                        intent6.putExtra("title", "社团组织");
                        intent6.putExtra("text", mSchool.social_group.zh_CN);
                        startActivity(intent6);
                    }
                    break;
                case R.id.ll_college:
                    MobclickAgent.onEvent(this, "school_detail_graduate_click");
                    if (mSchool.graduation != null && !TextUtils.isEmpty(mSchool.graduation.zh_CN)) {
                        Intent intent6 = new Intent(this, TextActivity.class);
                        intent6.putExtra("title", "毕业走向");
                        intent6.putExtra("text", mSchool.graduation.zh_CN);
                        startActivity(intent6);
                    }
                    break;
                case R.id.ll_course_info:
                    MobclickAgent.onEvent(this, "school_detail_activity_click");
                    // The course row for Australian middle schools shows the Major_Australia text
                    // parsed in schoolRequest.
                    if (mMajorAUS != null && !TextUtils.isEmpty(mMajorAUS.zh_CN)) {
                        Intent intent6 = new Intent(this, TextActivity.class);
                        intent6.putExtra("title", "课程信息");
                        intent6.putExtra("text", mMajorAUS.zh_CN);
                        startActivity(intent6);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies update labels. A cancelled login or compare screen leaves them as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    if (mSchool != null) {
                        // After login the favorite state is recomputed against the new user id,
                        // using the fav_user list cached from the school reply; nothing is
                        // refetched.
                        Long userId = SpHandler.getInstance(this).getLong("user_id");
                        boolean containUser = ComUtil.isContainUser(mSchool.fav_user, userId);
                        if (containUser) {
                            mFavoriteTV.setTextViewStatus(R.mipmap.icon_favorite_s, "收藏(" + mSchool.fav_user.size() + ")", R.color.red_color);
                        } else {
                            mFavoriteTV.setTextViewStatus(R.mipmap.icon_favorite_n, "收藏(" + mSchool.fav_user.size() + ")", R.color.text_secondary_color);
                        }
                    }

                    // Notifies other screens that the login changed so they can refresh.
                    Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
                    intent.putExtra("refresh_reason", "login");
                    sendBroadcast(intent);
                    break;
                case REQUEST_CODE_COMPARE:
                    // The compare list screen may have removed schools, so the badge count and
                    // this school's compare label are read again from the table.
                    long count = SchoolApplication.getDaoSession().getDbCompareDao().count();
                    if (count > 0) {
                        mDoCompareTV.setText(String.valueOf(count));
                        mDoCompareTV.setVisibility(View.VISIBLE);
                    } else {
                        mDoCompareTV.setVisibility(View.GONE);
                    }
                    DbCompare compare = DataBaseUtil.getCompareByUid(mUid);
                    if (compare != null) {
                        mCompareTV.setTextViewStatus(R.mipmap.icon_compare_g, "加入对比", R.color.green_color);
                    } else {
                        mCompareTV.setTextViewStatus(R.mipmap.icon_compare_n, "加入对比", R.color.text_secondary_color);
                    }
                    break;
            }
        }
        // Forwarded for every request code and result code, so share-platform sign-in flows
        // started from the share button get their callback.
        UMSsoHandler ssoHandler = ShareHandler.getInstance().getController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void schoolRequest(String uid) {
        Map<String, String> params = new HashMap<>();
        // Asks the server to include the school's authorized agencies, which initHeader formats
        // for the recruit row.
        params.put("expand", "authorized");
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "school/" + uid, params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Gson fills the School model. The major field is read separately below
                    // because its shape depends on the school type.
                    mSchool = GsonHandler.getInstance().parseJson2Obj(response, School.class);
                    if (mSchool != null) {
                        // Level 1 means university, and its major is a JSON object. Level 0 with
                        // country id 3 has major as a string. Any other school gets the four-row
                        // layout only if ComUtil.hasStudentInfo accepts it.
                        if (mSchool.level == 1) {
                            isUniversity = true;
                            // getJSONObject throws if major is missing or not an object; the catch
                            // below then shows the retry view.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("major");
                            mMajor = GsonHandler.getInstance().parseJson2Obj(jsonObject.toString(), Major.class);
                        } else if (mSchool.level == 0 && mSchool.country.id == 3) {
                            isAUSMiddleSchool = true;
                            String majorJson = new JSONObject(response).getString("major");
                            mMajorAUS = GsonHandler.getInstance().parseJson2Obj(majorJson, Major_Australia.class);
                        } else if (ComUtil.hasStudentInfo(mSchool)) {
                            isShowStudentInfo = true;
                        }
                        // The flags must be set before these calls, because initHeader and the
                        // adapter both read them. The header is added before setAdapter.
                        initHeader();
                        mAdapter = new SimpleAdapter(SchoolDetailActivity.this);
                        mListView.setAdapter(mAdapter);
                        // Requested only after the header and adapter exist, so the
                        // related-schools footer lands below the sections.
                        relateRequest(mUid);

                        // The favorite label shows the favoriter count and turns red when the
                        // stored user id is in fav_user.
                        Long userId = SpHandler.getInstance(SchoolDetailActivity.this).getLong("user_id");
                        boolean containUser = ComUtil.isContainUser(mSchool.fav_user, userId);
                        if (containUser) {
                            mFavoriteTV.setTextViewStatus(R.mipmap.icon_favorite_s, "收藏(" + mSchool.fav_user.size() + ")", R.color.red_color);
                        } else {
                            mFavoriteTV.setTextViewStatus(R.mipmap.icon_favorite_n, "收藏(" + mSchool.fav_user.size() + ")", R.color.text_secondary_color);
                        }
                        // The compare badge and this school's compare label reflect the local
                        // table as it stands when the page opens.
                        long count = SchoolApplication.getDaoSession().getDbCompareDao().count();
                        if (count > 0) {
                            mDoCompareTV.setText(String.valueOf(count));
                            mDoCompareTV.setVisibility(View.VISIBLE);
                        } else {
                            mDoCompareTV.setVisibility(View.GONE);
                        }
                        DbCompare compare = DataBaseUtil.getCompareByUid(mUid);
                        if (compare != null) {
                            mCompareTV.setTextViewStatus(R.mipmap.icon_compare_g, "加入对比", R.color.green_color);
                        } else {
                            mCompareTV.setTextViewStatus(R.mipmap.icon_compare_n, "加入对比", R.color.text_secondary_color);
                        }
                    } else {
                        // A null parse result is treated like a failed load and offers retry.
                        showEmptyView();
                    }

                } catch (Exception e) {
                    // Any JSON or field error, such as a missing major object for a university,
                    // ends here and offers retry.
                    e.printStackTrace();
                    showEmptyView();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // Both headers are sent on this request; the favorite request adds the login token
                // to the same pair.
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // If the request cannot be queued, retry is offered at once instead of waiting for a
        // reply.
        if (!HttpUtil.addRequest(this, request)) {
            showEmptyView();
        }
    }

    private void relateRequest(String uid) {
        // Related schools are requested with no query parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "school/" + uid + "/relate", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    // The reply must be a top-level JSON array; anything else throws and is only
                    // logged.
                    JSONArray jsonArray = new JSONArray(response);
                    List<SchoolLite> relatedSchools = GsonHandler.getInstance().parseJson2List(jsonArray, SchoolLite.class);
                    // A null list adds no footer, and initFooter also skips an empty one.
                    if (relatedSchools != null) {
                        initFooter(relatedSchools);
                    }
                } catch (Exception e) {
                    // A failed parse only leaves the page without its footer; the sections already
                    // shown stay.
                    e.printStackTrace();
                }
            }
        }, this);

        HttpUtil.addRequest(this, stringRequest);
    }

    private void favoriteRequest(final String uid) {
        // POSTs the school uid with the user's token. The reply's fav_user list decides the new
        // label state, whatever it was before.
        StringRequest favoriteRequest = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "school/fav", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                // The progress dialog is closed before parsing, so it also closes when parsing
                // fails.
                mDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONArray throws when fav_user is absent, and the label is then left
                    // unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("fav_user");
                    List<Long> favList = new LinkedList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        favList.add(jsonArray.getLong(i));
                    }

                    Long userId = SpHandler.getInstance(SchoolDetailActivity.this).getLong("user_id");
                    // Same rule as the initial label: red when the stored user id is in the list,
                    // and the count is the list's size.
                    boolean containUser = ComUtil.isContainUser(favList, userId);
                    if (containUser) {
                        mFavoriteTV.setTextViewStatus(R.mipmap.icon_favorite_s, "收藏(" + favList.size() + ")", R.color.red_color);
                    } else {
                        mFavoriteTV.setTextViewStatus(R.mipmap.icon_favorite_n, "收藏(" + favList.size() + ")", R.color.text_secondary_color);
                    }

                    Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
                    intent.putExtra("refresh_reason", "favorite");
                    sendBroadcast(intent);
                    // Tells the screen that opened this one that a favorite changed.
                    setResult(RESULT_OK, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The token saved at login authorizes the change.
                header.put("x-access-token", SpHandler.getInstance(SchoolDetailActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a one-field JSON object; a uid of "abc" gives {"school_uid":"abc"}.
                Map<String, String> map = new HashMap<>();
                map.put("school_uid", uid);
                JSONObject jsonObject = new JSONObject(map);
                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };
        // The dialog is shown only for a queued request, so a failed enqueue never leaves it open.
        if (HttpUtil.addRequest(this, favoriteRequest)) {
            mDialog.show();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mDialog.dismiss();
        showEmptyView();
    }

    /**
     * Builds the list header from mSchool: photo and logo, names, one of three base-info blocks
     * chosen by the layout flags, and the recruit row. It must run after those flags are set.
     */
    private void initHeader() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.view_school_detail_header, null);
        headerView.findViewById(R.id.v_photo_list).setOnClickListener(this);

        ImageView photoImage = (ImageView) headerView.findViewById(R.id.iv_photo_list);
        // An empty URL is turned into null so Picasso shows only the placeholder.
        Picasso.with(this).load(TextUtils.isEmpty(mSchool.preview_img) ? null : mSchool.preview_img).placeholder(R.mipmap.default_image).into(photoImage);
        int photoCount = 0;
        int videoCount = 0;
        if (mSchool.media_image != null && mSchool.media_image.size() > 0) {
            photoCount = mSchool.media_image.size();
        }
        if (mSchool.media_video != null && mSchool.media_video.size() > 0) {
            videoCount = mSchool.media_video.size();
        }
        // Counts default to 0 when a media list is null or empty, so the indicator always has two
        // numbers.
        CharSequence photoIndicator = getString(R.string.photo_list_indicator, photoCount, videoCount);
        ((TextView) headerView.findViewById(R.id.tv_photo_list)).setText(photoIndicator);

        ImageView logoImage = (ImageView) headerView.findViewById(R.id.iv_school_logo);
        Picasso.with(this).load(TextUtils.isEmpty(mSchool.logo) ? null : mSchool.logo).placeholder(R.mipmap.default_logo).into(logoImage);
        TextView schoolChineseName = (TextView) headerView.findViewById(R.id.tv_school_chinese_name);
        schoolChineseName.setText(mSchool.name.zh_CN);
        TextView schoolEnglishName = (TextView) headerView.findViewById(R.id.tv_school_english_name);
        schoolEnglishName.setText(mSchool.name.en_US);

        // The header layout holds three base blocks. Each branch hides the other two: university,
        // Australian middle school, or other schools.
        if (isUniversity) {
            headerView.findViewById(R.id.ll_school_base).setVisibility(View.GONE);
            headerView.findViewById(R.id.ll_school_base_aus).setVisibility(View.GONE);
            TextView schoolRank = (TextView) headerView.findViewById(R.id.tv_school_rank);
            schoolRank.setText(mSchool.rank != null && mSchool.rank > 0 ? String.valueOf(mSchool.rank) : "暂无");
            TextView schoolEnrollRate = (TextView) headerView.findViewById(R.id.tv_school_enroll_rate);
            schoolEnrollRate.setText(mSchool.enroll_rate != null && mSchool.enroll_rate > 0 ? mSchool.enroll_rate.toString() : "暂无");
            TextView schoolSatScore = (TextView) headerView.findViewById(R.id.tv_school_sat_score_u);
            TextView schoolSatTitle = (TextView) headerView.findViewById(R.id.tv_school_sat_title_u);
            // Country id 1 shows the SAT average; any other university country shows the IELTS
            // requirement under the same view.
            if (mSchool.country.id == 1) {
                schoolSatScore.setText(!TextUtils.isEmpty(mSchool.sat) ? mSchool.sat : "暂无");
                schoolSatTitle.setText("SAT平均分");
            } else {
                schoolSatScore.setText(mSchool.ielts != null && mSchool.ielts > 0 ? String.valueOf(mSchool.ielts) : "暂无");
                schoolSatTitle.setText("雅思要求");
            }

            TextView schoolTotalStudent = (TextView) headerView.findViewById(R.id.tv_school_total_student_u);
            schoolTotalStudent.setText(!TextUtils.isEmpty(mSchool.student_num) ? mSchool.student_num : "暂无");
        } else {
            if (isAUSMiddleSchool) {
                headerView.findViewById(R.id.ll_school_base).setVisibility(View.GONE);
                headerView.findViewById(R.id.ll_school_base_u).setVisibility(View.GONE);
                TextView schoolRecruitGrade = (TextView) headerView.findViewById(R.id.tv_school_recruit_grade);
                schoolRecruitGrade.setText(!TextUtils.isEmpty(mSchool.grade_text) ? mSchool.grade_text : "暂无");
                TextView schoolTotalStudent = (TextView) headerView.findViewById(R.id.tv_school_total_student_aus);
                schoolTotalStudent.setText(!TextUtils.isEmpty(mSchool.student_num) ? mSchool.student_num : "暂无");
                TextView schoolInternationalCount = (TextView) headerView.findViewById(R.id.tv_school_international_count);
                schoolInternationalCount.setText(mSchool.international_student_rate != null && mSchool.international_student_rate > 0 ? String.valueOf(mSchool.international_student_rate) : "暂无");
                TextView schoolBirth = (TextView) headerView.findViewById(R.id.tv_school_birth);
                schoolBirth.setText(!TextUtils.isEmpty(mSchool.school_birth) ? mSchool.school_birth : "暂无");
            } else {
                headerView.findViewById(R.id.ll_school_base_aus).setVisibility(View.GONE);
                headerView.findViewById(R.id.ll_school_base_u).setVisibility(View.GONE);
                TextView schoolTotalStudent = (TextView) headerView.findViewById(R.id.tv_school_total_student);
                schoolTotalStudent.setText(!TextUtils.isEmpty(mSchool.student_num) ? mSchool.student_num : "暂无");
                TextView schoolTeachStudRate = (TextView) headerView.findViewById(R.id.tv_school_teach_stud_rate);
                // Shown as a ratio, so "12" becomes "1 : 12".
                schoolTeachStudRate.setText(!TextUtils.isEmpty(mSchool.teacher_student_rate) ? "1 : " + mSchool.teacher_student_rate : "暂无");
                TextView schoolInternationalRate = (TextView) headerView.findViewById(R.id.tv_school_international_rate);
                schoolInternationalRate.setText(mSchool.international_student_rate != null && mSchool.international_student_rate > 0 ? String.valueOf(mSchool.international_student_rate) : "暂无");
                TextView schoolSatScore = (TextView) headerView.findViewById(R.id.tv_school_sat_score);
                schoolSatScore.setText(!TextUtils.isEmpty(mSchool.sat) ? mSchool.sat : "暂无");
            }
        }

        headerView.findViewById(R.id.ll_school_recruit).setOnClickListener(this);
        TextView schoolRecruitSeason = (TextView) headerView.findViewById(R.id.tv_school_recruit_season);
        // With no authorized agencies the season text keeps its layout default. With agencies that
        // all drop out during formatting, it shows the placeholder.
        if (mSchool.authorized != null && mSchool.authorized.size() > 0) {
            mFormatAuthorized = DataFormatUtil.formatRecruit(mSchool.authorized);
            if (mFormatAuthorized != null && mFormatAuthorized.size() > 0) {
                schoolRecruitSeason.setText("点击查看详情");
            } else {
                schoolRecruitSeason.setText("暂无");
            }
        }
        // Added before setAdapter in schoolRequest; older ListView versions accept header views
        // only before an adapter is set.
        mListView.addHeaderView(headerView);
    }

    /**
     * Fills the summary section shared by all school types: description, address and surroundings,
     * each falling back to the placeholder. It also makes the map row clickable.
     */
    private void initSummary(View parentView) {
        TextView briefSummary = (TextView) parentView.findViewById(R.id.tv_brief_summary);
        briefSummary.setText(mSchool.description != null && !TextUtils.isEmpty(mSchool.description.zh_CN) ? mSchool.description.zh_CN : "暂无");
        TextView locationAddress = (TextView) parentView.findViewById(R.id.tv_school_location);
        locationAddress.setText(mSchool.address != null && !TextUtils.isEmpty(mSchool.address.zh_CN) ? mSchool.address.zh_CN : "暂无");
        TextView locationAddressTip = (TextView) parentView.findViewById(R.id.tv_school_location_tip);
        locationAddressTip.setText(mSchool.surrounding != null && !TextUtils.isEmpty(mSchool.surrounding.zh_CN) ? mSchool.surrounding.zh_CN : "暂无");
        parentView.findViewById(R.id.v_school_location_map).setOnClickListener(this);
    }

    /**
     * Fills the base section of non-university, non-Australian schools. Coded fields are turned
     * into display text through ConstUtil.codeMap, and a "more" row expands the extra fields.
     */
    private void initBase(final View parentView) {
        TextView semesterDate = (TextView) parentView.findViewById(R.id.tv_base_open_time);
        semesterDate.setText(mSchool.semester_date != null && !TextUtils.isEmpty(mSchool.semester_date.zh_CN) ? mSchool.semester_date.zh_CN : "暂无");
        TextView baseReligion = (TextView) parentView.findViewById(R.id.tv_base_religion);
        // A missing field or an unknown code yields no match, which is shown as the placeholder.
        String relCode = ConstUtil.codeMap().get(mSchool.religion != null ? mSchool.religion.code : null);
        baseReligion.setText(TextUtils.isEmpty(relCode) ? "暂无" : relCode);
        TextView baseType = (TextView) parentView.findViewById(R.id.tv_base_type);
        String typeCode = ConstUtil.codeMap().get(mSchool.type != null ? mSchool.type.code : null);
        baseType.setText(TextUtils.isEmpty(typeCode) ? "暂无" : typeCode);
        TextView baseTypePublic = (TextView) parentView.findViewById(R.id.tv_base_type_public);
        String typePublicCode = ConstUtil.codeMap().get(mSchool.type_public != null ? mSchool.type_public.code : null);
        baseTypePublic.setText(TextUtils.isEmpty(typePublicCode) ? "暂无" : typePublicCode);
        TextView lodging = (TextView) parentView.findViewById(R.id.tv_base_lodging);
        String lodgingCode = ConstUtil.codeMap().get(mSchool.lodging != null ? mSchool.lodging.code : null);
        lodging.setText(TextUtils.isEmpty(lodgingCode) ? "暂无" : lodgingCode);
        TextView baseTSRate = (TextView) parentView.findViewById(R.id.tv_base_teacher_student_rate);
        baseTSRate.setText(!TextUtils.isEmpty(mSchool.teacher_student_rate) ? "1 : " + mSchool.teacher_student_rate : "暂无");
        TextView testCode = (TextView) parentView.findViewById(R.id.tv_base_score_code);
        // Both codes are shown in one line. A TOEFL code of "1234" with no SSAT code gives "[TOEFL
        // 1234]  [SSAT 暂无]".
        testCode.setText("[TOEFL " + (!TextUtils.isEmpty(mSchool.toefl_code) ? mSchool.toefl_code : "暂无") + "]" + "  [SSAT " + (!TextUtils.isEmpty(mSchool.ssat_code) ? mSchool.ssat_code : "暂无") + "]");
        TextView baseFeature = (TextView) parentView.findViewById(R.id.tv_base_school_feature);
        baseFeature.setText(mSchool.characteristic != null && !TextUtils.isEmpty(mSchool.characteristic.zh_CN) ? mSchool.characteristic.zh_CN : "暂无");
        // Expanding hides the "more" row, fills the extra fields and records the choice in
        // mShowMore.
        parentView.findViewById(R.id.ll_more_base).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SchoolDetailActivity.this, "school_detail_base_more_click");
                parentView.findViewById(R.id.ll_more_base).setVisibility(View.GONE);
                parentView.findViewById(R.id.ll_more_content).setVisibility(View.VISIBLE);
                initBaseMore(parentView);
                mShowMore = true;
            }
        });
        // Redrawing the row inflates a fresh, collapsed view, so an earlier expansion is reapplied
        // here.
        if (mShowMore) {
            parentView.findViewById(R.id.ll_more_base).setVisibility(View.GONE);
            parentView.findViewById(R.id.ll_more_content).setVisibility(View.VISIBLE);
            initBaseMore(parentView);
        }
    }

    /**
     * Fills the expanded base fields and appends units to the values. A school_birth of "1890"
     * becomes "1890年", and a rate of 12 becomes "12%".
     */
    private void initBaseMore(final View parentView) {
        TextView baseOfficialSite = (TextView) parentView.findViewById(R.id.tv_base_official_site);
        baseOfficialSite.setText(!TextUtils.isEmpty(mSchool.official_site) ? mSchool.official_site : "暂无");
        TextView baseBirth = (TextView) parentView.findViewById(R.id.tv_base_school_birth);
        baseBirth.setText(!TextUtils.isEmpty(mSchool.school_birth) ? mSchool.school_birth + "年" : "暂无");
        TextView baseAcreage = (TextView) parentView.findViewById(R.id.tv_base_acreage);
        baseAcreage.setText(mSchool.acreage != null && mSchool.acreage > 0 ? mSchool.acreage + "英亩" : "暂无");
        TextView baseGrade = (TextView) parentView.findViewById(R.id.tv_base_grade);
        baseGrade.setText(!TextUtils.isEmpty(mSchool.grade_text) ? mSchool.grade_text : "暂无");
        TextView baseStudentNum = (TextView) parentView.findViewById(R.id.tv_base_student_num);
        baseStudentNum.setText(!TextUtils.isEmpty(mSchool.student_num) ? mSchool.student_num + "人" : "暂无");
        TextView baseInternational = (TextView) parentView.findViewById(R.id.tv_base_international);
        baseInternational.setText(mSchool.international_student_rate != null && mSchool.international_student_rate > 0 ? mSchool.international_student_rate + "%" : "暂无");
        TextView baseChineseNum = (TextView) parentView.findViewById(R.id.tv_base_chinese_num);
        baseChineseNum.setText(mSchool.chinese_student_num != null && mSchool.chinese_student_num > 0 ? mSchool.chinese_student_num + "人" : "暂无");
        TextView baseEsl = (TextView) parentView.findViewById(R.id.tv_base_esl);
        // A null has_esl reads as not offered, never as the placeholder.
        baseEsl.setText(mSchool.has_esl != null && mSchool.has_esl ? "提供" : "不提供");
        TextView baseState = (TextView) parentView.findViewById(R.id.tv_base_state);
        // The placeholder shows when there is no state object or when its Chinese name is empty.
        baseState.setText(mSchool.state != null && !TextUtils.isEmpty(mSchool.state.name.zh_CN) ? mSchool.state.name.zh_CN : "暂无");
        TextView baseAddress = (TextView) parentView.findViewById(R.id.tv_base_address);
        baseAddress.setText(mSchool.address != null && !TextUtils.isEmpty(mSchool.address.zh_CN) ? mSchool.address.zh_CN : "暂无");
        TextView baseAirport = (TextView) parentView.findViewById(R.id.tv_base_airport);
        baseAirport.setText(mSchool.nearby_transportation != null && !TextUtils.isEmpty(mSchool.nearby_transportation.zh_CN) ? mSchool.nearby_transportation.zh_CN : "暂无");
    }

    /**
     * Base section for universities: site, address, founding year, international rate, SAT, IELTS,
     * TOEFL and features. Non-positive numbers show the placeholder.
     */
    private void initBaseUniversity(final View parentView) {
        TextView baseOfficialSite = (TextView) parentView.findViewById(R.id.tv_base_official_site);
        baseOfficialSite.setText(!TextUtils.isEmpty(mSchool.official_site) ? mSchool.official_site : "暂无");
        TextView baseLocationAddress = (TextView) parentView.findViewById(R.id.tv_base_address);
        baseLocationAddress.setText(mSchool.address != null && !TextUtils.isEmpty(mSchool.address.zh_CN) ? mSchool.address.zh_CN : "暂无");
        TextView baseBirth = (TextView) parentView.findViewById(R.id.tv_base_birth);
        baseBirth.setText(!TextUtils.isEmpty(mSchool.school_birth) ? mSchool.school_birth + "年" : "暂无");
        TextView baseInternational = (TextView) parentView.findViewById(R.id.tv_base_international);
        baseInternational.setText(mSchool.international_student_rate != null && mSchool.international_student_rate > 0 ? String.valueOf(mSchool.international_student_rate) : "暂无");
        TextView baseSAT = (TextView) parentView.findViewById(R.id.tv_base_sat);
        baseSAT.setText(!TextUtils.isEmpty(mSchool.sat) ? mSchool.sat : "暂无");
        TextView baseIELTS = (TextView) parentView.findViewById(R.id.tv_base_ielts);
        baseIELTS.setText(mSchool.ielts != null && mSchool.ielts > 0 ? String.valueOf(mSchool.ielts) : "暂无");
        TextView baseTOEFL = (TextView) parentView.findViewById(R.id.tv_base_toefl);
        baseTOEFL.setText(mSchool.toefl != null && mSchool.toefl > 0 ? String.valueOf(mSchool.toefl) : "暂无");
        TextView baseFeature = (TextView) parentView.findViewById(R.id.tv_base_school_feature);
        baseFeature.setText(mSchool.characteristic != null && !TextUtils.isEmpty(mSchool.characteristic.zh_CN) ? mSchool.characteristic.zh_CN : "暂无");
    }

    /**
     * Base section for Australian middle schools, limited to site, address and features.
     */
    private void initBaseAustralia(final View parentView) {
        TextView baseOfficialSite = (TextView) parentView.findViewById(R.id.tv_base_official_site);
        baseOfficialSite.setText(!TextUtils.isEmpty(mSchool.official_site) ? mSchool.official_site : "暂无");
        TextView baseLocationAddress = (TextView) parentView.findViewById(R.id.tv_base_address);
        baseLocationAddress.setText(mSchool.address != null && !TextUtils.isEmpty(mSchool.address.zh_CN) ? mSchool.address.zh_CN : "暂无");
        TextView baseFeature = (TextView) parentView.findViewById(R.id.tv_base_school_feature);
        baseFeature.setText(mSchool.characteristic != null && !TextUtils.isEmpty(mSchool.characteristic.zh_CN) ? mSchool.characteristic.zh_CN : "暂无");
    }

    /**
     * Fills the student section: five ethnicity bars when race rates exist, and a grade pie chart
     * when grade data exists. A section with neither keeps its layout defaults.
     */
    private void initStudent(View parentView) {
        if (mSchool.student_race_rate != null) {
            RaceChart raceChart = DataFormatUtil.Race2RaceChart(mSchool.student_race_rate);
            ((TextView) parentView.findViewById(R.id.tv_white_race)).setText(raceChart.whiteRate + "%");
            // Each bar is 1.4 dp per percentage point, so 50% gives 70 dp and 100% gives 140 dp.
            parentView.findViewById(R.id.ll_white_race).getLayoutParams().width = (int) DipUtil.dp2px(this, raceChart.whiteRate * 1.4f);
            ((TextView) parentView.findViewById(R.id.tv_black_race)).setText(raceChart.blackRate + "%");
            parentView.findViewById(R.id.ll_black_race).getLayoutParams().width = (int) DipUtil.dp2px(this, raceChart.blackRate * 1.4f);
            ((TextView) parentView.findViewById(R.id.tv_asia_race)).setText(raceChart.asiaRate + "%");
            parentView.findViewById(R.id.ll_asia_race).getLayoutParams().width = (int) DipUtil.dp2px(this, raceChart.asiaRate * 1.4f);
            ((TextView) parentView.findViewById(R.id.tv_spanish_race)).setText(raceChart.spanishRate + "%");
            parentView.findViewById(R.id.ll_spanish_race).getLayoutParams().width = (int) DipUtil.dp2px(this, raceChart.spanishRate * 1.4f);
            ((TextView) parentView.findViewById(R.id.tv_other_race)).setText(raceChart.otherRate + "%");
            parentView.findViewById(R.id.ll_other_race).getLayoutParams().width = (int) DipUtil.dp2px(this, raceChart.otherRate * 1.4f);
        }
        if (mSchool.grade != null) {
            // mPieChart is reassigned each time the student row is inflated, so it always points
            // at the newest chart view.
            mPieChart = (PieChart) parentView.findViewById(R.id.student_pie_chart);
            GradePie gradePie = DataFormatUtil.Grade2GradePie(mSchool.grade);
            PieData pieData = getPieData(gradePie);
            showPieChart(mPieChart, pieData, gradePie);
        }
    }

    /**
     * Each teaching row becomes clickable and has its secondary text cleared only when its text
     * exists. Rows without data keep their layout text and no listener.
     */
    private void initTeach(View parentView) {
        if (mSchool.ap_course != null && !TextUtils.isEmpty(mSchool.ap_course.zh_CN)) {
            parentView.findViewById(R.id.ll_ap_course).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_ap_course)).setText("");
        }
        if (mSchool.honor_course != null && !TextUtils.isEmpty(mSchool.honor_course.zh_CN)) {
            parentView.findViewById(R.id.ll_honor_course).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_honor_course)).setText("");
        }
        if (mSchool.ext_activity != null && !TextUtils.isEmpty(mSchool.ext_activity.zh_CN)) {
            parentView.findViewById(R.id.ll_sport_item).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_sport_item)).setText("");
        }
        if (mSchool.social_group != null && !TextUtils.isEmpty(mSchool.social_group.zh_CN)) {
            parentView.findViewById(R.id.ll_club_item).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_club_item)).setText("");
        }
        if (mSchool.graduation != null && !TextUtils.isEmpty(mSchool.graduation.zh_CN)) {
            // The college row's secondary text carries a data-source note instead of being
            // cleared.
            parentView.findViewById(R.id.ll_college).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_college)).setText("（数据来源US News）");
        }
    }

    /**
     * The single course row for Australian middle schools becomes clickable only when the
     * Major_Australia text is non-empty.
     */
    private void initTeachAustralia(View parentView) {
        if (mMajorAUS != null && !TextUtils.isEmpty(mMajorAUS.zh_CN)) {
            parentView.findViewById(R.id.ll_course_info).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_course_info)).setText("");
        }
    }

    /**
     * Undergraduate and postgraduate rows are enabled independently, each only when its own
     * Chinese text is non-empty.
     */
    private void initMajor(View parentView) {
        if (mMajor != null && mMajor.zh_CN != null && !TextUtils.isEmpty(mMajor.zh_CN.undergraduate)) {
            parentView.findViewById(R.id.ll_major_undergraduate).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_major_undergraduate)).setText("");
        }
        if (mMajor != null && mMajor.zh_CN != null && !TextUtils.isEmpty(mMajor.zh_CN.postgraduate)) {
            parentView.findViewById(R.id.ll_major_postgraduate).setOnClickListener(this);
            ((TextView) parentView.findViewById(R.id.tv_major_postgraduate)).setText("");
        }
    }

    /**
     * Builds the related-schools footer with up to four slots in two rows. Each slot's view is
     * tagged with its school uid for onClick.
     */
    private void initFooter(List<SchoolLite> list) {
        if (list != null && list.size() > 0) {
            SchoolLite schoolLite1 = null, schoolLite2 = null, schoolLite3 = null, schoolLite4 = null;
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View footerView = layoutInflater.inflate(R.layout.view_school_detail_footer, null);
            // The heading uses the state's Chinese name, or a generic word when the school has no
            // state, followed by the fixed suffix.
            String stateText = (mSchool.state != null ? mSchool.state.name.zh_CN : "周边") + "其他学校";
            ((TextView) footerView.findViewById(R.id.tv_surrounding_recommend)).setText(stateText);

            ImageView recommendImage1 = (ImageView) footerView.findViewById(R.id.iv_recommend_1);
            ImageView recommendImage2 = (ImageView) footerView.findViewById(R.id.iv_recommend_2);
            ImageView recommendImage3 = (ImageView) footerView.findViewById(R.id.iv_recommend_3);
            ImageView recommendImage4 = (ImageView) footerView.findViewById(R.id.iv_recommend_4);
            View recommendView1 = footerView.findViewById(R.id.v_recommend_1);
            View recommendView2 = footerView.findViewById(R.id.v_recommend_2);
            View recommendView3 = footerView.findViewById(R.id.v_recommend_3);
            View recommendView4 = footerView.findViewById(R.id.v_recommend_4);
            recommendView1.setOnClickListener(this);
            recommendView2.setOnClickListener(this);
            recommendView3.setOnClickListener(this);
            recommendView4.setOnClickListener(this);
            // One or two schools hide the whole second row. Three fill slots one to three and
            // leave slot four empty.
            if (list.size() == 1) {
                schoolLite1 = list.get(0);
                footerView.findViewById(R.id.ll_recommend_3_4).setVisibility(View.GONE);
            } else if (list.size() == 2) {
                schoolLite1 = list.get(0);
                schoolLite2 = list.get(1);
                footerView.findViewById(R.id.ll_recommend_3_4).setVisibility(View.GONE);
            } else if (list.size() == 3) {
                schoolLite1 = list.get(0);
                schoolLite2 = list.get(1);
                schoolLite3 = list.get(2);
            } else {
                // Four or more schools: only the first four are shown.
                schoolLite1 = list.get(0);
                schoolLite2 = list.get(1);
                schoolLite3 = list.get(2);
                schoolLite4 = list.get(3);
            }

            if (schoolLite1 != null) {
                recommendView1.setTag(schoolLite1.uid);
                Picasso.with(this).load(TextUtils.isEmpty(schoolLite1.preview_img) ? null : schoolLite1.preview_img).placeholder(R.mipmap.default_image).into(recommendImage1);
                ((TextView) footerView.findViewById(R.id.tv_recommend_chs_1)).setText(schoolLite1.name.zh_CN);
                ((TextView) footerView.findViewById(R.id.tv_recommend_eng_1)).setText(schoolLite1.name.en_US);
            } else {
                // INVISIBLE rather than GONE keeps an unused slot's space, so the filled slots
                // keep their positions in the row.
                footerView.findViewById(R.id.rl_recommend_1).setVisibility(View.INVISIBLE);
            }
            if (schoolLite2 != null) {
                recommendView2.setTag(schoolLite2.uid);
                Picasso.with(this).load(TextUtils.isEmpty(schoolLite2.preview_img) ? null : schoolLite2.preview_img).placeholder(R.mipmap.default_image).into(recommendImage2);
                ((TextView) footerView.findViewById(R.id.tv_recommend_chs_2)).setText(schoolLite2.name.zh_CN);
                ((TextView) footerView.findViewById(R.id.tv_recommend_eng_2)).setText(schoolLite2.name.en_US);
            } else {
                footerView.findViewById(R.id.rl_recommend_2).setVisibility(View.INVISIBLE);
            }
            if (schoolLite3 != null) {
                recommendView3.setTag(schoolLite3.uid);
                Picasso.with(this).load(TextUtils.isEmpty(schoolLite3.preview_img) ? null : schoolLite3.preview_img).placeholder(R.mipmap.default_image).into(recommendImage3);
                ((TextView) footerView.findViewById(R.id.tv_recommend_chs_3)).setText(schoolLite3.name.zh_CN);
                ((TextView) footerView.findViewById(R.id.tv_recommend_eng_3)).setText(schoolLite3.name.en_US);
            } else {
                footerView.findViewById(R.id.rl_recommend_3).setVisibility(View.INVISIBLE);
            }
            if (schoolLite4 != null) {
                recommendView4.setTag(schoolLite4.uid);
                Picasso.with(this).load(TextUtils.isEmpty(schoolLite4.preview_img) ? null : schoolLite4.preview_img).placeholder(R.mipmap.default_image).into(recommendImage4);
                ((TextView) footerView.findViewById(R.id.tv_recommend_chs_4)).setText(schoolLite4.name.zh_CN);
                ((TextView) footerView.findViewById(R.id.tv_recommend_eng_4)).setText(schoolLite4.name.en_US);
            } else {
                footerView.findViewById(R.id.rl_recommend_4).setVisibility(View.INVISIBLE);
            }
            // Added after the adapter is set, since this runs in the related-schools reply.
            mListView.addFooterView(footerView);
        }
    }

    /**
     * Supplies the page sections below the header, using the layout flags to pick three or four
     * section layouts by position.
     */
    class SimpleAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public SimpleAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Universities and Australian middle schools have three rows. Other schools have four
            // when the student section is shown, else three.
            return isUniversity || isAUSMiddleSchool ? 3 : (isShowStudentInfo ? 4 : 3);
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data objects; the position alone selects the section.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every position below the count is inflated anew with the convertView ignored, so
            // each redraw rebuilds the section from mSchool.
            View retView = convertView;
            if (isUniversity) {
                if (position == 0) {
                    retView = mInflater.inflate(R.layout.view_school_detail_summary, null);
                    initSummary(retView);
                } else if (position == 1) {
                    retView = mInflater.inflate(R.layout.view_school_detail_base_university, null);
                    initBaseUniversity(retView);
                } else if (position == 2) {
                    retView = mInflater.inflate(R.layout.view_school_detail_major, null);
                    initMajor(retView);
                }
            } else {
                if (isAUSMiddleSchool) {
                    if (position == 0) {
                        retView = mInflater.inflate(R.layout.view_school_detail_summary, null);
                        initSummary(retView);
                    } else if (position == 1) {
                        retView = mInflater.inflate(R.layout.view_school_detail_base_australia, null);
                        initBaseAustralia(retView);
                    } else if (position == 2) {
                        retView = mInflater.inflate(R.layout.view_school_detail_teach_australia, null);
                        initTeachAustralia(retView);
                    }
                } else {
                    if (isShowStudentInfo) {
                        if (position == 0) {
                            retView = mInflater.inflate(R.layout.view_school_detail_summary, null);
                            initSummary(retView);
                        } else if (position == 1) {
                            retView = mInflater.inflate(R.layout.view_school_detail_base, null);
                            initBase(retView);
                        } else if (position == 2) {
                            retView = mInflater.inflate(R.layout.view_school_detail_student, null);
                            initStudent(retView);
                        } else if (position == 3) {
                            retView = mInflater.inflate(R.layout.view_school_detail_teach, null);
                            initTeach(retView);
                        }
                    } else {
                        if (position == 0) {
                            retView = mInflater.inflate(R.layout.view_school_detail_summary, null);
                            initSummary(retView);
                        } else if (position == 1) {
                            retView = mInflater.inflate(R.layout.view_school_detail_base, null);
                            initBase(retView);
                        } else if (position == 2) {
                            retView = mInflater.inflate(R.layout.view_school_detail_teach, null);
                            initTeach(retView);
                        }
                    }
                }
            }
            return retView;
        }
    }

    /**
     * Styles the grade pie chart as a ring. The center shows the total student count, slice labels
     * are hidden, values are shown as percentages, and the legend sits to the right.
     */
    private void showPieChart(PieChart pieChart, PieData pieData, GradePie grade) {

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        // The hole takes 53% of the radius, and a translucent white ring extends to 63%, drawn
        // over the slices' inner edge.
        pieChart.setHoleRadius(53f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterText("学生\n" + grade.totalCount + "人");
        pieChart.setCenterTextColor(getResources().getColor(R.color.text_primary_color));
        pieChart.setCenterTextSize(12f);
        pieChart.setTransparentCircleRadius(63f);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawSliceText(false);
        // Slices show each grade's share of the four rates' sum, formatted with a percent sign.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(10f);
        pieData.setValueTextColor(getResources().getColor(R.color.text_primary_color));
        pieChart.setData(pieData);
        // Both axes animate over 900 ms when the chart is first shown.
        pieChart.animateXY(900, 900);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER); //最右边显示
        mLegend.setYEntrySpace(10f);
        mLegend.setXOffset(40f);
        mLegend.setTextColor(getResources().getColor(R.color.text_primary_color));
        mLegend.setTextSize(12f);
    }

    /**
     * Builds four slices for grades 9 to 12, using the grade labels from GradePie as x values and
     * its rates as slice values.
     */
    private PieData getPieData(GradePie grade) {
        ArrayList<String> xValues = new ArrayList<>();
        xValues.add(grade.grade9);
        xValues.add(grade.grade10);
        xValues.add(grade.grade11);
        xValues.add(grade.grade12);
        ArrayList<Entry> yValues = new ArrayList<>();
        float quarterly1 = grade.grade9Rate;
        float quarterly2 = grade.grade10Rate;
        float quarterly3 = grade.grade11Rate;
        float quarterly4 = grade.grade12Rate;
        // Each entry's index ties it to the label at the same position in xValues: 0 is grade 9,
        // through 3 for grade 12.
        yValues.add(new Entry(quarterly1, 0));
        yValues.add(new Entry(quarterly2, 1));
        yValues.add(new Entry(quarterly3, 2));
        yValues.add(new Entry(quarterly4, 3));
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors are applied in slice order, one per grade, so this list must stay aligned with
        // the four entries.
        colors.add(Color.rgb(155, 230, 126));
        colors.add(Color.rgb(88, 212, 228));
        colors.add(Color.rgb(247, 222, 84));
        colors.add(Color.rgb(250, 153, 129));
        pieDataSet.setColors(colors);
        // The labels and the data set are joined here; the chart's legend reads its entries from
        // them.
        PieData pieData = new PieData(xValues, pieDataSet);
        return pieData;
    }
}
