/*
 * Shows the paged timeline of one user, whose uid and name arrive as intent extras, and lets the
 * viewer act on its entries according to the stored user role. timelineRequest fetches pages of
 * ten: page 1 (from create, pull-to-refresh, the retry text or a finished edit) replaces the list,
 * a load-more page is appended, and mMeta records the latest page. Role 3 gets an edit button plus
 * delete and copy-to-other-users actions, while other roles get like and share. Each network call
 * sends the same token headers, and changes the server confirms set RESULT_OK for the calling
 * screen.
 */
package com.syvenix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.adapter.TimelineAdapter;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.network.timeline.Content;
import com.syvenix.app.network.timeline.DeleteResult;
import com.syvenix.app.network.timeline.Timeline;
import com.syvenix.app.network.timeline.Timeline_Post;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineSingleActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener, TimelineAdapter.OnTimelineClickListener {
    /**
     * Request codes that tell onActivityResult whether the edit screen or the user-selection
     * screen returned.
     */
    private static final int REQUEST_CODE_EDIT = 3333;
    private static final int REQUEST_CODE_SELECT = 4444;
    private ToolBarView mToolBar;
    private SwipeRefreshLayout mSwipeLayout;
    private LoadMoreListView mTimelineList;
    private TimelineAdapter mTimeLineAdapter;
    private List<Timeline> mTimelineItems;
    private ProgressDialog mDialog;
    private View mEmptyView;
    /**
     * Paging info from the latest page response; onLoadMore compares its currentPage with
     * pageCount. It is null until the first page has been parsed.
     */
    private Meta mMeta;
    private String mUid;
    private String mName;
    /**
     * The entry chosen for copying, kept here because the selection screen answers later through
     * onActivityResult, after which forwardRequest reads it.
     */
    private Timeline mForwardTimeline;
    /**
     * Copies still waiting for an outcome: set to the number of selected users, then decremented
     * once per success, failure or request that could not be queued, closing the dialog at zero.
     */
    private int mForwardCount;
    /**
     * Role read from shared preferences; 3 enables editing, deleting and copying, and any other
     * value enables liking and sharing instead.
     */
    private int mRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_single);
        Intent intent = getIntent();
        if (intent != null) {
            mName = intent.getStringExtra("name");
            mUid = intent.getStringExtra("uid");
        }
        mRole = SpHandler.getInstance(this).getInteger("user_role");
        mTimelineItems = new ArrayList<Timeline>();
        mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        mToolBar.setTitle(mName + "的留学生活");
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.green_color,
                R.color.blue_color,
                R.color.red_color, R.color.green_color);
        mTimelineList = (LoadMoreListView) findViewById(R.id.lv_timeline_list);
        mTimelineList.setOnLoadMoreListener(this);
        mEmptyView = findViewById(R.id.empty_view);
        // The list shows this view whenever the adapter is empty; showEmptyView switches it from
        // its progress bar to a message.
        mTimelineList.setEmptyView(mEmptyView);
        mTimeLineAdapter = new TimelineAdapter(this, true);
        mTimeLineAdapter.setOnTimelineClickListener(this);
        mTimelineList.setAdapter(mTimeLineAdapter);
        // Only role 3 gets the toolbar's edit button, which onClick matches by its id.
        if (mRole == 3) {
            mToolBar.setOperator1Onclick(this);
        } else {
            mToolBar.getOperator1().setVisibility(View.GONE);
        }
        // Loads page 1 right away; the reply arrives asynchronously, after the rest of onCreate
        // has run.
        timelineRequest(1);
        mDialog = new ProgressDialog(this);
        ShareHandler.getInstance().configPlatforms(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operator1:
                MobclickAgent.onEvent(this, "timeline_edit_click");
                Intent intent = new Intent(this, TimelineEditActivity.class);
                intent.putExtra("name", mName);
                intent.putExtra("uid", mUid);
                // A RESULT_OK reply from the edit screen reloads page 1 in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child screens are ignored, so data is only read when the child reported
        // success.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    timelineRequest(1);
                    // Marks this screen's result as changed, as the like, delete and copy paths
                    // also do.
                    setResult(RESULT_OK);
                    break;
                case REQUEST_CODE_SELECT:
                    // The selection screen returns the chosen user ids under select_result; each
                    // one receives a copy of mForwardTimeline.
                    ArrayList<String> students = data.getStringArrayListExtra("select_result");
                    if (students != null) {
                        forwardRequest(students);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        timelineRequest(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the next page only while pages remain: with currentPage 2 and pageCount 3 it
        // asks for page 3, and at 3 of 3 it just ends the load-more indicator. mMeta must already
        // hold a parsed response here.
        if (mMeta.currentPage < mMeta.pageCount) {
            timelineRequest(mMeta.currentPage + 1);
        } else {
            mTimelineList.onLoadMoreComplete();
        }
    }

    /**
     * A non-empty text is shown as a plain message; null or empty shows the load-failed text and
     * makes it tappable to retry. The retry listener stays attached afterwards, so a later message
     * shown through the first branch also reloads page 1 when tapped.
     */
    private void showEmptyView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar)
                    .setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text)
                    .setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text))
                    .setText(text);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar)
                    .setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text)
                    .setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text))
                    .setText("加载失败，点击重试");
            mEmptyView.findViewById(R.id.empty_view_text)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Brings the progress bar back while the retried page 1 loads; its
                            // reply replaces the whole list.
                            mEmptyView.findViewById(R.id.empty_view_progress_bar)
                                    .setVisibility(View.VISIBLE);
                            mEmptyView.findViewById(R.id.empty_view_text)
                                    .setVisibility(View.GONE);
                            timelineRequest(1);
                        }
                    });
        }
    }

    @Override
    public void onTimelineClick(int viewId, final int position, Bitmap bitmap) {
        switch (viewId) {
            case R.id.tv_bottom_left:
                if (mRole == 3) {
                    MobclickAgent.onEvent(this, "timeline_delete_click");
                    // The entry is captured now, so the dialog deletes this exact object even if
                    // the list changes before OK is tapped.
                    final Timeline item = mTimelineItems.get(position);
                    final PublicAlertDialog dialog = new PublicAlertDialog(this);
                    dialog.setTitleText("温馨提示");
                    dialog.setContentText("是否要删除这条留学生活？");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteRequestForRole3(item);
                        }
                    });
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    likeRequest(position);
                }
                break;
            case R.id.tv_bottom_right:
                if (mRole == 3) {
                    // Remembered for forwardRequest, which runs only after the selection screen
                    // returns with RESULT_OK.
                    mForwardTimeline = mTimelineItems.get(position);
                    Intent intent = new Intent(this, TimelineFollowActivity.class);
                    intent.putExtra("name", mName);
                    intent.putExtra("uid", mUid);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                } else {
                    ShareHandler.getInstance().shareImageContent(this, null, bitmap);
                }
                break;
            default:
                break;
        }
    }

    private void deleteRequestForRole3(final Timeline timeline) {
        // Sends DELETE timeline/<id>; on a true result flag the entry is dropped locally instead
        // of reloading the page.
        String url = HttpUtil.getUrl(this,
                "timeline/" + timeline.id.toString(),
                null);
        StringRequest request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, "onResponse = " + s);
                // The dialog was shown when the request was queued, so each reply closes it,
                // whatever its content.
                mDialog.dismiss();
                try {
                    DeleteResult result = GsonHandler.getInstance().parseJson2Obj(s, DeleteResult.class);
                    // A body that parses to null or reports false leaves the list unchanged, with
                    // no message.
                    if (result != null && result.result) {
                        // The deleted item itself is removed, not a position, so a refresh that
                        // finishes in between cannot make this drop a different row.
                        mTimelineItems.remove(timeline);
                        mTimeLineAdapter.setItems(mTimelineItems);
                        setResult(Activity.RESULT_OK);
                        // The adapter is now empty, so the list shows its empty view; this sets
                        // the text it displays instead of the progress bar.
                        if (mTimelineItems.size() == 0) {
                            showEmptyView("暂无留学生活");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the stored token plus fixed source and language headers;
                // only the header names are logged, not the token value.
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(TimelineSingleActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet());
                return header;
            }
        };
        // The dialog appears only when the request was queued, since a reply or the error handler
        // is what dismisses it.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    private void timelineRequest(Integer page) {
        Map<String, String> params = new HashMap<String, String>();
        // Page size is fixed at 10. Role 3 reads the list endpoint for the user, other roles the
        // user endpoint.
        params.put("per-page", "10");
        params.put("page", page.toString());
        String url;
        if (mRole == 3) {
            url = HttpUtil.getUrl(this, "timeline/list/" + mUid, params);
        } else {
            url = HttpUtil.getUrl(this, "timeline/user/" + mUid, params);
        }
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The body must be an object holding an items array and a _meta object; a
                    // missing key throws into the catch, which shows the retry text.
                    JSONObject object = new JSONObject(s);
                    JSONArray array = object.getJSONArray("items");
                    List<Timeline> items = GsonHandler.getInstance().parseJson2List(array, Timeline.class);
                    mMeta = GsonHandler.getInstance().parseJson2Obj(object.getString("_meta"), Meta.class);
                    // The list's loading state decides the merge: a refresh or first load replaces
                    // the list, a load-more appends. With 10 rows shown, a load-more page of 4
                    // gives 14 rows, while a refresh returning 4 gives 4.
                    if (!mTimelineList.isLoadingMore()) {
                        mTimelineItems.clear();
                        if (items != null && items.size() > 0) {
                            mTimelineItems.addAll(items);
                            mTimeLineAdapter.setItems(mTimelineItems);
                        } else {
                            // An empty replacing page still resets the adapter, so stale rows
                            // vanish before the no-entries text shows.
                            mTimeLineAdapter.setItems(mTimelineItems);
                            showEmptyView("暂无留学生活");
                        }
                    } else {
                        // An empty appended page changes nothing.
                        if (items != null && items.size() > 0) {
                            mTimelineItems.addAll(items);
                            mTimeLineAdapter.setItems(mTimelineItems);
                        }
                    }
                    // Both indicators are reset whichever one started the request, since the
                    // request does not record its trigger.
                    mSwipeLayout.setRefreshing(false);
                    mTimelineList.onLoadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyView(null);
                    mSwipeLayout.setRefreshing(false);
                    mTimelineList.onLoadMoreComplete();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(TimelineSingleActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet());
                return header;
            }
        };
        // A request that cannot be queued puts the screen in the same failure state as an error
        // reply, at once.
        if (!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mTimelineList.onLoadMoreComplete();
        }
    }

    private void likeRequest(int index) {
        // The entry is captured before sending, so the reply updates this object even if rows
        // shift in between.
        final Timeline timeline = mTimelineItems.get(index);
        // Sends PUT timeline/praise/<id>; the reply is a JSON array of user ids that replaces
        // likes_user wholesale, so the likes shown come from the server, not a local change.
        String url = HttpUtil.getUrl(this, "timeline/praise/" + timeline.id.toString(), null);
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, "onResponse = " + s);
                mDialog.dismiss();
                try {
                    JSONArray array = new JSONArray(s);
                    List<Long> stdIds = new LinkedList<Long>();
                    for (int i = 0; i < array.length(); i++) {
                        Long id = array.getLong(i);
                        stdIds.add(id);
                    }
                    timeline.likes_user = stdIds;
                    // Only the existing object changed, so a redraw is requested without calling
                    // setItems.
                    mTimeLineAdapter.notifyDataSetChanged();
                    setResult(Activity.RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(TimelineSingleActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet());
                return header;
            }
        };
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    private void forwardRequest(final ArrayList<String> students) {
        // The count is set before the thread starts, so every callback decrements from the full
        // total.
        mDialog.show();
        mForwardCount = students.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds one post from the chosen entry's text, images, address and date; the same
                // post object is reused for every selected user.
                Timeline_Post post = new Timeline_Post();
                Content requestContent = new Content();
                requestContent.text = mForwardTimeline.content.text;
                requestContent.imgs = mForwardTimeline.content.imgs;
                post.content = requestContent;
                post.occur_addr = mForwardTimeline.occur_addr;
                // The stored date goes through StringUtil.getFullDate to get the form that is
                // posted.
                post.occur_date = StringUtil.getFullDate(mForwardTimeline.occur_date);
                for (String uid : students) {
                    postTimelineRequest(post, uid);
                }
            }
        }).start();
    }

    /**
     * Posts a body of the form {occur_addr, occur_date, content: {text, imgs}} to timeline/<uid>
     * with copy=1.
     */
    private void postTimelineRequest(Timeline_Post post, String uid) {
        JSONObject data = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("text", post.content.text);
            JSONObject jsonObject = new JSONObject(map);
            JSONArray imgs = new JSONArray(post.content.imgs);
            jsonObject.put("imgs", imgs);
            Map<String, String> req = new HashMap<String, String>();
            req.put("occur_addr", post.occur_addr);
            req.put("occur_date", post.occur_date);
            data = new JSONObject(req);
            data.put("content", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            Log.v(TAG, "body = " + data.toString());
            Map<String, String> params = new HashMap<String, String>();
            params.put("copy", "1");
            String url = HttpUtil.getUrl(this, "timeline/" + uid, params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.v(TAG, "onResponse = " + jsonObject.toString());
                    // Successful replies count down, and only the reply that reaches zero shows
                    // the completion toast and sets RESULT_OK. With 3 users the replies take it
                    // from 3 to 2 to 1 to 0, and the third closes the dialog.
                    mForwardCount--;
                    if (mForwardCount <= 0) {
                        mDialog.dismiss();
                        Toast.makeText(TimelineSingleActivity.this, "拷贝完成", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                    }
                    try {
                        // The reply is parsed as a Timeline, but the result is not stored or
                        // shown; a parse error is only logged.
                        Timeline timeline = GsonHandler.getInstance().parseJson2Obj(jsonObject.toString(), Timeline.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Calls the base class handler directly, skipping this activity's override, so
                    // a failed copy neither shows the retry text nor resets the list indicators.
                    TimelineSingleActivity.super.onErrorResponse(volleyError);
                    countCopyWithoutReply();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> header = new HashMap<String, String>();
                    header.put("x-access-token", SpHandler.getInstance(TimelineSingleActivity.this).getString("token"));
                    header.put("x-access-from", "app");
                    header.put("x-language", "zh");
                    Log.v(TAG, "header = " + header.keySet());
                    return header;
                }
            };
            // A copy that cannot be queued gets no callback, so it is counted as finished here, on
            // the main thread where the responses count.
            if (!HttpUtil.addRequest(this, request)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countCopyWithoutReply();
                    }
                });
            }
        }
    }

    /**
     * Counts a copy that got no successful reply (it failed, or could not be queued) as finished,
     * so the dialog still closes after the last copy, without the success toast.
     */
    private void countCopyWithoutReply() {
        mForwardCount--;
        // With 2 copies, one success and one failure, the count goes from 2 to 1 to 0, and
        // whichever outcome arrives last closes the dialog; the toast appears only if that last
        // one was the success.
        if (mForwardCount <= 0) {
            mDialog.dismiss();
        }
    }

    /**
     * One handler serves every request this activity sends except the copies, so a failed like or
     * delete also shows the retry text in the empty view and resets the list indicators.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Base handling runs first; dismissing mDialog afterwards covers the like and delete
        // requests, which show it while they are pending.
        super.onErrorResponse(volleyError);
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mTimelineList.onLoadMoreComplete();
        mDialog.dismiss();
    }
}
