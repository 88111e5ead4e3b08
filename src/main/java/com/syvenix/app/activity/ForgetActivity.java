/*
 * Lets a user recover a password either by phone, where an SMS code is requested and then sent
 * with the number, or by email, where one address is sent. mMode decides which inputs are shown
 * and which request forget() sends, and switchMode flips it and clears both fields. Requesting a
 * code locks the number field and both buttons for sixty seconds through mTimer. A network error,
 * or a code request that cannot be queued, unlocks them early by cancelling the timer and calling
 * onFinish directly. A verified phone code passes the parsed Change to PasswordActivity, a
 * successful email request shows a toast and closes the screen, and server error messages are
 * matched by substring in handleErrorResponse and shown as toasts.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.network.user.Change;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Values of mMode. Phone mode is the start state, and switchMode toggles between only these
     * two values.
     */
    private static final int FORGET_MODE_PHONE = 0;
    private static final int FORGET_MODE_MAIL = 1;

    private int mMode = FORGET_MODE_PHONE;

    private TextView mPhoneBtn;
    private TextView mSwitchModeBtn;
    private EditText mPhoneEdit;
    /**
     * Shared field: it holds the SMS code in phone mode and the email address in mail mode, so
     * switchMode rewrites its label, hint and input type.
     */
    private EditText mAccountOrCodeEdit;
    /**
     * One progress dialog reused by all three requests. It is shown only when a request was
     * queued, and it is dismissed by the response listeners or by onErrorResponse.
     */
    private ProgressDialog mDialog;

    /**
     * Sixty-second lockout after a code request, ticking once a second. onFinish is also called
     * directly to unlock early, so it must restore every control that verifyCode disabled,
     * including the colours.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so with 42,700 ms left the label
            // shows 42.
            mPhoneBtn.setText(millisUntilFinished / 1000 + "秒后可重新获取");
        }

        @Override
        public void onFinish() {
            mPhoneEdit.setEnabled(true);
            mPhoneBtn.setEnabled(true);
            mPhoneBtn.setText("获取验证码");
            mPhoneBtn.setTextColor(getResources().getColor(R.color.green_color));
            mSwitchModeBtn.setEnabled(true);
            mSwitchModeBtn.setTextColor(getResources().getColor(R.color.green_color));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        mPhoneBtn = (TextView) findViewById(R.id.tv_forget_phone_code);
        mSwitchModeBtn = (TextView) findViewById(R.id.tv_forget_switch_mode);
        mPhoneEdit = (EditText) findViewById(R.id.et_forget_phone);
        mAccountOrCodeEdit = (EditText) findViewById(R.id.et_forget_account_or_code);
        mAccountOrCodeEdit.setOnEditorActionListener(this);

        findViewById(R.id.tv_forget_phone_code).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_forget_switch_mode).setOnClickListener(this);

        mDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further tick and finish callbacks, so none of them touch the views
        // after the activity is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_phone_code:
                verifyCode();
                break;

            case R.id.tv_forget:
                forget();
                break;

            case R.id.tv_forget_switch_mode:
                switchMode();
                break;

            default:
                break;
        }
    }

    /**
     * The timer starts before the request is queued, so the controls stay locked even if the
     * network answer is slow. A failed request unlocks them again through onErrorResponse, and
     * one that cannot be queued unlocks them at once.
     */
    private void verifyCode() {
        String phone = mPhoneEdit.getText().toString().trim();
        // The number must pass the mobile check before anything is locked. Otherwise only a toast
        // appears and the timer never starts.
        if (StringUtil.isMobileNumber(phone)) {
            mPhoneEdit.setEnabled(false);
            mPhoneBtn.setEnabled(false);
            mPhoneBtn.setTextColor(getResources().getColor(R.color.text_secondary_color));
            mSwitchModeBtn.setEnabled(false);
            mSwitchModeBtn.setTextColor(getResources().getColor(R.color.text_secondary_color));
            mTimer.start();
            smsRequest(phone);
        } else {
            Toast.makeText(this, "手机号格式错误，请检查", Toast.LENGTH_SHORT).show();
        }
    }

    private void switchMode() {
        // Each call toggles the mode and rewrites the shared field to match, so two calls return
        // the screen to phone mode with empty inputs.
        if (mMode == FORGET_MODE_PHONE) {
            mMode = FORGET_MODE_MAIL;
            // Mail mode hides the phone row, which leaves the shared field as the only input.
            findViewById(R.id.ll_forget_phone).setVisibility(View.GONE);
            mSwitchModeBtn.setText("手机找回");
            // Both fields are cleared so that a typed code is never read as an email address, and
            // an address is never read as a code.
            mPhoneEdit.setText("");
            mAccountOrCodeEdit.setText("");
            ((TextView) findViewById(
                    R.id.tv_forget_account_or_code)).setText("邮箱");
            mAccountOrCodeEdit.setHint("输入邮箱地址");
            // Switches the keyboard to email entry, while phone mode below sets a numeric keyboard
            // for the code.
            mAccountOrCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            mMode = FORGET_MODE_PHONE;
            findViewById(R.id.ll_forget_phone).setVisibility(View.VISIBLE);
            mSwitchModeBtn.setText("邮箱找回");
            mPhoneEdit.setText("");
            mAccountOrCodeEdit.setText("");
            ((TextView) findViewById(
                    R.id.tv_forget_account_or_code)).setText("验证码");
            mAccountOrCodeEdit.setHint("输入验证码");
            mAccountOrCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void forget() {
        MobclickAgent.onEvent(this, "forget_click");

        ComUtil.hideSoftKeyboard(this, mAccountOrCodeEdit);

        // Checks run in order and stop at the first failure, so only one toast shows. For example,
        // an empty number reports the account error even when the code is also empty.
        if (mMode == FORGET_MODE_PHONE) {
            String phone = mPhoneEdit.getText().toString().trim();
            String verifyCode = mAccountOrCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.isMobileNumber(phone)) {
                Toast.makeText(this, "手机号格式错误，请检查", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                forgetPhoneRequest(phone, verifyCode);
            }
        } else {
            // In mail mode the address is read from the shared field, and mPhoneEdit is ignored.
            String account = mAccountOrCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.isEmail(account)) {
                Toast.makeText(this, "邮箱格式错误，请检查", Toast.LENGTH_SHORT).show();
            } else {
                forgetEmailRequest(account);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action on the code or email keyboard submits just like the button. Returning
        // false lets the IME still run its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            forget();
        }
        return false;
    }

    private void smsRequest(final String phone) {
        StringRequest request = new StringRequest(Request.Method.POST,
                HttpUtil.getUrl(this, "user/sms", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        // The server answers with a JSON string literal, so the expected text
                        // includes its double quotes. Any other body is only logged, and the
                        // countdown keeps running.
                        if (response.equals("\"success\"")) {
                            Log.v(TAG, "验证码获取成功！");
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

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                JSONObject jsonObject = new JSONObject(params);

                Log.v(TAG, "body = " + jsonObject.toString());
                // getBytes() with no argument encodes in the platform default charset.
                return jsonObject.toString().getBytes();
            }
        };

        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        } else {
            // Queueing failed, so the countdown is cancelled and onFinish runs at once, letting
            // the user retry straight away.
            mTimer.cancel();
            mTimer.onFinish();
        }
    }

    private void forgetPhoneRequest(final String phone, final String verifyCode) {
        StringRequest request = new StringRequest(Request.Method.POST,
                HttpUtil.getUrl(this, "user/forgot", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        try {
                            // A parsed Change means the code was accepted. It is passed to
                            // PasswordActivity as a Serializable under the key "change", and this
                            // screen closes. A null result or an exception leaves the user here,
                            // with the dialog already dismissed.
                            Change change = GsonHandler.getInstance().parseJson2Obj(
                                    response, Change.class);
                            if (change != null) {
                                Intent intent = new Intent(ForgetActivity.this,
                                        PasswordActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("change", change);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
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

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Phone recovery posts type "2" with tel and code, while forgetEmailRequest posts
                // only email to the same user/forgot URL.
                params.put("type", "2");
                params.put("tel", phone);
                params.put("code", verifyCode);
                JSONObject jsonObject = new JSONObject(params);

                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };

        // If queueing fails, nothing is shown and no timer is involved on this path.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    private void forgetEmailRequest(final String account) {
        StringRequest request = new StringRequest(Request.Method.POST,
                HttpUtil.getUrl(this, "user/forgot", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();

                        // Only the quoted success literal brings the long toast and closes the
                        // screen. Any other body just dismisses the dialog.
                        if (response.equals("\"success\"")) {
                            Toast.makeText(ForgetActivity.this,
                                    "邮件发送成功，请登录你的邮箱，找回密码",
                                    Toast.LENGTH_LONG).show();
                            finish();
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

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", account);
                JSONObject jsonObject = new JSONObject(params);

                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };

        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs for an error from any of the three requests, so even a failed forgot call resets
        // the code-request controls and the timer.
        super.onErrorResponse(error);
        mDialog.dismiss();
        mTimer.cancel();
        mTimer.onFinish();
    }

    @Override
    public void handleErrorResponse(ErrResponse response) {
        // Messages are matched by substring, and each check guards against a null message.
        // Anything unmatched, including a null message, falls through to the base handling.
        if (response.message != null && response.message.contains("Email was not existed")) {
            Toast.makeText(this, "邮箱不存在", Toast.LENGTH_SHORT).show();
        } else if (response.message != null && response.message
                .contains("Mobile number was not existed")) {
            Toast.makeText(this, "手机号不存在", Toast.LENGTH_SHORT).show();
        } else if (response.message != null && response.message
                .contains("SMS verify code was incorrect")) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        } else if (response.message != null && response.message
                .contains("Three times was limited one day")) {
            Toast.makeText(this, "今日获取短信验证码次数已达上限，请明日再试", Toast.LENGTH_SHORT).show();
        } else {
            super.handleErrorResponse(response);
        }
    }
}
