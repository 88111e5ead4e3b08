/*
 * Shows the monthly reports of one user, whose "name", "uid" and "school" arrive as intent extras.
 * onCreate sets the title, wires the ListView, the empty view and the inner adapter, then requests
 * month-report/<uid>. The response's "items" array becomes ReportLite rows. Tapping a row opens
 * ReportDetailActivity with the report id, month, name, school and formatted publish date. A
 * failed enqueue or a Volley error shows a retry view that requests the same uid again.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.report.ReportLite;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.ToolBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListActivity extends BaseActivity {
    private ReportListAdapter mReportAdapter;
    private ListView mReportList;
    private View mEmptyView;
    private String mName;
    private String mSchool;
    /**
     * The three extras are kept in fields because the retry handler and the row click use them
     * after onCreate.
     */
    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);

        Intent intent = getIntent();
        // All view setup and the first request happen only for a non-null intent; otherwise the
        // adapter and the empty view stay null.
        if(intent != null){
            mName = intent.getStringExtra("name");
            mUid = intent.getStringExtra("uid");
            mSchool = intent.getStringExtra("school");
            ((ToolBarView) findViewById(R.id.tool_bar_view)).setTitle(mName + "的留学月报");
            mReportList = (ListView) findViewById(R.id.lv_report_list);
            mEmptyView = findViewById(R.id.empty_view);
            mReportList.setEmptyView(mEmptyView);
            mReportAdapter = new ReportListAdapter(this);
            mReportList.setAdapter(mReportAdapter);
            reportListRequest(mUid);
        }
    }

    /**
     * Same states as the other screens: a message is final, while null or empty adds a tap handler
     * that shows the spinner and re-requests using the mUid field.
     */
    private void showEmptyView(String error){
        if(!TextUtils.isEmpty(error)){
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView)mEmptyView.findViewById(R.id.empty_view_text)).setText(error);
        }else{
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    reportListRequest(mUid);
                }
            });
        }
    }

    private void reportListRequest(String uid) {
        // The uid is appended as a path segment, so uid "42" requests month-report/42.
        String url = HttpUtil.getUrl(this, "month-report/" + uid, null);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, "onResponse = " + s);
                try {

                    JSONObject object = new JSONObject(s);
                    JSONArray array = object.getJSONArray("items");
                    List<ReportLite> reports = GsonHandler.getInstance().parseJson2List(array,ReportLite.class);
                    // An empty list gets a fixed "no reports" message without retry.
                    if (reports == null || reports.size() <= 0) {
                        showEmptyView("暂无月报");
                    } else {
                        mReportAdapter.setItems(reports);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(ReportListActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // A refused enqueue produces no callback, so the retry view is shown immediately.
        if (!HttpUtil.addRequest(this, request))
            showEmptyView(null);
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        super.onErrorResponse(e);
        showEmptyView(null);
    }

    /**
     * Holds the list reference passed to setItems and redraws on each replacement. getCount
     * reports 0 while no list is set, so getItem and getView are only asked for positions inside
     * the list.
     */
    public class ReportListAdapter extends BaseAdapter {
        private Context mContext;
        private List<ReportLite> mItems;

        public ReportListAdapter(Context context){
            mContext = context;
        }

        public void setItems(List<ReportLite> items){
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (mItems != null) ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // No bounds check: callers must pass a position below getCount.
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across setItems calls.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view exists; the holder cached in the
            // tag spares repeated view lookups.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_report_list_item, null);
                holder.reportMonth = (TextView) convertView.findViewById(R.id.tv_report_month);
                holder.reportYear = (TextView) convertView.findViewById(R.id.tv_report_year);
                holder.reportTime = (TextView) convertView.findViewById(R.id.tv_report_update_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final ReportLite report = mItems.get(i);

            // The listener is set again on every call, so a recycled row opens the report at its
            // current position, not the one it first showed.
            convertView.findViewById(R.id.ll_report_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ReportListActivity.this, ReportDetailActivity.class);
                    intent.putExtra("report_id", report.id);
                    intent.putExtra("report_month", report.month);
                    intent.putExtra("name", mName);
                    intent.putExtra("school", mSchool);
                    // StringUtil formats the creation time, and the result gets the "publish date"
                    // prefix, the same text the row shows.
                    intent.putExtra("report_time", "发布日期" + StringUtil.getFullDate(report.create_time));
                    startActivity(intent);
                }
            });

            // month is expected as "YYYY-MM…": characters 5–6 give the month and 0–3 the year, so
            // "YYYY-07" shows 07. A value shorter than 7 characters throws here.
            holder.reportMonth.setText(report.month.substring(5,7));
            holder.reportYear.setText(report.month.substring(0,4));
            holder.reportTime.setText("发布日期" + StringUtil.getFullDate(report.create_time));
            return convertView;
        }

        /**
         * Caches the three text views of one inflated row.
         */
        class ViewHolder{
            TextView reportMonth;
            TextView reportYear;
            TextView reportTime;
        }
    }
}
