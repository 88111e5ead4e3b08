/*
 * Login screen that checks the typed account and password, posts them to "user/login", and then
 * runs the follow-up requests that complete the sign-in. A successful login stores the account and
 * token in SpHandler before two requests are queued at once: a user-info fetch, which saves ids,
 * upserts the local user row and finishes with RESULT_OK, and a device bind for push. Both
 * follow-up requests read the token from SpHandler when their headers are built, so it must be
 * stored first. The activity is the error listener for all three requests, and the single progress
 * dialog is shared among them.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.database.DbUserInfoDao;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.network.user.Info;
import com.syvenix.app.network.user.User;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles taps on the login, forget and register views, and the keyboard "Go" action on the
 * password field; both login paths go through login().
 */
public class LoginInnerActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    /**
     * Shown when the login request is queued; dismissed on an empty login parse, on the user-info
     * response, or on any request error.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_inner);

        mAccountEdit = (EditText) findViewById(R.id.et_login_account);
        mPasswordEdit = (EditText) findViewById(R.id.et_login_password);
        // Only the password field listens, so pressing the IME "Go" key after the password submits
        // the form.
        mPasswordEdit.setOnEditorActionListener(this);

        // Prefills the account saved by the last successful login.
        String account = SpHandler.getInstance(this).getString("account");
        if (!TextUtils.isEmpty(account)) {
            mAccountEdit.setText(account);
        }

        mDialog = new ProgressDialog(this);

        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_forget:
                MobclickAgent.onEvent(this, "login_forget_click");
                ComUtil.hideSoftKeyboard(this);
                startActivity(new Intent(this, ForgetActivity.class));
                break;
            case R.id.tv_register:
                MobclickAgent.onEvent(this, "login_register_click");
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the default IME handling in place even after login() runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            login();
        }
        return false;
    }

    private void login() {
        MobclickAgent.onEvent(this, "login_click");
        ComUtil.hideSoftKeyboard(this, mPasswordEdit);

        String account = mAccountEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();

        // Checks run in order: empty account, then a format that must be an email or a mobile
        // number, then empty password. Only the first failure shows a toast, and the request is
        // sent only when all three pass; for example, "abc" with any password fails the format
        // check.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isEmail(account) && !StringUtil.isMobileNumber(account)) {
            Toast.makeText(this, "账号格式错误，请检查", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            loginRequest(account, password);
        }
    }

    private void loginRequest(String account, String password) {
        Map<String, String> bodyJson = new HashMap<>();
        bodyJson.put("username", account);
        bodyJson.put("password", password);
        // The login body is a flat JSON object with the username and password keys.
        JSONObject body = new JSONObject(bodyJson);
        Log.v(TAG, "username = " + account);

        // Passing this as the error listener sends network failures to onErrorResponse below.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, HttpUtil.getUrl(this, "user/login", null), body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "onResponse = " + response.toString());
                try {
                    User user = GsonHandler.getInstance().parseJson2Obj(response.toString(), User.class);
                    // A null parse closes the dialog here, because no follow-up request will close
                    // it.
                    if (user != null) {
                        // The account is saved only after a successful login, which is why
                        // onCreate can prefill it.
                        SpHandler.getInstance(LoginInnerActivity.this).putString("account", account);
                        SpHandler.getInstance(LoginInnerActivity.this).putString("token", user.token);

                        // Both requests go out without waiting for each other; only
                        // userInfoRequest ends the login screen.
                        userInfoRequest();
                        pushBindRequest();
                    } else {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The login call carries no token header because no token exists yet.
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("x-access-from", "app");
                headerMap.put("x-language", "zh");
                Log.v(TAG, "header = " + headerMap.toString());
                return headerMap;
            }
        };

        // The dialog is shown only when HttpUtil.addRequest returns true.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    private void userInfoRequest() {
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "user/info", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                // The dialog is dismissed before parsing, so it closes even if the body cannot be
                // parsed.
                mDialog.dismiss();

                try {
                    JSONObject object = new JSONObject(response);
                    // The body must hold an "info" field whose string value is parsed into Info;
                    // if the field is missing, getString throws and the catch below ends the
                    // handler.
                    Info info = GsonHandler.getInstance().parseJson2Obj(object.getString("info"), Info.class);
                    if (info != null) {
                        SpHandler.getInstance(LoginInnerActivity.this).putLong("user_id", info.id);
                        SpHandler.getInstance(LoginInnerActivity.this).putString("user_uid", info.uid);
                        SpHandler.getInstance(LoginInnerActivity.this).putInteger("user_role", info.role);

                        DbUserInfoDao userInfoDao = SchoolApplication.getDaoSession().getDbUserInfoDao();
                        DbUserInfo userInfo = DataFormatUtil.Info2DbUserInfo(info);
                        // This is an upsert keyed by uid: reusing the stored row's id makes update
                        // overwrite that row instead of inserting a second row for the same user.
                        DbUserInfo oldUserInfo = DataBaseUtil.getUserInfoByUid(info.uid);
                        if (oldUserInfo != null) {
                            userInfo.setId(oldUserInfo.getId());
                            userInfoDao.update(userInfo);
                        } else {
                            userInfoDao.insert(userInfo);
                        }
                        // The caller gets RESULT_OK only when info was parsed and stored.
                        setResult(RESULT_OK, null);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                // The token is read at send time, after the login response has written it.
                headerMap.put("x-access-token", SpHandler.getInstance(LoginInnerActivity.this).getString("token"));
                headerMap.put("x-access-from", "app");
                headerMap.put("x-language", "zh");
                Log.v(TAG, "header = " + headerMap.keySet());
                return headerMap;
            }
        };

        HttpUtil.addRequest(this, request);
    }

    private void pushBindRequest() {
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "device", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);

                // The expected body is a JSON string literal, so the comparison includes the
                // surrounding quote characters.
                if (response.equals("\"success\"")) {
                    SpHandler.getInstance(LoginInnerActivity.this).putBoolean("push_unicast", true);
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("x-access-token", SpHandler.getInstance(LoginInnerActivity.this).getString("token"));
                headerMap.put("x-access-from", "app");
                headerMap.put("x-language", "zh");
                Log.v(TAG, "header = " + headerMap.keySet());
                return headerMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> bodyJson = new HashMap<>();
                // The device_token comes from preferences; if it is empty, the server error is
                // filtered in handleErrorResponse.
                bodyJson.put("device_token", SpHandler.getInstance(LoginInnerActivity.this).getString("device_token"));
                // The device type is always sent as "1".
                bodyJson.put("device_type", "1");
                JSONObject body = new JSONObject(bodyJson);
                Log.v(TAG, "body = " + body.toString());
                // This custom body replaces the form-encoded body that StringRequest would
                // otherwise send.
                return body.toString().getBytes();
            }
        };

        HttpUtil.addRequest(this, request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // This runs for failures from any of the three requests, so the dialog closes whichever
        // one fails.
        super.onErrorResponse(error);
        mDialog.dismiss();
    }

    @Override
    public void handleErrorResponse(ErrResponse response) {
        // Only errors whose message mentions an empty device_token skip the base handling; every
        // other error, and any with a null message, goes to the superclass.
        if (response.message != null && response.message.contains("device_token is empty")) {
            // 请求没有带device_token
        } else {
            super.handleErrorResponse(response);
        }
    }
}
