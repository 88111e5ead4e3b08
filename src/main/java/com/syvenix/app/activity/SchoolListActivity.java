/*
 * Shows a paged list of schools, either for a category passed in the intent or for a search
 * keyword. Filters are edited in a right-hand drawer and stored in a working `Search`
 * (mFilterBean). Pressing OK merges them into the `Search` that drives requests (mSearchBean) and
 * reloads page 1. Each Volley GET builds its URL from page params plus mSearchBean's string form.
 * The response either replaces the list (first page, refresh, filter change) or, while the list
 * view reports a load-more in progress, appends to it. Success, parse failure, queue failure and
 * network error all end by stopping the swipe spinner, the load-more footer and the progress
 * dialog.
 */
package com.syvenix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.adapter.SchoolListAdapter;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicListDialog;
import com.syvenix.app.model.Category;
import com.syvenix.app.model.search.Filter;
import com.syvenix.app.model.search.FilterKey;
import com.syvenix.app.model.search.Search;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.network.school.SchoolLite;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click, drawer, swipe-refresh, load-more and list-dialog listener, so every UI
 * event arrives in one of the methods below.
 */
public class SchoolListActivity extends BaseActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener,
        PublicListDialog.OnItemSelectedListener {

    private ToolBarView mToolBar;
    private SwipeRefreshLayout mSwipeLayout;
    private SchoolListAdapter mSchoolListAdapter;
    private LoadMoreListView mSchoolList;
    /**
     * Shared accumulator for all loaded pages; the adapter is handed this same list after each
     * response, so clearing it empties the view on the next `setItems`.
     */
    private List<SchoolLite> mSchoolLiteItems;
    /**
     * Shown by the list view when the adapter is empty; it holds a progress bar and a text that
     * doubles as a retry button.
     */
    private View mEmptyView;
    private ProgressDialog mDialog;

    private TextView mCategoryCount;
    /**
     * Non-null selects category mode; null selects keyword mode with mKeyword as the query.
     */
    private Category mCategory;
    private String mKeyword;
    /**
     * Paging info from the latest response; onLoadMore compares its currentPage with pageCount to
     * decide whether another page exists.
     */
    private Meta mMeta;
    /**
     * mFilterBean holds pending drawer edits, while mSearchBean is what requests use, so drawer
     * changes take effect only after OK copies them over.
     */
    private Search mSearchBean, mFilterBean;

    /***  drawer 相关  ***/
    private DrawerLayout mDrawerLayout;
    /***  drawer 相关  ***/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(null==bundle) {
            return; // intent有问题，注意不要漏掉这一段代码
        }

        // The presence of a serialized category decides which layout and which search mode the
        // screen uses.
        mCategory = (Category) bundle.getSerializable("category");
        if(null!=mCategory) {
            setContentView(R.layout.activity_school_list_by_cat);

            mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
            mToolBar.getTitle().setText(mCategory.getChineseTitle());
            mToolBar.getOperator1().setOnClickListener(this);
            mToolBar.getOperator2().setOnClickListener(this);

            ImageView schoolListBanner = (ImageView) findViewById(R.id.iv_school_list_banner);
            schoolListBanner.setImageResource(mCategory.getBackgroundId());
            mCategoryCount = (TextView) findViewById(R.id.tv_banner_category_count);

            // Category mode starts both beans with no keyword and an empty filter; presets are
            // applied later in initDrawerByCategory.
            mFilterBean = new Search(null, null, new Filter());
            mSearchBean = new Search(null, null, new Filter());

        } else {
            setContentView(R.layout.activity_school_list_by_key);
            mKeyword = getIntent().getStringExtra("keyword");
            mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
            mToolBar.getTitle().setText(mKeyword);
            mToolBar.getBack().setOnClickListener(this);
            mToolBar.getOperator1().setOnClickListener(this);
            mToolBar.getOperator2().setOnClickListener(this);

            // The keyword is URL-encoded before it goes into the beans because the bean's string
            // form is appended straight onto the request URL.
            mFilterBean = new Search("keyword", StringUtil.toEncodedURL(mKeyword), new Filter());
            mSearchBean = new Search("keyword", StringUtil.toEncodedURL(mKeyword), new Filter());

        }

        mDialog = new ProgressDialog(this);
        mSchoolLiteItems = new ArrayList<>();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The four color ids set the refresh spinner's colors.
        mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);

        mSchoolList = (LoadMoreListView) findViewById(R.id.lv_school_list);
        mSchoolList.setOnLoadMoreListener(this);

        mEmptyView = findViewById(R.id.empty_view);
        // Registering the empty view lets the list show its spinner until the first response fills
        // the adapter.
        mSchoolList.setEmptyView(mEmptyView);

        mSchoolListAdapter = new SchoolListAdapter(this);
        mSchoolList.setAdapter(mSchoolListAdapter);


        // Must run before the first request: in category mode it writes the category's preset
        // filters into mSearchBean, so page 1 is already filtered.
        initDrawer(); // drawer
        schoolListRequest(1, mSearchBean);
    }

    /***  drawer 相关  ***/

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(this);

        findViewById(R.id.btn_filter_ok).setOnClickListener(this);
        findViewById(R.id.btn_filter_clear).setOnClickListener(this);

        findViewById(R.id.ll_filter_country).setOnClickListener(this);
        findViewById(R.id.ll_filter_state).setOnClickListener(this);
        findViewById(R.id.ll_filter_phase).setOnClickListener(this);
        findViewById(R.id.ll_filter_type_public).setOnClickListener(this);
        findViewById(R.id.ll_filter_type).setOnClickListener(this);
        findViewById(R.id.ll_filter_lodging).setOnClickListener(this);
        findViewById(R.id.ll_filter_religion).setOnClickListener(this);

        CheckBox checkBoxAP = (CheckBox) findViewById(R.id.cb_filter_ap);
        // Checkbox listeners change only mFilterBean; nothing is sent until OK copies it into
        // mSearchBean.
        checkBoxAP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    mFilterBean.filter.ap = 1;
                } else {
                    mFilterBean.filter.ap = null;
                }
            }
        });

        CheckBox checkBoxESL = (CheckBox) findViewById(R.id.cb_filter_esl);
        checkBoxESL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    mFilterBean.filter.esl = 1;
                } else {
                    mFilterBean.filter.esl = null;
                }
            }
        });

        CheckBox checkBoxRecruit = (CheckBox) findViewById(R.id.cb_filter_recruit);
        checkBoxRecruit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    mFilterBean.filter.admission = 1;
                } else {
                    mFilterBean.filter.admission = null;
                }
            }
        });

        CheckBox checkBoxInterview = (CheckBox) findViewById(R.id.cb_filter_interview);
        checkBoxInterview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    // Unlike the first three checkboxes, checking this one stores 0, not 1;
                    // unchecking stores null, the unset value resetDrawer also uses.
                    mFilterBean.filter.interview = 0;
                } else {
                    mFilterBean.filter.interview = null;
                }
            }
        });

        CheckBox checkBoxLanguage = (CheckBox) findViewById(R.id.cb_filter_language);
        checkBoxLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    mFilterBean.filter.language = 0;
                } else {
                    mFilterBean.filter.language = null;
                }
            }
        });

        // Keyword searches have no preset filters, so only category mode locks any drawer rows.
        if(null!=mCategory) {
            initDrawerByCategory();
        }
    }

    private void initDrawerByCategory() {
        // The title decides the preset. The all-schools title and any unlisted title set nothing.
        // The others write the same ids into both beans, show the fixed label, and disable that
        // row so its dialog cannot open.
        if(!mCategory.getChineseTitle().equals("全部学校")){
            if (mCategory.getChineseTitle().equals("加州")) {
                mSearchBean.filter.country = 1;
                mSearchBean.filter.state = 5;

                mFilterBean.filter.country = 1;
                mFilterBean.filter.state = 5;

                ((TextView) findViewById(R.id.tv_filter_country)).setText("美国");
                findViewById(R.id.ll_filter_country).setEnabled(false);

                ((TextView) findViewById(R.id.tv_filter_state)).setText("加利福利亚州");
                findViewById(R.id.ll_filter_state).setEnabled(false);

            } else if (mCategory.getChineseTitle().equals("纽约州")) {
                mSearchBean.filter.country = 1;
                mSearchBean.filter.state = 32;

                mFilterBean.filter.country = 1;
                mFilterBean.filter.state = 32;

                ((TextView) findViewById(R.id.tv_filter_country)).setText("美国");
                findViewById(R.id.ll_filter_country).setEnabled(false);

                ((TextView) findViewById(R.id.tv_filter_state)).setText("纽约州");
                findViewById(R.id.ll_filter_state).setEnabled(false);

            } else if (mCategory.getChineseTitle().equals("德州")) {
                mSearchBean.filter.country = 1;
                mSearchBean.filter.state = 43;

                mFilterBean.filter.country = 1;
                mFilterBean.filter.state = 43;

                ((TextView) findViewById(R.id.tv_filter_country)).setText("美国");
                findViewById(R.id.ll_filter_country).setEnabled(false);

                ((TextView) findViewById(R.id.tv_filter_state)).setText("得克萨斯州");
                findViewById(R.id.ll_filter_state).setEnabled(false);

            } else if (mCategory.getChineseTitle().equals("寄宿学校")) {
                mSearchBean.filter.lodging = 1;
                mFilterBean.filter.lodging = 1;

                ((TextView) findViewById(R.id.tv_filter_lodging)).setText("寄宿学校");
                findViewById(R.id.ll_filter_lodging).setEnabled(false);

            } else if (mCategory.getChineseTitle().equals("瑞士")) {
                // Country-only categories lock the country row but leave the state row usable for
                // choosing a state in that country.
                mSearchBean.filter.country = 2;
                mFilterBean.filter.country = 2;

                ((TextView) findViewById(R.id.tv_filter_country)).setText("瑞士");
                findViewById(R.id.ll_filter_country).setEnabled(false);

            } else if (mCategory.getChineseTitle().equals("澳大利亚")) {
                mSearchBean.filter.country = 3;
                mFilterBean.filter.country = 3;

                ((TextView) findViewById(R.id.tv_filter_country)).setText("澳大利亚");
                findViewById(R.id.ll_filter_country).setEnabled(false);
            }
        }
    }

    /**
     * Clears every drawer field in mFilterBean and its label, then reapplies the category presets
     * so a locked category filter survives Clear. mSearchBean is untouched until OK is pressed.
     */
    private void resetDrawer() {
        ((TextView) findViewById(R.id.tv_filter_country)).setText("不限");
        mFilterBean.filter.country = null;

        ((TextView) findViewById(R.id.tv_filter_state)).setText("不限");
        mFilterBean.filter.state = null;

        ((TextView) findViewById(R.id.tv_filter_phase)).setText("不限");
        mFilterBean.filter.level = null;

        ((TextView) findViewById(R.id.tv_filter_type_public)).setText("不限");
        mFilterBean.filter.type_public = null;

        ((TextView) findViewById(R.id.tv_filter_type)).setText("不限");
        mFilterBean.filter.type = null;

        ((TextView) findViewById(R.id.tv_filter_lodging)).setText("不限");
        mFilterBean.filter.lodging = null;

        ((TextView) findViewById(R.id.tv_filter_religion)).setText("不限");
        mFilterBean.filter.religion = null;


        CheckBox checkBoxAP = (CheckBox) findViewById(R.id.cb_filter_ap);
        // Unchecking fires the checkbox listener, which already nulls the field; the explicit null
        // below also covers a box that was not checked.
        checkBoxAP.setChecked(false);
        mFilterBean.filter.ap = null;

        CheckBox checkBoxESL = (CheckBox) findViewById(R.id.cb_filter_esl);
        checkBoxESL.setChecked(false);
        mFilterBean.filter.esl = null;

        CheckBox checkBoxRecruit = (CheckBox) findViewById(R.id.cb_filter_recruit);
        checkBoxRecruit.setChecked(false);
        mFilterBean.filter.admission = null;

        CheckBox checkBoxInterview = (CheckBox) findViewById(R.id.cb_filter_interview);
        checkBoxInterview.setChecked(false);
        mFilterBean.filter.interview = null;

        CheckBox checkBoxLanguage = (CheckBox) findViewById(R.id.cb_filter_language);
        checkBoxLanguage.setChecked(false);
        mFilterBean.filter.language = null;

        if(null!=mCategory) {
            initDrawerByCategory();
        }
    }

    /**
     * A non-empty tip shows as plain text. A null or empty tip shows the text as a retry control
     * that swaps back to the spinner and requests page 1 with the current mSearchBean.
     */
    private void showEmptyView(String emptyTip) {
        if(!TextUtils.isEmpty(emptyTip)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(emptyTip);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    schoolListRequest(1, mSearchBean); // 重新加载
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_filter_clear:
                MobclickAgent.onEvent(this, "search_list_filter_clear_click");
                resetDrawer();
                break;
            case R.id.btn_filter_ok:
                MobclickAgent.onEvent(this, "search_list_filter_ok_click");
                // A delay of 0 queues the scroll-to-top on the main thread's message queue, so it
                // runs after this click handler returns rather than inside it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSchoolList.setSelection(0);
                    }
                }, 0);
                // Order: close the drawer, copy the pending filters into mSearchBean, show the
                // blocking dialog, then request page 1 so the list is replaced rather than
                // appended.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mSearchBean.copy(mFilterBean);
                mDialog.show();
                schoolListRequest(1, mSearchBean);
                break;
            case R.id.ll_filter_country:
                showListDialog(view.getId(), DataBaseUtil.getCountryList());
                break;
            case R.id.ll_filter_state:
                // The state list is looked up by country id, so a country must be chosen first;
                // otherwise a toast asks for one.
                if(null!=mFilterBean.filter && null!=mFilterBean.filter.country) {
                    showListDialog(view.getId(), DataBaseUtil.getStateListByCountryId(mFilterBean.filter.country));
                } else {
                    Toast.makeText(this, "请先选择国家", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_filter_phase:
                showListDialog(view.getId(), DataBaseUtil.getLevelList());
                break;
            case R.id.ll_filter_type_public:
                showListDialog(view.getId(), DataBaseUtil.getPublicTypeList());
                break;
            case R.id.ll_filter_type:
                showListDialog(view.getId(), DataBaseUtil.getTypeList());
                break;
            case R.id.ll_filter_lodging:
                showListDialog(view.getId(), DataBaseUtil.getLodgingList());
                break;
            case R.id.ll_filter_religion:
                showListDialog(view.getId(), DataBaseUtil.getReligionList());
                break;
            case R.id.iv_operator2:
                MobclickAgent.onEvent(this, "search_list_search_click");
                startActivity(new Intent(this, SearchActivity.class));
                break;
            // operator1 opens the filter drawer and operator2 opens the separate search screen;
            // only keyword mode wires up the back icon.
            case R.id.iv_operator1:
                MobclickAgent.onEvent(this, "search_list_filter_click");
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(int tag, int index, String title, Integer key) {
        // Tag is the id of the row that opened the dialog, key is the selected option's id and
        // title is its label.
        Log.v(TAG, tag + " " + index  + " " + title + " " + key);
        switch (tag) {
            case R.id.ll_filter_country:
                ((TextView) findViewById(R.id.tv_filter_country)).setText(title);
                // Changing country also resets state below, since a state chosen for the previous
                // country would no longer match.
                mFilterBean.filter.country = key;
                // 清除state
                ((TextView) findViewById(R.id.tv_filter_state)).setText("不限");
                mFilterBean.filter.state = null;
                break;
            case R.id.ll_filter_state:
                ((TextView) findViewById(R.id.tv_filter_state)).setText(title);
                mFilterBean.filter.state = key;
                break;
            case R.id.ll_filter_phase:
                ((TextView) findViewById(R.id.tv_filter_phase)).setText(title);
                mFilterBean.filter.level = key;
                break;
            case R.id.ll_filter_type_public:
                ((TextView) findViewById(R.id.tv_filter_type_public)).setText(title);
                mFilterBean.filter.type_public = key;
                break;
            case R.id.ll_filter_type:
                ((TextView) findViewById(R.id.tv_filter_type)).setText(title);
                mFilterBean.filter.type = key;
                break;
            case R.id.ll_filter_lodging:
                ((TextView) findViewById(R.id.tv_filter_lodging)).setText(title);
                mFilterBean.filter.lodging = key;
                break;
            case R.id.ll_filter_religion:
                ((TextView) findViewById(R.id.tv_filter_religion)).setText(title);
                mFilterBean.filter.religion = key;
                break;
            default:
                break;
        }
    }

    /**
     * Required by DrawerListener; drawer movement needs no handling here.
     */
    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter drawer first; only a second press leaves, returning RESULT_OK
        // with no data.
        if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            setResult(Activity.RESULT_OK, null);
            super.onBackPressed();
        }
    }

    /***  drawer 相关  ***/

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the applied filters in mSearchBean, ignoring
        // unapplied drawer edits.
        schoolListRequest(1, mSearchBean);
    }

    @Override
    public void onLoadMore() {
        // Uses the meta from the latest response. For example, currentPage 2 of 5 requests page 3,
        // while page 5 of 5 only hides the footer.
        if(mMeta.currentPage < mMeta.pageCount) {
            schoolListRequest(mMeta.currentPage + 1, mSearchBean);

        } else {
            mSchoolList.onLoadMoreComplete();
        }
    }

    /**
     * Builds and queues one GET. For page 3 the params are per-page=20 and page=3, and
     * mSearchBean's string form is appended after the URL HttpUtil builds.
     */
    private void schoolListRequest(final Integer page, Search bean) {
        HashMap<String, String> params = new HashMap<>();
        params.put("per-page", "20");
        params.put("page", page.toString());

        String url = HttpUtil.getUrl(this, "school/search", params) + bean.toString();
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        // A parse failure is printed and then cleared up as a request error:
                        // retry view, spinner, footer and progress dialog.
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            List<SchoolLite> items = GsonHandler.getInstance().parseJson2List(jsonArray, SchoolLite.class);

                            // A null meta leaves the count text unchanged and leaves mMeta null
                            // for the next load-more check.
                            mMeta = GsonHandler.getInstance().parseJson2Obj(jsonObject.getString("_meta"), Meta.class);
                            if(null != mMeta) {
                                if(null!=mCategory) {
                                    // Category mode shows the total in the banner, using 0 when
                                    // totalCount is missing; keyword mode appends the total to the
                                    // toolbar title instead.
                                    mCategoryCount.setText(null!=mMeta.totalCount ? mMeta.totalCount + "所学校" : "0所学校");
                                } else {
                                    mToolBar.getTitle().setText(mKeyword + "(" + mMeta.totalCount + "所)");
                                }
                            }

                            // 加载更多的时候 不能清除数据
                            if(!mSchoolList.isLoadingMore()) {
                                mSchoolLiteItems.clear();
                                if(null!=items && items.size()>0) {
                                    mSchoolLiteItems.addAll(items);
                                    mSchoolListAdapter.setItems(mSchoolLiteItems);

                                } else { // 分类下无数据的情况
                                    // The cleared list is still passed to the adapter so old
                                    // results vanish, and the empty view then shows the no-schools
                                    // tip without a retry handler.
                                    mSchoolListAdapter.setItems(mSchoolLiteItems);
                                    showEmptyView("无学校");
                                }

                            } else {
                                // An empty page while loading more is ignored, leaving the
                                // existing rows as they are.
                                if(null!=items && items.size()>0) {
                                    mSchoolLiteItems.addAll(items);
                                    mSchoolListAdapter.setItems(mSchoolLiteItems);
                                }
                            }

                            // All three indicators are stopped whatever started the load, since
                            // any of them may be active: swipe, footer, or the filter dialog.
                            mSwipeLayout.setRefreshing(false);
                            mSchoolList.onLoadMoreComplete();
                            mDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A null tip turns the empty view into a retry button; it is only
                            // visible if the adapter has no rows.
                            showEmptyView(null);
                            mSwipeLayout.setRefreshing(false);
                            mSchoolList.onLoadMoreComplete();
                            mDialog.dismiss();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(BaseActivity.TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };
        // A false return means the request was not queued, so no callback will come; the same
        // cleanup as an error runs here to clear the spinners.
        if(!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mSchoolList.onLoadMoreComplete();
            mDialog.dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The base class handles the error first; the steps after it restore the retry view and
        // stop all loading indicators.
        super.onErrorResponse(volleyError);
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mSchoolList.onLoadMoreComplete();
        mDialog.dismiss();

    }

    /*** list dialog相关 ***/

    private void showListDialog(int tag, List<FilterKey> items) {
        // A null or empty option list opens no dialog and shows no message.
        if(null!=items && items.size()>0) {
            PublicListDialog listDialog = new PublicListDialog(this);
            // The row id is set as the tag so onItemSelected can tell which filter field the
            // chosen key belongs to.
            listDialog.setTag(tag);
            listDialog.setItems(items);
            listDialog.setOnItemSelectedListener(this);
            listDialog.show();
        }
    }

    /*** list dialog相关 ***/

}
