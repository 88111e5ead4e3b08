/*
 * Lists the organizations related to the current user. onCreate attaches an adapter and an empty
 * view to the ListView, then agencyListRequest fetches all items in one oversized page. A
 * non-empty result goes into AgencyListAdapter, and an empty result turns the empty view into a
 * plain message. A failed or unqueued request instead turns the empty view into a tap-to-retry
 * label. Each row opens AgencyHomeActivity with that row's organization id.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.school.recruit.Organization;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 服务机构
 */

public class AgencyListActivity extends BaseActivity {
    // UI
    private ListView mAgencyList;
    private AgencyListAdapter mAgencyAdapter;
    /**
     * The ListView shows this view while the adapter has no items. showEmptyView toggles its
     * progress bar and its text.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_list);
        mAgencyList = (ListView) findViewById(R.id.lv_agency_list);
        mEmptyView = findViewById(R.id.empty_view);
        // The adapter has no items until a response arrives, so the ListView shows this view
        // during the first load.
        mAgencyList.setEmptyView(mEmptyView);
        mAgencyAdapter = new AgencyListAdapter(this);
        mAgencyList.setAdapter(mAgencyAdapter);
        // 请求数据
        agencyListRequest();
    }

    /**
     * 显示EmptyView
     *
     * @param tip
     */
    private void showEmptyView(String tip) {
        // A non-empty tip is shown as a fixed message. A null or empty tip instead sets up the
        // retry label below.
        if (!TextUtils.isEmpty(tip)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(tip);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            // Tapping the label brings back the progress bar and hides the text before requesting
            // again, so a second failure passes through this branch again.
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    // 请求数据
                    agencyListRequest();
                }
            });
        }
    }

    /**
     * 服务机构列表请求
     */
    private void agencyListRequest() {
        Map<String, String> params = new HashMap<>();
        // Setting per-page to 9999 with page 1 asks for all related organizations in a single
        // page, and no further pages are requested.
        params.put("per-page", "9999");
        params.put("page", "1");
        String url = HttpUtil.getUrl(this, "user/related-org", params);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    // The reply must be a JSON object with an items array. A missing key or bad
                    // JSON throws into the catch, which only prints the error, so the empty view
                    // stays as it was.
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("items");
                    List<Organization> organizations = GsonHandler.getInstance().parseJson2List(array, Organization.class);
                    // A null or empty list shows the message 无服务机构 rather than the retry label,
                    // because the request itself succeeded.
                    if (organizations != null && organizations.size() > 0) {
                        mAgencyAdapter.setItems(organizations);
                    } else {
                        showEmptyView("无服务机构");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-token", SpHandler.getInstance(AgencyListActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // If the request could not be queued, no callback will follow, so the retry label is shown
        // at once.
        if (!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        showEmptyView(null);
    }

    /**
     * Keeps the list passed to setItems by reference and builds rows from it. getItemId simply
     * returns the position.
     */
    public class AgencyListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Organization> mItems;

        public AgencyListAdapter(Context context) {
            mContext = context;
        }

        /**
         * Replaces the whole list. notifyDataSetChanged makes the ListView query getCount again
         * and rebind the visible rows.
         */
        public void setItems(List<Organization> items) {
            mItems = items;
            // 刷新列表
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder mHolder;
            // A row is inflated only when the ListView has none to recycle. Its two views are
            // cached in a ViewHolder tag so that recycled rows skip findViewById.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_agency_list_item, null);
                mHolder.agencyLogo = (ImageView) convertView.findViewById(R.id.iv_agency_logo);
                mHolder.agencyName = (TextView) convertView.findViewById(R.id.tv_agency_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final Organization organization = mItems.get(i);
            // The listener is set on every bind, not only at inflation, so a recycled row opens
            // the organization now at position i and not the one it first showed.
            convertView.findViewById(R.id.ll_agency_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AgencyListActivity.this, AgencyHomeActivity.class);
                    // Uses the same org_id key that AgencyHomeActivity reads.
                    intent.putExtra("org_id", organization.id);
                    startActivity(intent);
                }
            });

            /* 设置数据 */
            String logo_url;
            if (!TextUtils.isEmpty(organization.logo)) {
                // 机构 Logo
                logo_url = organization.logo;
            } else {
                // 占位图
                logo_url = null;
            }
            // A null path makes Picasso skip the request and show default_image. This also
            // replaces any image a recycled row was still showing.
            Picasso.with(mContext).load(logo_url).placeholder(R.mipmap.default_image).into(mHolder.agencyLogo);
            // 机构名称
            mHolder.agencyName.setText(organization.name);

            return convertView;
        }

        class ViewHolder {
            ImageView agencyLogo;
            TextView agencyName;
        }
    }
}
