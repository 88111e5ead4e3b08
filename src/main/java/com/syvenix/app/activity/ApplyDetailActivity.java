/*
 * Shows one application-tracking task loaded from the server by id, and lets a user whose stored
 * role is 3 push it to the next point, complete it, cancel it or add a log note. onCreate wires
 * the views and starts applyRequest. Each response handler passes the parsed data to
 * handleApplyData or handlePoints, which fill the shared fields (current and next point, all
 * points, logs, status flags). ApplyDetailAdapter.setData then rebuilds its rows from those
 * fields. Each mutating request that succeeds calls setResult(RESULT_OK) so the calling screen can
 * refresh, and failures reach onErrorResponse and handleErrorResponse because the activity is
 * every request's error listener.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.network.apply.Apply;
import com.syvenix.app.network.apply.Cancel;
import com.syvenix.app.network.apply.Student;
import com.syvenix.app.network.apply.TrackLog;
import com.syvenix.app.network.apply.TrackPoint;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the toolbar, the bottom bars and the buttons inside adapter rows, which the
 * adapter wires to this activity, so every clickable view here is told apart by its id.
 */
public class ApplyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the cancel-reason dialog; onActivityResult matches it to know the returned
     * extras hold a Cancel.
     */
    private static final int REQUEST_CODE_APPLY_CANCEL = 4444;

    /**
     * Read from the "apply_id" extra, defaulting to 0, and kept so the retry in showEmptyView can
     * refetch the same task.
     */
    private Long                 mApplyId;
    /**
     * Null until the first GET parses; later replaced by the full task returned from complete or
     * cancel. The click handlers read mApply.id, so they rely on a successful load.
     */
    private Apply                mApply;
    /**
     * Only overwritten when a response carries a student, which the first GET requests through
     * expand=student; the title, cancel dialog and footer all read it.
     */
    private Student              mStudent;
    private ListView             mApplyListView = null;
    private View                 mEmptyView = null;
    private ApplyDetailAdapter   mApplyAdapter = null;
    private ProgressDialog       mDialog = null;

    /**
     * Set by handlePoints: the point flagged current, and the one after it (null when the current
     * point is the last or none is flagged).
     */
    private TrackPoint          mCurrentPoint;
    private TrackPoint          mNextPoint;
    /**
     * mAllLogs aliases the current point's tracking list after it is sorted newest first; the
     * adapter's log rows index into it.
     */
    private List<TrackPoint>    mAllPoints;
    private List<TrackLog>      mAllLogs;

    private TextView            mApplyCancelBtn;
    private TextView            mApplyPushBtn;
    private TextView            mLogSendBtn;
    private EditText            mLogEdit;
    /**
     * Status flags recomputed by handleApplyData. mIsLastPoint decides whether the confirm dialog
     * completes the task or pushes it.
     */
    private boolean             mIsLastPoint=false;
    private boolean             mIsCanceled=false;
    private boolean             mIsCompleted=false;
    /**
     * True only when the stored user_role equals 3; it gates the bottom bar and the add-log
     * button.
     */
    private boolean             mIsAgencyRole=false;
    /**
     * True while the log edit bar replaces the operation bar; the back key closes this mode before
     * it closes the screen.
     */
    private boolean             mIsLogInputMode=false;


    /**
     * Every view setup and the first request happen only when an intent is present. The adapter is
     * attached before the request is sent so the response handler can call setData on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_detail);

        Intent intent = getIntent();
        if (intent != null) {

            // getLongExtra returns a primitive that is boxed here; a missing extra gives 0, and
            // the request then asks for task/0.
            mApplyId = intent.getLongExtra("apply_id", 0);

            ((ToolBarView)findViewById(R.id.tool_bar_view)).getBack().setOnClickListener(this);

            mApplyListView = (ListView)findViewById(R.id.lv_apply_detail_list);
            mEmptyView = findViewById(R.id.empty_view);
            mApplyListView.setEmptyView(mEmptyView);
            // The adapter starts with no rows, so the list shows the empty view (progress bar)
            // until setData adds at least the header and footer.
            mApplyAdapter = new ApplyDetailActivity.ApplyDetailAdapter(this);
            mApplyListView.setAdapter(mApplyAdapter);

            mLogEdit = (EditText)findViewById(R.id.et_apply_detail_log_edit);
            // The watcher enables the send button only while the field has text.
            mLogEdit.addTextChangedListener(mTextWatcher);
            mLogSendBtn = (TextView)findViewById(R.id.tv_apply_detail_log_send);
            mLogSendBtn.setOnClickListener(this);

            mApplyCancelBtn = (TextView)findViewById(R.id.tv_apply_detail_cancel);
            mApplyCancelBtn.setOnClickListener(this);
            mApplyPushBtn = (TextView)findViewById(R.id.tv_apply_detail_push);
            mApplyPushBtn.setOnClickListener(this);

            mDialog = new ProgressDialog(this);

            int user_role = SpHandler.getInstance(this).getInteger("user_role");
            mIsAgencyRole = (user_role == 3) ? true : false;

            // Asynchronous: the title, rows and bottom bar are filled in by the response handler,
            // not here.
            applyRequest(mApplyId);
        }

    }

    @Override
    public void onClick(View view) {
            switch (view.getId()) {

                // Closes the edit bar first, then sends only trimmed, non-empty text, so input of
                // spaces alone is dropped without a request. The field is not cleared here.
                case R.id.tv_apply_detail_log_send:
                    setLogInputMode(false);
                    String content = mLogEdit.getText().toString().trim();
                    if ( !TextUtils.isEmpty(content) ) {
                        addLogRequest(mApply.id, content);
                    }
                    break;

                // The dialog activity gets the student's name and returns a Cancel in its result,
                // which onActivityResult turns into applyCancelRequest.
                case R.id.tv_apply_detail_cancel:
                    MobclickAgent.onEvent(this, "apply_cancel_click");
                    Intent intent = new Intent(this,ApplyCancelDialogActivity.class);
                    intent.putExtra("name",mStudent.chinese_name);
                    startActivityForResult(intent,REQUEST_CODE_APPLY_CANCEL);
                    break;

                // A confirmation dialog guards the irreversible step. On OK the last point
                // triggers applyCompleteRequest; any other point pushes with the next point's
                // order.
                case R.id.tv_apply_detail_push:
                    MobclickAgent.onEvent(this, "apply_push_click");
                    final PublicAlertDialog dialog = new PublicAlertDialog(this);
                    dialog.setTitleText("温馨提示");
                    dialog.setContentText("此操作不能回退，请确认是否推进到下一个状态？");
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (mIsLastPoint) {
                                applyCompleteRequest(mApply.id);
                            }
                            else {
                                applyPushRequest(mApply.id, mNextPoint.order);
                            }
                        }
                    });
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;

                // Back icon in the toolbar; it hides the keyboard and edit bar before finishing.
                case R.id.iv_back:
                    setLogInputMode(false);
                    finish();
                    break;

                // Footer row view. It hands the full point list and the raw cancelled value to the
                // process screen as a serializable bundle.
                case R.id.ll_apply_detail_all_process:
                    MobclickAgent.onEvent(this, "apply_all_point_click");
                    setLogInputMode(false);
                    Intent it_process = new Intent(this, ApplyProcessActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("all_log", (Serializable) mAllPoints);
                    data.putInt("cancelled",mApply.cancelled);
                    it_process.putExtras(data);
                    startActivity(it_process);
                    break;

                // Add-log button in the header row, shown only for role 3 while the task is in
                // progress.
                case R.id.tv_apply_detail_add_log:
                    MobclickAgent.onEvent(this,"apply_add_log_click");
                    setLogInputMode(true);
                    break;

                default:
                    break;
            }

    }
    /**
     * For the back key this handles the event itself: it leaves log input mode if active,
     * otherwise finishes. The result stays false in that case, and every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        boolean result = false;
        if (keyCode == event.KEYCODE_BACK) {
            if (mIsLogInputMode) {
                setLogInputMode(false);
            }else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Reacts only to RESULT_OK; a dismissed cancel dialog sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_APPLY_CANCEL:
                    // Expects the "cancel" extra to hold a Cancel object built by the dialog.
                    Cancel reason = (Cancel)data.getExtras().getSerializable("cancel");

                    applyCancelRequest(mApply.id, reason);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Swaps which bottom bar is visible. Entering the mode focuses the field and opens the soft
     * keyboard, and leaving it hides the keyboard first.
     */
    private void setLogInputMode( boolean enable ) {
        mIsLogInputMode = enable;
        if (enable) {
            mLogEdit.setFocusable(true);
            mLogEdit.requestFocus();
            ComUtil.showSoftKeyboard(this, mLogEdit);
            findViewById(R.id.ll_apply_detail_log_edit_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_apply_detail_operation_bar).setVisibility(View.GONE);
        }else {
            ComUtil.hideSoftKeyboard(this, mLogEdit);
            findViewById(R.id.ll_apply_detail_log_edit_bar).setVisibility(View.GONE);
            findViewById(R.id.ll_apply_detail_operation_bar).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A non-empty message is shown as plain text. Null or empty keeps the layout's text and makes
     * it tap-to-retry, which restores the progress bar and reruns applyRequest. The empty view
     * appears only while the adapter has no rows.
     */
    private void showEmptyView (String str) {
        if ( ! TextUtils.isEmpty(str) ) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(str);
        }else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    applyRequest(mApplyId);
                }
            });
        }
    }

    //http request
    private void applyRequest(Long applyId) {

        // Send request
        Map<String, String> params = new HashMap<>();
        // Builds GET task/<id> with expand=student so the response includes the student used for
        // the title and footer.
        params.put("expand","student");
        String url = HttpUtil.getUrl(this, "task/" +applyId.toString(), params);
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(StringRequest.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);

                        try {
                            mApply = GsonHandler.getInstance().parseJson2Obj(response, Apply.class);
                            if ( mApply != null ) {
                                // handleApplyData must run before the title line because it is
                                // what sets mStudent.
                                handleApplyData(mApply);
                                ((ToolBarView)findViewById(R.id.tool_bar_view)).getTitle().setText(mStudent.chinese_name+"的申请跟踪");
                                mApplyAdapter.setData();
                            }else {
                                // Parsing to null shows a fixed message (reload needed) with no
                                // retry. A thrown exception instead shows the retry view.
                                showEmptyView("申请跟踪加载失败，退出重新打开");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmptyView(null);
                        }
                    }
                },
                ApplyDetailActivity.this)
        {
            // The same headers go on every request here: the stored token, an "app" origin and
            // "zh" as the language.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(ApplyDetailActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };

        // If the request could not be queued, the retry view appears at once.
        if (!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
        }

    }
    /**
     * PUT task/push/<id> with body {"next": order as text}. The server answers with the task's
     * whole point list, not the full task.
     */
    private void applyPushRequest(Long applyId, final Integer next_order) {

        // Send request
        String url = HttpUtil.getUrl(this, "task/push/" + applyId.toString(), null);

        StringRequest request = new StringRequest(StringRequest.Method.PUT, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        try {
                            JSONArray arry = new JSONArray(response);
                            List<TrackPoint> results= GsonHandler.getInstance().parseJson2List(arry, TrackPoint.class);
                            // An empty or unparsable list leaves all state unchanged, apart from
                            // closing the progress dialog.
                            if (results != null && results.size() > 0) {

                                handlePoints(results);
                                // check
                                int cur = currentPointIndex(results);
                                // Recomputed from the new list. With 5 points and the current one
                                // at index 4, 4 + 1 == 5 makes it last and relabels the push
                                // button as the complete action.
                                mIsLastPoint = (cur + 1 == results.size()) ? true : false;
                                if (mIsLastPoint) {
                                    mApplyPushBtn.setText("完成申请");
                                }
                                // RESULT_OK tells the caller the task changed; no data intent is
                                // attached.
                                setResult(RESULT_OK,null);
                                mApplyAdapter.setData();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                ApplyDetailActivity.this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(ApplyDetailActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }

            // The body is a JSON object built from a string map, so the order is sent as a JSON
            // string such as "3", encoded with the platform default charset.
            @Override
            public byte[] getBody() throws AuthFailureError {

                Map<String, String> data= new HashMap<>();
                data.put("next",next_order.toString());

                JSONObject json = new JSONObject(data);
                Log.v(TAG, "body = " + json.toString());
                return json.toString().getBytes();
            }
        };

        // The progress dialog appears only if the request was queued; each success handler and
        // onErrorResponse dismiss it.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }
    /**
     * PUT task/complete/<id> with no body. The reply is the full task, so handleApplyData
     * recomputes the flags and, once completed, hides the bottom bar.
     */
    private void applyCompleteRequest(Long applyId) {

        // Send request
        String url = HttpUtil.getUrl(this, "task/complete/" + applyId.toString(), null);

        StringRequest request = new StringRequest(StringRequest.Method.PUT, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        try {
                            Apply data= GsonHandler.getInstance().parseJson2Obj(response, Apply.class);
                            if (data != null) {
                                mApply = data;
                                handleApplyData(mApply); //handle complete status ui
                                setResult(RESULT_OK,null);
                                mApplyAdapter.setData();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                ApplyDetailActivity.this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(ApplyDetailActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }

        };

        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }
    /**
     * PUT task/track/<id> with body {"content": text}. The reply is the point list, so only
     * handlePoints runs; the last-point and status flags keep their earlier values.
     */
    private void addLogRequest(Long applyId, final String content) {

        // Send request
        String url = HttpUtil.getUrl(this, "task/track/" + applyId.toString(),null);

        StringRequest request = new StringRequest(StringRequest.Method.PUT, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        try {
                            JSONArray arry = new JSONArray(response);
                            List<TrackPoint> results= GsonHandler.getInstance().parseJson2List(arry, TrackPoint.class);
                            if (results != null && results.size()>0) {
                                handlePoints(results);
                                setResult(RESULT_OK,null);
                                mApplyAdapter.setData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                ApplyDetailActivity.this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(ApplyDetailActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                Map<String, String> data= new HashMap<>();
                data.put("content",content);

                JSONObject json = new JSONObject(data);
                Log.v(TAG, "body = " + json.toString());
                return json.toString().getBytes();
            }
        };

        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }
    /**
     * PUT task/cancel/<id>. The body is {"desc": ..., "reason": {"name": ..., "code": code as
     * text}}, and the reply is the full task, so the cancelled state hides the bottom bar.
     */
    private void applyCancelRequest(Long applyId, final Cancel cancel_reason) {

        // Send request
        String url = HttpUtil.getUrl(this, "task/cancel/" + applyId.toString(),null);

        StringRequest request = new StringRequest(StringRequest.Method.PUT, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        try {
                            Apply data= GsonHandler.getInstance().parseJson2Obj(response, Apply.class);
                            if (data != null) {
                                mApply = data;
                                handleApplyData(mApply); //handle cancelled status ui
                                setResult(RESULT_OK,null);
                                mApplyAdapter.setData();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                ApplyDetailActivity.this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(ApplyDetailActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                JSONObject json = null;

                Map<String, String> data= new HashMap<>();
                data.put("desc",cancel_reason.desc);

                Map<String, String> reasonData= new HashMap<>();
                reasonData.put("name",cancel_reason.reason.name);
                reasonData.put("code",cancel_reason.reason.code.toString());
                JSONObject reasonJson = new JSONObject(reasonData);

                // The nested reason object is added after the top-level object is built. If put
                // throws, the exception is caught and the body is sent without "reason".
                json = new JSONObject(data);
                try {
                    json.put("reason", reasonJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "body = " + json.toString());
                return json.toString().getBytes();
            }

        };

        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }


    /**
     * Points are processed first so mCurrentPoint and mNextPoint are ready before the adapter
     * redraws. The flags are then derived from the same point list.
     */
    private void handleApplyData(Apply apply) {

        //manage points
        handlePoints(apply.points);

        //stu
        if ( apply.student != null ) {
            // A response without a student keeps the earlier one, so the complete and cancel
            // replies need not repeat it.
            mStudent = apply.student;
        }

        // With 3 points and the current one at index 1, 1 + 1 != 3, so the task is not on its last
        // point. With no current point, -1 + 1 equals the size only for an empty list.
        int cur = currentPointIndex(apply.points);
        mIsLastPoint = (cur + 1 == apply.points.size()) ? true : false;
        // Only the value 1 counts as cancelled or completed; any other value means not.
        mIsCanceled = (apply.cancelled == 1) ? true : false;
        mIsCompleted = (apply.completed == 1) ? true : false;

        // The bottom bar appears only for role 3 while the task is neither cancelled nor
        // completed. On the last point the push button becomes the complete action.
        if (mIsAgencyRole && !mIsCanceled && !mIsCompleted) {
            //in processing
            findViewById(R.id.rl_apply_detail_bottom_bar).setVisibility(View.VISIBLE);
            if (mIsLastPoint) {
                mApplyPushBtn.setText("完成申请");
            }
        } else {
            findViewById(R.id.rl_apply_detail_bottom_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Clears current and next before searching so stale points never survive a new list. mAllLogs
     * is not cleared, but setData ignores it while mCurrentPoint is null.
     */
    private void handlePoints(List<TrackPoint> points) {

        mCurrentPoint = null;
        mNextPoint = null;
        mAllPoints = points;
        int cur = currentPointIndex(points);
        if (cur > -1) {
            mCurrentPoint = points.get(cur);
            // A next point exists only when the current index is below the last index.
            if (cur < points.size() - 1) {
                mNextPoint = points.get(cur + 1);
            }
            // sort tracking logs;
            Comparator comp = new Comparator() {
                // Orders logs by time, largest first. For example, times 100, 300 and 200 become
                // 300, 200, 100, and equal times compare as 0.
                @Override
                public int compare(Object o, Object o2) {

                    TrackLog log1 = (TrackLog)o;
                    TrackLog log2 = (TrackLog)o2;

                    if (log1.time > log2.time) {
                        return -1; // reversal time desc
                    }
                    else if (log1.time == log2.time) {
                        return 0;
                    }
                    else if (log1.time < log2.time) {
                        return 1;
                    }
                    return 0;
                }
            };
            // Sorts the current point's own tracking list in place, so mAllLogs and the point's
            // field are the same list.
            Collections.sort(mCurrentPoint.tracking, comp);
            mAllLogs = mCurrentPoint.tracking;
        }

    }

    /**
     * Scans every point and returns the last index whose current flag is 1, or -1 when none is
     * flagged or the list is empty; flags [0,1,0,1] give 3.
     */
    private int currentPointIndex(List<TrackPoint>points) {

        int index = -1;

        for (int i=0; i<points.size(); i++) {
            TrackPoint point = points.get(i);
            if (point.current == 1) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Runs for a failure of any request: after the base handling it closes the progress dialog and
     * arms the retry view. That view is visible only before the first load fills the list.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        super.onErrorResponse(error);

        mDialog.dismiss();

        showEmptyView(null);
    }
    /**
     * Status 401 with code 5 means the user was removed from the task's follower list. The three
     * message checks cover a task already pushed, completed or cancelled by someone else, and
     * those set RESULT_OK so the caller refreshes while the toast asks the user to reopen the
     * page. Other errors go to the base class.
     */
    @Override
    public void handleErrorResponse(ErrResponse errResponse) {
        if (errResponse.status== 401 && errResponse.code == 5){
            Toast.makeText(this, "你已被移除关注人列表，无权进行此操作", Toast.LENGTH_LONG).show();
        }
        else if(errResponse.message != null && errResponse.message.contains("Next status already had pushed")) {
            setResult(RESULT_OK,null);
            Toast.makeText(this, "当前状态已经被其他用户推进，请退出当前页面重新进入", Toast.LENGTH_LONG).show();
        }
        else if(errResponse.message != null && errResponse.message.contains("Task already successfully completed")) {
            setResult(RESULT_OK,null);
            Toast.makeText(this, "当前申请已经被其他用户完成，请退出当前页面重新进入", Toast.LENGTH_LONG).show();
        }
        else if(errResponse.message != null && errResponse.message.contains("Task already cancelled")) {
            setResult(RESULT_OK,null);
            Toast.makeText(this, "当前申请已经被其他用户终止，请退出当前页面重新进入", Toast.LENGTH_LONG).show();
        }
        else {
            super.handleErrorResponse (errResponse);
        }
    }

//listen to EditText Change Events
private TextWatcher mTextWatcher = new TextWatcher() {

    // Logs only; state is updated in onTextChanged.
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.v(TAG, "beforeTextChanged:" + charSequence.toString());
    }

    // The send button is green and enabled for any non-empty text, including spaces alone, which
    // onClick later trims away.
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        Log.v(TAG, "onTextChanged:" + charSequence.toString());

        String content = charSequence.toString();

        if( !TextUtils.isEmpty(content) ){
            mLogSendBtn.setTextColor(getResources().getColor(R.color.green_color));
            mLogSendBtn.setEnabled(true);
        }else{
            mLogSendBtn.setTextColor(getResources().getColor(R.color.text_secondary_color));
            mLogSendBtn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.v(TAG, "afterTextChanged:" + editable.toString());
    }
};

    /**
     * Row list for the detail screen: one header row, one row per log of the current point, then
     * one footer row. Rows read the activity's fields when drawn, so setData must run after those
     * fields change.
     */
    class ApplyDetailAdapter extends BaseAdapter {

        private Context          mContext = null;

        private List<Item> mItems = null;

        public ApplyDetailAdapter(Context context) {
            mContext = context;
            mItems = new ArrayList<>();
        }

        /**
         * Row descriptor. type picks the layout, and index is the position in mAllLogs for log
         * rows (0 for the header and footer).
         */
        class Item {
            public static final int APPLY_HEADER  = 0;
            public static final int APPLY_LOG_ITEM  = 1;
            public static final int APPLY_FOOTER = 2;

            public int   type;
            public int    index;  //for list index

            public Item(int type, int index) {
                this.type = type;
                this.index = index;
            }
        }

        /**
         * Rebuilds the rows from scratch. With a current point holding 3 logs this yields 5 rows:
         * header, logs 0 to 2, footer. Without a current point only the header and footer remain.
         */
        public void setData() {

            mItems.clear();

            mItems.add(new Item(Item.APPLY_HEADER,0));

            boolean hasLog = false;
            if ( mCurrentPoint != null ) {
                hasLog = ( mAllLogs != null && mAllLogs.size()>0 ) ? true : false;
            }
            if (hasLog) {
                for (int i = 0; i< mAllLogs.size(); i++) {
                    mItems.add(new Item(Item.APPLY_LOG_ITEM,i));
                }
            }

            mItems.add(new Item(Item.APPLY_FOOTER,0));

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * Returns the position itself, not the row data; getView reads mItems directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * convertView is never reused: each call inflates a fresh layout for the row's type.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            Item item = mItems.get(i);

            if ( item.type == Item.APPLY_HEADER) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_apply_detail_header, null);

                TextView curStatus = (TextView)convertView.findViewById(R.id.tv_apply_detail_cur_status);
                TextView nextStatus = (TextView)convertView.findViewById(R.id.tv_apply_detail_next_status);
                TextView useTime = (TextView)convertView.findViewById(R.id.tv_apply_detail_use_time);
                TextView setTime = (TextView)convertView.findViewById(R.id.tv_apply_detail_set_time);

                TextView logTitle = (TextView)convertView.findViewById(R.id.tv_apply_detail_log);
                TextView logBtn = (TextView)convertView.findViewById(R.id.tv_apply_detail_add_log);
                logBtn.setOnClickListener(ApplyDetailActivity.this);

                // A completed task shows only the completed label and blank times. Otherwise the
                // current point's name is shown, in red with a terminated tag if cancelled, along
                // with the hours elapsed since the point was created.
                if (mIsCompleted) {
                    curStatus.setTextColor(getResources().getColor(R.color.green_color));
                    curStatus.setText("已完成");
                    useTime.setText("");
                    setTime.setText("");
                } else {
                    if (mIsCanceled) {
                        curStatus.setTextColor(getResources().getColor(R.color.red_color));
                        curStatus.setText(mCurrentPoint.name+"[终止]");
                    } else {
                        curStatus.setTextColor(getResources().getColor(R.color.green_color));
                        curStatus.setText(mCurrentPoint.name);
                    }

                    //use time
                    useTime.setText("已耗时"+ComUtil.timeFromReference(mCurrentPoint.create)+"小时");
                    //set time
                    if (mCurrentPoint.reference > 0) {
                        // The expected-hours line is shown only when the point's reference value
                        // is positive; otherwise it is blanked.
                        setTime.setText("预计"+mCurrentPoint.reference+"小时");
                    } else {
                        setTime.setText("");
                    }
                }

                // Shows the next point's name if there is one, "完成" (complete) when the current
                // point is the last, and "无" (none) otherwise.
                if ( mNextPoint != null ) {
                    nextStatus.setText(mNextPoint.name);
                }else if (mIsLastPoint) {
                    nextStatus.setText("完成");
                }
                else {
                    nextStatus.setText("无");
                }

                // hide or show log title and button
                // Only if in processing and current user has the agency role, show the log button, other show log title text
                if (mIsAgencyRole && !mIsCanceled && !mIsCompleted) {
                    logTitle.setVisibility(View.GONE);
                    logBtn.setVisibility(View.VISIBLE);
                }
                else {
                    logTitle.setVisibility(View.VISIBLE);
                    logBtn.setVisibility(View.GONE);
                }
            }

            if ( item.type == Item.APPLY_LOG_ITEM) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_apply_detail_log_item, null);

                TextView logDate = (TextView)convertView.findViewById(R.id.tv_apply_detail_log_date);
                TextView logTime = (TextView)convertView.findViewById(R.id.tv_apply_detail_log_time);
                TextView logContent = (TextView)convertView.findViewById(R.id.tv_apply_detail_log_content);

                // item.index was assigned from the same mAllLogs size in setData, so it stays in
                // range until the list changes.
                TrackLog log = mAllLogs.get(item.index);

                logDate.setText(StringUtil.getFullDate(log.time));
                logTime.setText(StringUtil.getFullTime(log.time));
                // If the content already contains the author's name, or there is no name, the name
                // is not added. Otherwise it is prefixed in brackets. Empty content shows "无" (none).
                if (TextUtils.isEmpty(log.content) || log.user_name == null || log.content.contains(log.user_name)) {
                    logContent.setText(!TextUtils.isEmpty(log.content)?log.content:"无");
                }else {
                    logContent.setText(!TextUtils.isEmpty(log.content) ? "["+log.user_name+"] " + log.content : "无");
                }
            }

            // Footer with student and application details; any empty field shows "暂无" (none yet).
            // It also carries the link to the full process screen.
            if ( item.type == Item.APPLY_FOOTER) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_apply_detail_footer, null);

                convertView.findViewById(R.id.ll_apply_detail_all_process).setOnClickListener(ApplyDetailActivity.this);

                String userName = !TextUtils.isEmpty(mStudent.chinese_name)?mStudent.chinese_name:"暂无";

                String province = "";
                // Province and city each need a non-null object and a non-empty Chinese name. The
                // location line shows both together only when both are present, otherwise "暂无".
                if (mStudent.state_province != null && !TextUtils.isEmpty(mStudent.state_province.name.zh_CN)) {
                     province = mStudent.state_province.name.zh_CN;
                }
                String city = "";
                if (mStudent.city != null && !TextUtils.isEmpty(mStudent.city.name.zh_CN)) {
                    city = mStudent.city.name.zh_CN;
                }
                String passport = !TextUtils.isEmpty(mStudent.passport)?mStudent.passport:"暂无";

                String school = "暂无";
                // The school is shown by its English name.
                if (mApply.school_info != null && !TextUtils.isEmpty(mApply.school_info.name.en_US)) {
                    school = mApply.school_info.name.en_US;
                }

                String apply_year = !TextUtils.isEmpty(mApply.apply_year)?mApply.apply_year:"暂无";

                String apply_season = !TextUtils.isEmpty(mApply.apply_semester)?mApply.apply_semester:"暂无";

                String apply_grade = !TextUtils.isEmpty(mApply.apply_grade)?mApply.apply_grade:"暂无";


                ((TextView) convertView.findViewById(R.id.tv_apply_detail_user_name)).setText(userName);
                ((TextView) convertView.findViewById(R.id.tv_apply_detail_city)).setText( (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city))? province+" "+city:"暂无" );
                ((TextView) convertView.findViewById(R.id.tv_apply_detail_passport)).setText( passport );
                ((TextView) convertView.findViewById(R.id.tv_apply_detail_school)).setText( school );
                ((TextView) convertView.findViewById(R.id.tv_apply_detail_year)).setText( apply_year );
                ((TextView) convertView.findViewById(R.id.tv_apply_detail_season)).setText( apply_season );
                ((TextView) convertView.findViewById(R.id.tv_apply_detail_grade)).setText( apply_grade );
            }
            return convertView;
        }

    }
}
