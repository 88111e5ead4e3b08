/*
 * Shows one organization's profile. onCreate reads the org_id extra, binds the views and starts a
 * GET for that organization; the response then fills in the logo, name, phone, email and business
 * description while a progress dialog covers the wait. The parsed Organization is kept in
 * mOrganization, and the phone and email rows read it when tapped, so those taps do nothing until
 * a response has been parsed. The activity itself is passed to Volley as the error listener, so a
 * failed request ends in onErrorResponse, which dismisses the dialog.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.school.recruit.Organization;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 机构主页
 */

public class AgencyHomeActivity extends BaseActivity implements View.OnClickListener {
    // UI
    private ProgressDialog mDialog;
    private ImageView mAgencyLogo;
    private TextView mAgencyName;
    private TextView mAgencyTel;
    private TextView mAgencyEmail;
    private TextView mAgencySummary;
    // 机构数据
    private Organization mOrganization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_home);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, so the request then asks for organization/0.
            Long org_id = intent.getLongExtra("org_id", 0);
            mDialog = new ProgressDialog(this);
            mAgencyLogo = (ImageView) findViewById(R.id.iv_agency_logo);
            mAgencyName = (TextView) findViewById(R.id.tv_agency_name);
            mAgencyTel = (TextView) findViewById(R.id.tv_agency_home_tel);
            mAgencyEmail = (TextView) findViewById(R.id.tv_agency_home_email);
            mAgencySummary = (TextView) findViewById(R.id.tv_agency_home_summary);
            // Only the row containers take clicks, and onClick tells the two apart by view id.
            findViewById(R.id.ll_agency_home_tel).setOnClickListener(this);
            findViewById(R.id.ll_agency_home_email).setOnClickListener(this);
            // 请求数据
            agencyRequest(org_id.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_agency_home_tel:
                MobclickAgent.onEvent(this, "agency_call_click");
                // 拨打电话
                if (mOrganization != null && !TextUtils.isEmpty(mOrganization.tel)) {
                    ComUtil.openCall(this, mOrganization.tel);
                }
                break;
            case R.id.ll_agency_home_email:
                MobclickAgent.onEvent(this, "agency_email_click");
                // 发送邮件
                if (mOrganization != null && !TextUtils.isEmpty(mOrganization.email) && StringUtil.isEmail(mOrganization.email)) {
                    ComUtil.openEmail(this, mOrganization.email);
                }
                break;
        }
    }

    /**
     * 机构主页请求
     */
    private void agencyRequest(String org_id) {
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "organization/" + org_id, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // throws and the catch below only prints the error.
                        mDialog.dismiss();
                        try {
                            mOrganization = GsonHandler.getInstance().parseJson2Obj(response, Organization.class);
                            if (mOrganization != null) {
                                // An empty logo becomes a null path. Picasso makes no request for
                                // a null path and shows the default_logo placeholder instead.
                                Picasso.with(AgencyHomeActivity.this).load(TextUtils.isEmpty(mOrganization.logo) ? null : mOrganization.logo).placeholder(R.mipmap.default_logo).into(mAgencyLogo);
                                // Each empty field falls back to the fixed text 暂无 rather than
                                // leaving the view blank.
                                mAgencyName.setText(TextUtils.isEmpty(mOrganization.name) ? "暂无" : mOrganization.name);
                                mAgencyTel.setText(TextUtils.isEmpty(mOrganization.tel) ? "暂无" : mOrganization.tel);
                                mAgencyEmail.setText(TextUtils.isEmpty(mOrganization.email) ? "暂无" : mOrganization.email);
                                mAgencySummary.setText(TextUtils.isEmpty(mOrganization.business_desc) ? "暂无" : mOrganization.business_desc);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The token stored under "token" in SpHandler is sent with the request, and only
                // the header names are logged, not their values.
                header.put("x-access-token", SpHandler.getInstance(AgencyHomeActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // The dialog is shown only when HttpUtil.addRequest reports the request as queued, so it
        // is never left open for a request that will not run.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs the base handling first, then closes the dialog opened by agencyRequest.
        super.onErrorResponse(error);
        mDialog.dismiss();
    }
}
