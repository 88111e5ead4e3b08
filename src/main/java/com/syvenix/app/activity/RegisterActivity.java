/*
 * Drives a sign-up screen that registers either by phone number plus SMS code or by email address,
 * chosen by mMode. In phone mode, asking for a code posts the number and starts a 60-second
 * countdown that locks the phone field and the mode switch. Submitting validates the inputs, then
 * posts the account. On success the returned token is saved in preferences and two follow-up
 * requests go out: one fetches the profile, stores it in preferences and the local database and
 * opens the main screen; the other binds the device for push. All requests share one progress
 * dialog, the same header set and this activity's error callbacks, which dismiss the dialog, reset
 * the countdown and turn known server messages into toasts.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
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
 * Acts as its own click, editor-action and Volley error listener, so every button, the confirm
 * field's Done key and every request failure come back into this one instance.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener {
    /**
     * Values of mMode; the mode decides which fields register() reads and which JSON keys
     * registerRequest() sends.
     */
    private static final int REGISTER_MODE_PHONE = 0;
    private static final int REGISTER_MODE_MAIL = 1;
    // 页面成员变量
    private EditText mPhoneEdit;
    /**
     * Shared input: it holds the SMS code in phone mode and the email address in mail mode;
     * switchMode() relabels it and changes its input type.
     */
    private EditText mAccountOrCodeEdit;
    private EditText mPasswordEdit;
    private EditText mConfirmEdit;
    private TextView mPhoneBtn;
    private TextView mSwitchModeBtn;
    private CheckBox mUserProtocolCb;
    /**
     * One dialog serves every request; it is shown when the SMS or register request is queued and
     * dismissed by the responses or by onErrorResponse.
     */
    private ProgressDialog mDialog;
    // 注册模式
    private int mMode = REGISTER_MODE_PHONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // 成员变量映射
        mPhoneBtn =  (TextView)findViewById(R.id.tv_register_phone_code);
        mSwitchModeBtn = (TextView) findViewById(R.id.tv_register_switch_mode);
        mPhoneEdit = (EditText) findViewById(R.id.et_register_phone);
        mAccountOrCodeEdit = (EditText) findViewById(R.id.et_register_account_or_code);
        mPasswordEdit = (EditText) findViewById(R.id.et_register_password);
        mConfirmEdit = (EditText) findViewById(R.id.et_register_password_confirm);
        // Only the confirm-password field listens for the keyboard action, so pressing Done there
        // submits the form.
        mConfirmEdit.setOnEditorActionListener(this);
        mUserProtocolCb = (CheckBox) findViewById(R.id.cb_user_protocol);
        // 点击事件
        findViewById(R.id.tv_register_phone_code).setOnClickListener(this);
        findViewById(R.id.tv_user_terms).setOnClickListener(this);
        findViewById(R.id.tv_user_policy).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_register_switch_mode).setOnClickListener(this);
        // 变量初始化
        mDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish don't touch views after the activity is gone;
        // mTimer comes from its field initializer, which runs before onCreate, so it is not null
        // here.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Routes by view id; the terms and policy links open WebActivity with a title and a URL
        // taken from string resources.
        switch (v.getId()) {
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_register_phone_code:
                verifyCode();
                break;
            case R.id.tv_user_terms:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "服务条款");
                intent.putExtra("url", getString(R.string.service_terms));
                startActivity(intent);
                break;
            case R.id.tv_user_policy:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", getString(R.string.privacy_policy));
                startActivity(intent);
                break;
            case R.id.tv_register_switch_mode:
                switchMode();
                break;
            default:
                break;
        }

    }

    /**
     * 获取验证码
     */
    private void verifyCode() {
        // Disabling the phone field, code button and mode switch keeps the number and mode fixed
        // while a code is pending; the timer's onFinish re-enables them. The timer starts before
        // the request so the button locks at once, and smsRequest undoes this if the request can't
        // be queued.
        String phone = mPhoneEdit.getText().toString().trim();
        if(StringUtil.isMobileNumber(phone)){
            mPhoneEdit.setEnabled(false);
            mPhoneBtn.setEnabled(false);
            mPhoneBtn.setTextColor(getResources().getColor(R.color.text_secondary_color));
            mSwitchModeBtn.setEnabled(false);
            mSwitchModeBtn.setTextColor(getResources().getColor(R.color.text_secondary_color));
            mTimer.start();
            smsRequest(phone);
        }else{
            Toast.makeText(this, "手机号格式错误，请检查", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换注册模式
     */
    private void switchMode() {
        // Each toggle clears all four inputs so text typed for one mode, such as an SMS code, is
        // not read as the other mode's email. Mail mode hides the phone row and gives the shared
        // field email input; phone mode restores the row and numeric input.
        if(mMode == REGISTER_MODE_PHONE){
            mMode = REGISTER_MODE_MAIL;
            findViewById(R.id.ll_register_phone).setVisibility(View.GONE);
            mSwitchModeBtn.setText("手机注册");
            // 清空输入框
            mPhoneEdit.setText("");
            mAccountOrCodeEdit.setText("");
            mPasswordEdit.setText("");
            mConfirmEdit.setText("");
            // 根据注册模式修改UI
            ((TextView) findViewById(R.id.tv_register_account_or_code)).setText("邮箱");
            mAccountOrCodeEdit.setHint("输入邮箱地址");
            mAccountOrCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else{
            mMode = REGISTER_MODE_PHONE;
            findViewById(R.id.ll_register_phone).setVisibility(View.VISIBLE);
            mSwitchModeBtn.setText("邮箱注册");
            // 清空输入框
            mPhoneEdit.setText("");
            mAccountOrCodeEdit.setText("");
            mPasswordEdit.setText("");
            mConfirmEdit.setText("");
            // 根据注册模式修改UI
            ((TextView) findViewById(R.id.tv_register_account_or_code)).setText("验证码");
            mAccountOrCodeEdit.setHint("输入验证码");
            mAccountOrCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * The event is logged and the keyboard hidden on every call, but when the protocol box is
     * unchecked nothing else happens, not even a toast.
     */
    private void register() {
        // 注册事件统计
        MobclickAgent.onEvent(this, "register_click");
        // 隐藏键盘
        ComUtil.hideSoftKeyboard(this, mConfirmEdit);
        // 判断用户协议是否选中
        if (mUserProtocolCb.isChecked()) {
            // Checks stop at the first failure and show a single toast; passwords are compared
            // after trimming, so " abc" and "abc " count as equal.
            if(mMode == REGISTER_MODE_PHONE){
                // 手机号模式输入校验
                String phone = mPhoneEdit.getText().toString().trim();
                String code = mAccountOrCodeEdit.getText().toString().trim();
                String password = mPasswordEdit.getText().toString().trim();
                String confirm = mConfirmEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isMobileNumber(phone)){
                    Toast.makeText(this, "手机号格式错误，请检查", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(code)){
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(password)){
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(confirm)){
                    Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(!password.equals(confirm)){
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    // Phone mode passes the code as the third argument; email mode passes null,
                    // which registerRequest never reads because it branches on mMode.
                    registerRequest(phone,password,code);
                }
            }else{
                // 邮箱模式输入校验
                String email = mAccountOrCodeEdit.getText().toString().trim();
                String password = mPasswordEdit.getText().toString().trim();
                String confirm = mConfirmEdit.getText().toString().trim();
                if(TextUtils.isEmpty(email)){
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isEmail(email)){
                    Toast.makeText(this, "邮箱格式错误，请检查", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(password)){
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(confirm)){
                    Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(!password.equals(confirm)){
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    registerRequest(email,password,null);
                }
            }
        }
    }

    /**
     * 虚拟键盘完成事件监听
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits; returning false lets the keyboard's default handling carry
        // on after the submit attempt.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            register();
        }
        return false;
    }

    /**
     * 60秒验证码计时器
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            mPhoneBtn.setText(millisUntilFinished / 1000 + "秒后可重新获取");
        }

        public void onFinish() {
            mPhoneEdit.setEnabled(true);
            mPhoneBtn.setEnabled(true);
            mPhoneBtn.setText("获取验证码");
            mPhoneBtn.setTextColor(getResources().getColor(R.color.green_color));
            mSwitchModeBtn.setEnabled(true);
            mSwitchModeBtn.setTextColor(getResources().getColor(R.color.green_color));
        }
    };

    /**
     * 发送短信请求
     * @param phone 手机号
     */
    private void smsRequest(final String phone) {
        // Posts {"mobile": phone} as a raw JSON body to user/limitSms through the getBody
        // override, because StringRequest builds no JSON body of its own.
        StringRequest req =new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "user/limitSms", null),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG , "onResponse = " + response);
                mDialog.dismiss();
                // The body is compared with a quoted JSON string literal, so only the exact text
                // "success" with its quotes counts; any other reply is only logged.
                if(response.equals("\"success\"")){
                    Log.v(TAG , "验证码获取成功！");
                }
            }
        },this){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG , "header = " + headers.keySet().toString());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                JSONObject jsonObj = new JSONObject(params);
                Log.v(TAG , "body = " + jsonObj.toString());
                return jsonObj.toString().getBytes();
            }
        };
        // addRequest reports whether the request was queued; if it wasn't, the countdown is
        // cancelled and onFinish run by hand so the locked controls come back at once.
        if(HttpUtil.addRequest(this, req)){
            mDialog.show();
        }else{
            mTimer.cancel();
            mTimer.onFinish();
        }
    }

    /**
     * 发送账户注册请求
     * @param account 手机或邮箱
     * @param password 密码
     * @param code 验证码
     */
    private void registerRequest(final String account,String password, String code) {
        // Phone mode sends tel, password and verify_code; mail mode sends only email and password.
        final Map<String, String> params = new HashMap<String, String>();
        if (mMode == REGISTER_MODE_PHONE) {
            params.put("tel", account);
            params.put("password", password);
            params.put("verify_code", code);
        } else {
            params.put("email", account);
            params.put("password", password);
        }
        JSONObject jsonObj = new JSONObject(params);

        // JsonObjectRequest sends jsonObj as its body, so unlike the StringRequests no getBody
        // override is needed.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, HttpUtil.getUrl(this, "user", null), jsonObj,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = GsonHandler.getInstance().parseJson2Obj(response.toString(), User.class);
                    // Account and token are stored before the two follow-up requests because both
                    // read token from preferences in getHeaders. The dialog stays up here; the
                    // user/info response dismisses it.
                    if (user != null) {
                        // 保存用户账户信息
                        SpHandler.getInstance(RegisterActivity.this).putString("account", account);
                        SpHandler.getInstance(RegisterActivity.this).putString("token", user.token);
                        // 获取用户信息
                        userInfoRequest();
                        // 绑定推送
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };
        if (HttpUtil.addRequest(this, req)) {
            mDialog.show();
        }
    }

    /**
     * GET user/info authorized by the saved token; the dialog is dismissed before parsing, so a
     * parse failure leaves the user on this screen with the dialog closed.
     */
    private void userInfoRequest() {
        StringRequest req =new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "user/info", null),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG , "onResponse = " + response);
                // 注册完成隐藏进度条，显示主界面
                mDialog.dismiss();
                try {
                    JSONObject jsonObject =new JSONObject(response);
                    // The profile sits under the info key of the response; getString throws if
                    // that key is absent, and the catch below swallows it.
                    Info info = GsonHandler.getInstance().parseJson2Obj(jsonObject.getString("info"), Info.class);
                    // 保存用户信息到sp
                    if(info != null){
                        SpHandler.getInstance(RegisterActivity.this).putLong("user_id", info.id);
                        SpHandler.getInstance(RegisterActivity.this).putString("user_uid", info.uid);
                        SpHandler.getInstance(RegisterActivity.this).putInteger("user_role", info.role);
                        // 保存用户信息到数据库
                        DbUserInfoDao userInfoDao = SchoolApplication.getDaoSession().getDbUserInfoDao();
                        DbUserInfo dbUserInfo= DataFormatUtil.Info2DbUserInfo(info);
                        // 已有记录则更新，否则插入
                        DbUserInfo oldInfo = DataBaseUtil.getUserInfoByUid(info.uid);
                        if(oldInfo != null){
                            dbUserInfo.setId(oldInfo.getId());
                            userInfoDao.update(dbUserInfo);
                        }else{
                            userInfoDao.insert(dbUserInfo);
                        }
                        // 跳转主界面
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },this){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(RegisterActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                return headers;
            }
        };
        HttpUtil.addRequest(this, req);
    }

    /**
     * Sends the stored device_token with device_type 1 to the device endpoint; it runs alongside
     * userInfoRequest and its outcome does not hold up navigation.
     */
    private void pushBindRequest() {
        StringRequest req =new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "device", null),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG , "onResponse = " + response);
                if(response.equals("\"success\"")){
                    // The push flag is set only on the quoted success reply; any other reply
                    // leaves it untouched.
                    SpHandler.getInstance(RegisterActivity.this).putBoolean("push_unicast",true);
                }
            }
        },this){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(RegisterActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_token", SpHandler.getInstance(RegisterActivity.this).getString("device_token"));
                params.put("device_type", "1");
                JSONObject jsonObj = new JSONObject(params);
                Log.v(TAG , "body = " + jsonObj.toString());
                return jsonObj.toString().getBytes();
            }
        };
        HttpUtil.addRequest(this, req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mDialog.dismiss();
        // 手动结束验证码倒计时，恢复按钮
        mTimer.cancel();
        mTimer.onFinish();
    }

    @Override
    public void handleErrorResponse(ErrResponse errResponse) {
        // Known server messages are matched by substring. A missing device token from
        // pushBindRequest is silenced, and two different duplicate-phone messages share one toast.
        // A null message or anything unmatched goes to the base handler.
        if(errResponse.message != null && errResponse.message.contains("device_token is empty")){
            // 推送绑定缺少设备令牌时不提示
        }else{
            if(errResponse.message != null && errResponse.message.contains("Email already registered")){
                Toast.makeText(this, "邮箱已经被注册，请使用其他邮箱", Toast.LENGTH_SHORT).show();
            }else if (errResponse.message != null && errResponse.message.contains("Mobile number was existed")) {
                Toast.makeText(this, "手机号已经被注册，请使用其他手机号", Toast.LENGTH_SHORT).show();
            }else if (errResponse.message != null && errResponse.message.contains("SMS verify code was incorrect")) {
                Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            }else if (errResponse.message != null && errResponse.message.contains("Mobile number already registered")) {
                Toast.makeText(this, "手机号已经被注册，请使用其他手机号", Toast.LENGTH_SHORT).show();
            } else {
                super.handleErrorResponse(errResponse);
            }
        }
    }

}
