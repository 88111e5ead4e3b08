/*
 * Lets the user either reset a password with the identifiers carried in a serialized Change from
 * the launching intent, or change the current password by entering the old one. onCreate picks the
 * mode and wires the toolbar button and the confirm field's Done action to submit. submit checks
 * the fields locally, then calls resetRequest or modifyRequest. Each sends a JSON POST through
 * HttpUtil and shows mDialog while it runs. The screen closes when the response body is exactly
 * the JSON string "success"; errors come back through onErrorResponse and handleErrorResponse.
 */
package com.syvenix.app.activity;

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
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.network.user.Change;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private ProgressDialog mDialog;

    /**
     * mMode starts at its default 0, so modify mode is used unless onCreate finds a Change in the
     * extras.
     */
    private static final int PASSWORD_MODE_MODIFY = 0;
    private static final int PASSWORD_MODE_RESET = 1;
    private int mMode;

    /**
     * Holds the uid and key that resetRequest sends; null in modify mode.
     */
    private Change mChange;

    /**
     * mOldPasswordEt is assigned only in modify mode and stays null in reset mode, so only the
     * modify branch of submit reads it.
     */
    private EditText mOldPasswordEt;
    private EditText mNewPasswordEt;
    private EditText mConfirmPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // With no extras at all, mMode keeps its default and the screen runs in modify mode;
        // extras without a "change" entry also give modify mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mChange = (Change) extras.getSerializable("change");
            if (mChange != null) {
                mMode = PASSWORD_MODE_RESET;
            } else {
                mMode = PASSWORD_MODE_MODIFY;
            }
        }

        if (mMode == PASSWORD_MODE_RESET) {
            ((ToolBarView) findViewById(R.id.tool_bar_view)).getOperator1().setOnClickListener(this);
            // The old password row is hidden because a reset is authorized by uid and key in the
            // body, not by the old password.
            findViewById(R.id.ll_old_password).setVisibility(View.GONE);
            mNewPasswordEt = (EditText) findViewById(R.id.et_new_password);
            mConfirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
            // Pressing Done on the last field submits, just like the toolbar button.
            mConfirmPasswordEt.setOnEditorActionListener(this);
        } else {
            ((ToolBarView) findViewById(R.id.tool_bar_view)).getOperator1().setOnClickListener(this);
            mOldPasswordEt = (EditText) findViewById(R.id.et_old_password);
            mNewPasswordEt = (EditText) findViewById(R.id.et_new_password);
            mConfirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
            mConfirmPasswordEt.setOnEditorActionListener(this);
        }

        // The dialog is shown only after a request has been queued.
        mDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the toolbar's operator1 view is routed to submit; other ids are ignored.
            case R.id.iv_operator1:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                submit();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the framework's default handling for the
        // action still runs.
        return false;
    }

    private void submit() {
        // The keyboard is hidden before validation, so it closes whether or not the checks pass.
        ComUtil.hideSoftKeyboard(this, mConfirmPasswordEt);
        if (mMode == PASSWORD_MODE_RESET) {
            // Values are trimmed, so whitespace-only input counts as empty, and " abc " matches
            // "abc".
            String newPassword = mNewPasswordEt.getText().toString().trim();
            String confirmPassword = mConfirmPasswordEt.getText().toString().trim();
            // Checks run in order and only the first failure is toasted; for example, an empty new
            // password hides a mismatch with the confirmation.
            if (TextUtils.isEmpty(newPassword)) {
                Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(confirmPassword)) {
                Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                resetRequest(newPassword);
            }
        } else {
            // In modify mode the old password is checked before the new and confirm fields.
            String oldPassword = mOldPasswordEt.getText().toString().trim();
            String newPassword = mNewPasswordEt.getText().toString().trim();
            String confirmPassword = mConfirmPasswordEt.getText().toString().trim();
            if (TextUtils.isEmpty(oldPassword)) {
                Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newPassword)) {
                Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(confirmPassword)) {
                Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                modifyRequest(oldPassword, newPassword);
            }
        }
    }

    private void resetRequest(final String password) {
        // The reset posts to user/change without an access token; the uid and key in the body
        // identify the account.
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "user/change", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                // The raw body is compared with the JSON-quoted string, quotes included; any other
                // successful body dismisses the dialog but leaves the screen open with no message.
                if (response.equals("\"success\"")) {
                    PasswordActivity.this.finish();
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
                Map<String, String> map = new HashMap<>();
                // mChange is non-null here because reset mode is chosen only when the extra was
                // present.
                map.put("uid", mChange.uid);
                map.put("key", mChange.key);
                map.put("password", password);
                JSONObject jsonObject = new JSONObject(map);
                // Only field names are logged; the values are secret
                Log.v(TAG, "body keys = " + map.keySet());
                // The JSON text is encoded with the platform default charset.
                return jsonObject.toString().getBytes();
            }
        };
        // If addRequest reports failure, no dialog is shown and nothing else happens.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    private void modifyRequest(final String oldPassword, final String newPassword) {
        // Changing the password posts to user/password and is authorized by the stored access
        // token.
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "user/password", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                if (response.equals("\"success\"")) {
                    Toast.makeText(PasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    PasswordActivity.this.finish();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from SpHandler each time the headers are built, so the current
                // saved value is used.
                headers.put("x-access-token", SpHandler.getInstance(PasswordActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                // Only header names are logged; the token is secret
                Log.v(TAG, "header keys = " + headers.keySet());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The server expects the old password under org_password and the new one under
                // new_password.
                map.put("org_password", oldPassword);
                map.put("new_password", newPassword);
                JSONObject jsonObject = new JSONObject(map);
                // Only field names are logged; the values are secret
                Log.v(TAG, "body keys = " + map.keySet());
                return jsonObject.toString().getBytes();
            }
        };
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first, then the dialog is dismissed so the spinner does
        // not stay up after a failed request.
        super.onErrorResponse(error);
        mDialog.dismiss();
    }

    @Override
    public void handleErrorResponse(ErrResponse response) {
        // Only a server message containing "Password incorrect" gets the specific wrong-password
        // toast; a null or other message falls through to the base handler.
        if (response.message != null && response.message.contains("Password incorrect")) {
            Toast.makeText(this, "原密码错误，请重试", Toast.LENGTH_SHORT).show();
        } else {
            super.handleErrorResponse(response);
        }
    }
}
