/*
 * Lists the user's followed students, or their own students when the stored user role is 3, in a
 * sticky-header list ordered by first character. onCreate wires the list, adapter, empty view and
 * index view, reads "user_role" from SpHandler and starts one of two GET requests. Each response
 * is turned into UserInfo items, sorted with CharComparator, counted in the toolbar title and
 * handed to the adapter. A parse failure, a refused enqueue or a Volley error calls
 * showEmptyView(null), whose tap handler re-runs the request that matches the role. mFollows holds
 * the list from the last successful load.
 */
package com.syvenix.app.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.adapter.ReportFollowAdapter;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.timeline.UserInfo;
import com.syvenix.app.network.timeline.User_Info;
import com.syvenix.app.utils.CharacterParser;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.IndexView;
import com.syvenix.app.view.ToolBarView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReportFollowActivity extends BaseActivity {
    private StickyListHeadersListView mFollowList;
    private View mEmptyView;
    private ReportFollowAdapter mFollowAdapter;
    private ToolBarView mToolBar;
    /**
     * Replaced as a whole by each successful response and sorted in place before it reaches the
     * adapter.
     */
    private List<UserInfo> mFollows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_follow);

        mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);

        mEmptyView = findViewById(R.id.empty_view);
        mFollowAdapter = new ReportFollowAdapter(this);
        mFollowList = (StickyListHeadersListView) findViewById(R.id.lv_timeline_follow_list);
        mFollowList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        mFollowList.setDividerHeight(1);
        mFollowList.setVerticalScrollBarEnabled(false);//去掉滚动条
        // While the adapter has no items the list displays mEmptyView instead, so the loading,
        // empty and retry states all appear in this one view.
        mFollowList.setEmptyView(mEmptyView);
        mFollowList.setAdapter(mFollowAdapter);
        TextView indexText = (TextView)findViewById(R.id.tv_select_index);
        IndexView indexView = (IndexView)findViewById(R.id.ll_index);
        indexView.init(mFollowList, indexText);

        // Only role 3 takes the student endpoint; every other stored value uses the follow
        // endpoint.
        if (SpHandler.getInstance(this).getInteger("user_role") == 3) {
            mToolBar.setTitle("我的学生");
            studentListRequestForRole3();
        } else {
            mToolBar.setTitle("我的关注");
            followRequestForRole12();
        }
    }

    /**
     * A non-empty message is a final empty state and adds no retry handler. Null or empty is the
     * error state, and a tap on the text shows the spinner again and re-issues a request. The role
     * is read again at click time.
     */
    private void showEmptyView(String error) {
        if (!TextUtils.isEmpty(error)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(error);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    if (SpHandler.getInstance(ReportFollowActivity.this).getInteger("user_role") == 3) {
                        studentListRequestForRole3();
                    } else {
                        followRequestForRole12();
                    }
                }
            });
        }
    }

    private void followRequestForRole12() {
        String url = HttpUtil.getUrl(this, "timeline/follow", null);
        // Passing this as the error listener routes network failures to onErrorResponse below.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, "onResponse = " + s);
                try {
                    // The follow endpoint returns a bare JSON array, which is mapped straight onto
                    // UserInfo.
                    JSONArray array = new JSONArray(s);
                    mFollows = GsonHandler.getInstance().parseJson2List(array, UserInfo.class);
                    // A null or empty result shows a fixed message with no retry, because the
                    // request itself succeeded.
                    if (mFollows == null || mFollows.size() <= 0) {
                        showEmptyView("无关注学生");
                    } else {
                        // For example, 12 follows give the title 我的关注(12人).
                        mToolBar.setTitle(String.format("我的关注(%d人)", mFollows.size()));
                        // Sorting happens before setItems so the adapter and the index view see
                        // the ordered list.
                        Collections.sort(mFollows, new CharComparator());
                        mFollowAdapter.setItems(mFollows);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showEmptyView(null);
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-token", SpHandler.getInstance(ReportFollowActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // When addRequest returns false, no callback will ever arrive, so the retry view is shown
        // at once instead of leaving the spinner up.
        if (!HttpUtil.addRequest(this, request))
            showEmptyView(null);
    }

    private void studentListRequestForRole3() {
        String url = HttpUtil.getUrl(this, "timeline/student", null);
        // The student endpoint wraps its items in an object, and they use the User_Info shape,
        // which is converted below.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, "onResponse = " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // getJSONArray throws if "items" is missing, which lands in the catch below
                    // and shows the retry view.
                    JSONArray array = object.getJSONArray("items");
                    List<User_Info> follows = GsonHandler.getInstance().parseJson2List(array,User_Info.class);

                    // An empty student list shows a fixed hint without a retry handler.
                    if (follows == null || follows.size() <= 0) {
                        showEmptyView("请到官网campus-app.example添加学生");
                    } else {
                        mToolBar.setTitle(String.format("我的学生(%d人)", follows.size()));
                        // Conversion must come before sorting because CharComparator reads
                        // UserInfo.name.
                        mFollows = User_Info2UserInfo(follows);
                        Collections.sort(mFollows, new CharComparator());
                        mFollowAdapter.setItems(mFollows);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showEmptyView(null);
                }

            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(ReportFollowActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        if (!HttpUtil.addRequest(this, request))
            showEmptyView(null);
    }
    /**
     * Builds one UserInfo per User_Info in the same order. Name falls back to "" so CharComparator
     * never calls compareTo on null. Header becomes null when attributes or the header text is
     * missing or empty. The update fields are copied as they are.
     */
    private List<UserInfo> User_Info2UserInfo(List<User_Info> follows){
        List<UserInfo> result = new LinkedList<>();
        for(User_Info temp : follows){
            UserInfo info = new UserInfo();
            // An item with no user falls back to its numeric user_id, which the report endpoints
            // also accept.
            info.uid = temp.user != null ? temp.user.uid : String.valueOf(temp.user_id);
            info.name = (temp.user_info != null && !TextUtils.isEmpty(temp.user_info.name)) ? temp.user_info.name : "";
            info.header = (temp.user != null && temp.user.attributes != null && !TextUtils.isEmpty(temp.user.attributes.header)) ? temp.user.attributes.header : null;
            info.attributes = temp.user != null ? temp.user.attributes : null;
            info.lastUpdate = temp.lastUpdate;
            info.lastMonthUpdate = temp.lastMonthUpdate;
            result.add(info);
        }
        return result;
    }
    /**
     * The base handling runs first, then the list switches to the tap-to-retry state.
     */
    @Override
    public void onErrorResponse(VolleyError e) {
        super.onErrorResponse(e);
        showEmptyView(null);
    }

    /**
     * Orders entries by the first character that CharacterParser reports for each name.
     * Non-letters come before letters. Two letters, or two non-letters, with different first
     * characters are ordered by char difference: 'B' against 'D' gives 'B'-'D' = -2, so B comes
     * first. Equal first characters fall through to a full-name compare.
     */
    public class CharComparator implements Comparator<UserInfo> {
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            // This starting value is always overwritten, since one of the four branches below
            // always runs.
            int result = 1;
            char l = CharacterParser.getInstance().getFirstChar(lhs.name);
            char r = CharacterParser.getInstance().getFirstChar(rhs.name);
            // A name starting with a letter sorts after one starting with anything else.
            boolean lstart = (l >= 'A' && l <= 'Z');
            boolean rstart = (r >= 'A' && r <= 'Z');
            if(lstart && !rstart){
                result = 1;
            }else if(!lstart && rstart){
                result = -1;
            }else if(l == r){
                // Ties on the first character compare the full names with String.compareTo, which
                // orders by UTF-16 code units.
                result = lhs.name.compareTo(rhs.name);
            }else{
                result = l - r;
            }
            return result;
        }
    }
}
