/*
 * Collects a consultant application (phone and SMS code unless the stored user already has a
 * phone, real name, ID number, province and city), checks it on the device and posts it to the
 * "join" endpoint. The province comes from a locally stored state list; choosing one fetches that
 * state's cities from "location/{state}/city" and opens a second list, and the address is
 * committed only once a city is picked. The code button starts a 60-second countdown that error
 * paths cut short to unlock it. All three requests share one progress dialog, shown when a request
 * is queued and dismissed in its response listener or in onErrorResponse. Server errors with
 * status 400 and codes 1 to 3 become toasts; other statuses go to the base class.
 */
package com.syvenix.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.dialog.PublicListDialog;
import com.syvenix.app.model.search.FilterKey;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.network.location.City;
import com.syvenix.app.network.user.Join;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填写申请信息界面
 */

public class ConsultantJoinActivity extends BaseActivity implements View.OnClickListener, PublicListDialog.OnItemSelectedListener {
    /**
     * The "get code" button; its text doubles as the countdown display while it is locked.
     */
    private TextView mPhoneBtn;
    private EditText mPhoneEdit;
    /**
     * For users without a stored phone this holds the SMS code; for phone users onCreate fills it
     * with the stored number and disables it.
     */
    private EditText mPhoneOrCodeEdit;
    private EditText mRealNameEdit;
    private EditText mIdentityEdit;
    private ProgressDialog mDialog;
    /**
     * Province picked in the first dialog, held while its cities load; it is copied into
     * mSelectProvince only when a city is chosen, so an abandoned city list leaves the earlier
     * address intact.
     */
    private FilterKey mTempProvince;
    private FilterKey mSelectProvince;
    private FilterKey mSelectCity;
    /**
     * Set in onCreate when the stored user has a phone number; it skips the phone and code checks
     * in onClick and leaves tel and code out of the join body.
     */
    private boolean mIsCellPhoneUser;

    private DbUserInfo mUserInfo;
    /**
     * 60000 ms in 1000 ms ticks; the shown seconds use integer division, so 59500 ms left displays
     * 59.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mPhoneBtn.setText(millisUntilFinished / 1000 + "秒后可重新获取");
        }

        @Override
        public void onFinish() {
            mPhoneEdit.setEnabled(true);
            mPhoneBtn.setEnabled(true);
            mPhoneBtn.setText("获取验证码");
            mPhoneBtn.setTextColor(getResources().getColor(R.color.green_color));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_join);
        mPhoneBtn = (TextView) findViewById(R.id.tv_consultant_code);
        mPhoneEdit = (EditText) findViewById(R.id.et_consultant_phone);
        mPhoneOrCodeEdit = (EditText) findViewById(R.id.et_consultant_phone_or_code);
        mRealNameEdit = (EditText) findViewById(R.id.et_consultant_real_name);
        mIdentityEdit = (EditText) findViewById(R.id.et_consultant_identity);

        findViewById(R.id.tv_consultant_code).setOnClickListener(this);
        findViewById(R.id.ll_consultant_address).setOnClickListener(this);
        findViewById(R.id.tv_join_confirm).setOnClickListener(this);

        mDialog = new ProgressDialog(this);
        mTempProvince = new FilterKey();
        mSelectProvince = new FilterKey();
        mSelectCity = new FilterKey();

        // The user record may be missing (null), in which case the phone and code fields stay
        // visible and the user is treated as having no phone.
        String uid = SpHandler.getInstance(this).getString("user_uid");
        mUserInfo = DataBaseUtil.getUserInfoByUid(uid);
        // For a phone user the separate phone row is hidden and the second field is relabelled to
        // show the stored number read-only.
        if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getUser_tel())) {
            mIsCellPhoneUser = true;
            findViewById(R.id.ll_consultant_phone).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_consultant_account_or_code)).setText("手机号码");
            mPhoneOrCodeEdit.setText(mUserInfo.getUser_tel());
            mPhoneOrCodeEdit.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to views after the activity is gone.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_consultant_code:
                verifyCode();
                break;
            case R.id.ll_consultant_address:
                // The country id is fixed at 5. The filter list's leading "不限" (no key) is left
                // out: a province needs a key for its cities. If no state is stored, showListDialog
                // does nothing, so the tap has no visible effect.
                List<FilterKey> states = DataBaseUtil.getStateListByCountryId(5);
                showListDialog(v.getId(), states.subList(1, states.size()));
                break;
            case R.id.tv_join_confirm:
                // 检查数据信息
                Join join = new Join();
                // Checks run in order and the first failure shows a toast and returns, so no
                // request is sent until every field passes.
                if (!mIsCellPhoneUser) {
                    String cellPhone = mPhoneEdit.getText().toString().trim();
                    String code = mPhoneOrCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(cellPhone)) {
                        Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!StringUtil.isMobileNumber(cellPhone)) {
                        Toast.makeText(this, "手机号格式错误，请检查", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    join.tel = cellPhone;
                    join.code = code;
                }
                String name = mRealNameEdit.getText().toString().trim();
                String personId = mIdentityEdit.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(personId)) {
                    Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.isIdentityCard(personId)) {
                    Toast.makeText(this, "身份证号格式错误，请检查", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Province and city are checked by name; onItemSelected sets both together, so
                // they are either both filled or both still empty.
                if (TextUtils.isEmpty(mSelectProvince.name_zh) || TextUtils.isEmpty(mSelectCity.name_zh)) {
                    Toast.makeText(this, "所在省和城市不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                join.name = name;
                join.person_id = personId;
                // The keys are Integers; getBody turns them into strings with toString().
                join.province = mSelectProvince.key;
                join.city = mSelectCity.key;

                joinRequest(join);
                break;
        }
    }

    @Override
    public void onItemSelected(int tag, int position, String title, Integer key) {
        // One listener serves both lists, told apart by tag: the address row id marks the province
        // list, and tag 0 (set in cityRequest) marks the city list.
        if (tag == R.id.ll_consultant_address) {
            mTempProvince.key = key;
            mTempProvince.name_zh = title;
            cityRequest(key);
        } else {
            // Committing the province here, alongside the city, keeps the pair consistent: a
            // province whose cities never loaded is not saved.
            mSelectProvince.key = mTempProvince.key;
            mSelectProvince.name_zh = mTempProvince.name_zh;
            mSelectCity.key = key;
            mSelectCity.name_zh = title;
            ((TextView) findViewById(R.id.tv_consultant_address)).setText(mSelectProvince.name_zh + " " + mSelectCity.name_zh);
        }
    }

    private void showListDialog(int tag, List<FilterKey> items) {
        // A null or empty list shows nothing, so the tap that asked for it has no visible result.
        if (null != items && items.size() > 0) {
            PublicListDialog dialog = new PublicListDialog(this);
            dialog.setTag(tag);
            dialog.setItems(items);
            dialog.setOnItemSelectedListener(this);
            dialog.show();
        }
    }

    private void verifyCode() {
        String cellPhone = mPhoneEdit.getText().toString().trim();
        // An invalid number only shows a toast; the field and button stay enabled and no request
        // is made.
        if (StringUtil.isMobileNumber(cellPhone)) {
            mPhoneEdit.setEnabled(false);
            mPhoneBtn.setEnabled(false);
            mPhoneBtn.setTextColor(getResources().getColor(R.color.text_secondary_color));

            // The countdown starts before the SMS request is queued, so the button is locked even
            // if the send later fails; onErrorResponse unlocks it in that case, and smsRequest
            // when the request cannot be queued.
            mTimer.start();
            smsRequest(cellPhone);
        } else {
            Toast.makeText(this, "手机号格式错误，请检查", Toast.LENGTH_SHORT).show();
        }
    }

    // 接口
    private void smsRequest(final String cellPhone) {
        // Sends a POST to "user/sms" with a JSON body {"mobile": number}; unlike the join request
        // it carries no access token header.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                HttpUtil.getUrl(this, "user/sms", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();
                        // The server answers with a JSON string literal, so success is compared
                        // including its quotes; success is only logged, and any other body is
                        // ignored.
                        if (response.equals("\"success\"")) {
                            Log.v(TAG, "验证码获取成功！");
                        }
                    }
                },
                this
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", cellPhone);
                JSONObject jsonObject = new JSONObject(map);
                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };

        // The progress dialog is shown only if the request was queued. Each response and error
        // path dismisses it; a request that cannot be queued unlocks the code button at once.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        } else {
            mTimer.cancel();
            mTimer.onFinish();
        }
    }

    /**
     * Takes the key of the province just chosen and loads its cities.
     */
    private void cityRequest(final int state) {
        // 请求地址 location/{state}/city，返回一串 JSONArray 字符串
        StringRequest request = new StringRequest(
                Request.Method.GET,
                HttpUtil.getUrl(this, "location/" + state + "/city", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            List<City> items = GsonHandler.getInstance().parseJson2List(jsonArray, City.class);
                            if (items != null && items.size() > 0) {
                                List<FilterKey> result = new ArrayList<>();
                                for (City city : items) {
                                    // Each City becomes a FilterKey of its id and Chinese and
                                    // English names; the list is shown with tag 0 so
                                    // onItemSelected treats the pick as a city.
                                    FilterKey key = new FilterKey(city.id, city.name.zh_CN, city.name.en_US);
                                    result.add(key);
                                }
                                showListDialog(0, result);
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON array is printed and dropped; the progress
                            // dialog is already dismissed, so the user just sees no city list.
                            e.printStackTrace();
                        }
                    }
                },
                this
        );
        // If the request cannot be queued nothing is shown, and the chosen province stays only in
        // mTempProvince.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    /**
     * Posts the validated form; the Join object is read again inside getBody when Volley builds
     * the request.
     */
    private void joinRequest(final Join join) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                HttpUtil.getUrl(this, "join", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();
                        // Only the "success" reply opens a notice that cannot be closed by back or
                        // outside taps; its OK button closes the dialog and finishes the activity.
                        // Other bodies only dismiss the progress dialog.
                        if (response.equals("\"success\"")) {
                            final PublicAlertDialog dialog = new PublicAlertDialog(ConsultantJoinActivity.this);
                            dialog.setTitleText("温馨提示");
                            dialog.setContentText("恭喜你申请咨询师成功，我们会在72小时内联系您，请保持您的注册手机号畅通。");
                            dialog.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setBackPressed(false);
                            dialog.show();
                        }
                    }
                },
                this
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The token saved in shared preferences identifies the applicant, so a phone
                // user's stored number need not be sent.
                header.put("x-access-token", SpHandler.getInstance(ConsultantJoinActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet());
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Mirrors the check in onClick: tel and code are sent only when they were
                // collected and validated.
                if (!mIsCellPhoneUser) {
                    map.put("tel", join.tel);
                    map.put("code", join.code);
                }
                map.put("name", join.name);
                map.put("person_id", join.person_id);
                map.put("province", join.province.toString());
                map.put("city", join.city.toString());
                JSONObject jsonObject = new JSONObject(map);
                // Only the keys are logged, keeping the name and ID number out of the log.
                Log.v(TAG, "body = " + map.keySet());
                return jsonObject.toString().getBytes();
            }
        };
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mDialog.dismiss();
        mTimer.cancel();
        mTimer.onFinish();
    }

    @Override
    public void handleErrorResponse(ErrResponse errResponse) {
        // Status 400 with codes 1, 2 or 3 gives a long toast; any other code under 400 shows
        // nothing, and every other status is left to the base class.
        if (errResponse.status == 400) {
            switch (errResponse.code) {
                case 1:
                    // 用户已申请，该用户的咨询师申请件还在审核中。
                    Toast.makeText(this, "你的申请正在处理中，无须重复提交。", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // 该用户已经是咨询师
                    Toast.makeText(this, "你的申请已经通过，请退出当前账号，重新登录。", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // 申请未通过
                    Toast.makeText(this, "你的申请已被拒绝。", Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            super.handleErrorResponse(errResponse);
        }
    }

}
