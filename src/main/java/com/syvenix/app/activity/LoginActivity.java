/*
 * Signs a user in with an email or mobile number and a password, then loads the profile and
 * registers the device for push. On success, loginRequest stores the account and the token in
 * SpHandler. It then sends userInfoRequest and pushBindRequest, and both read that token back for
 * their x-access-token header. The profile response saves the id, uid and role to preferences,
 * inserts or updates the local DbUserInfo row matched by uid, and opens MainActivity. Other
 * buttons open registration, password recovery or the main screen without signing in, and back
 * exits the whole application.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

public class LoginActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On KitKat and later the status and navigation bars are made translucent. These flags and
        // setSupportSwipeBack are applied before super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setSupportSwipeBack(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAccountEdit = (EditText) findViewById(R.id.et_login_account);
        mPasswordEdit = (EditText) findViewById(R.id.et_login_password);
        mPasswordEdit.setOnEditorActionListener(this);

        // Prefills the account saved by the last successful login, so a returning user only types
        // the password.
        String account = SpHandler.getInstance(this).getString("account");
        if (!TextUtils.isEmpty(account)) {
            mAccountEdit.setText(account);
        }

        mDialog = new ProgressDialog(this);

        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_ignore).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;

            case R.id.tv_register:
                MobclickAgent.onEvent(this, "login_register_click");
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.tv_ignore:
                MobclickAgent.onEvent(this, "login_ignore_click");
                startActivity(new Intent(this, MainActivity.class));
                // Records in preferences that the user chose to continue without signing in.
                SpHandler.getInstance(this).putBoolean("ignore", true);
                break;

            case R.id.tv_forget:
                MobclickAgent.onEvent(this, "login_forget_click");
                ComUtil.hideSoftKeyboard(this);
                startActivity(new Intent(this, ForgetActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Go action on the password keyboard submits. Returning false keeps the default IME
        // handling.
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

    private void loginRequest(final String account, final String password) {
        // Here the body is built up front and passed to JsonObjectRequest, which posts it as JSON.
        // The other requests build their bodies in getBody instead.
        Map<String, String> param = new HashMap<>();
        param.put("username", account);
        param.put("password", password);
        JSONObject jsonObject = new JSONObject(param);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                HttpUtil.getUrl(this, "user/login", null),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = GsonHandler.getInstance()
                            .parseJson2Obj(response.toString(), User.class);
                    if (user != null) {
                        // The token must be saved before the two follow-up requests are queued,
                        // because their getHeaders reads it back from SpHandler. The dialog stays
                        // open until userInfoRequest answers or fails.
                        SpHandler.getInstance(LoginActivity.this).putString("account", account);
                        SpHandler.getInstance(LoginActivity.this).putString("token", user.token);
                        userInfoRequest();
                        pushBindRequest();
                    } else {
                        // No user was parsed and no follow-up request will run, so the dialog is
                        // closed here.
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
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

    private void userInfoRequest() {
        StringRequest request = new StringRequest(Request.Method.GET,
                HttpUtil.getUrl(this, "user/info", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Info info = GsonHandler.getInstance()
                                    .parseJson2Obj(jsonObject.getString("info"), Info.class);
                            if (info != null) {
                                SpHandler.getInstance(LoginActivity.this).putLong("user_id", info.id);
                                SpHandler.getInstance(LoginActivity.this).putString("user_uid", info.uid);
                                SpHandler.getInstance(LoginActivity.this).putInteger("user_role", info.role);
                                DbUserInfoDao userInfoDao = SchoolApplication
                                        .getDaoSession().getDbUserInfoDao();
                                DbUserInfo userInfo = DataFormatUtil.Info2DbUserInfo(info);

                                // Update or insert by uid: copying the existing row's id makes
                                // update overwrite that row, so the same user is not added a
                                // second time.
                                DbUserInfo oldInfo = DataBaseUtil
                                        .getUserInfoByUid(info.uid);
                                if (oldInfo != null) {
                                    userInfo.setId(oldInfo.getId());
                                    userInfoDao.update(userInfo);
                                } else {
                                    userInfoDao.insert(userInfo);
                                }

                                // MainActivity opens only when a profile was parsed, and this
                                // activity is not finished.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(LoginActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet());
                return headers;
            }
        };

        // The return value is ignored, because loginRequest has already shown the dialog.
        HttpUtil.addRequest(this, request);
    }

    private void pushBindRequest() {
        StringRequest request = new StringRequest(Request.Method.POST,
                HttpUtil.getUrl(this, "device", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        // A quoted success literal marks the device as bound for unicast push. Any
                        // other body is only logged.
                        if (response.equals("\"success\"")) {
                            SpHandler.getInstance(LoginActivity.this)
                                    .putBoolean("push_unicast", true);
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-access-token", SpHandler.getInstance(LoginActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("device_token",
                        SpHandler.getInstance(LoginActivity.this).getString("device_token"));
                // The device token is read from preferences. An error saying it is empty is
                // silenced in handleErrorResponse.
                params.put("device_type", "1");
                JSONObject jsonObject = new JSONObject(params);

                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };

        HttpUtil.addRequest(this, request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Any failed request closes the dialog, including the push binding that runs alongside the
        // profile load.
        mDialog.dismiss();
    }

    @Override
    public void handleErrorResponse(ErrResponse response) {
        // Push-binding errors about an empty device token show nothing. Every other error,
        // including one with a null message, goes to the base handler.
        if (response.message != null && response.message.contains("device_token is empty")) {
            return;
        } else {
            super.handleErrorResponse(response);
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits through the application object instead of returning to a previous screen.
        SchoolApplication.getApplication().exit();
    }
}
