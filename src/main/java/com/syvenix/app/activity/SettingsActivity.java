/*
 * Builds the settings screen and sends each row's click to an analytics event plus an action. The
 * actions are changing the password, checking for updates, sending feedback by email, sharing a
 * download link, showing the about page, and signing out. For signed-out users, the password and
 * exit rows are hidden. The version row shows the newest version found in local storage, or the
 * installed version when none is stored. Signing out first queues a DELETE to device/delete
 * carrying the stored token, then logs out at once. A "success" reply later clears the
 * push_unicast flag.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.utils.SpHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		findViewById(R.id.ll_setting_password).setOnClickListener(this);
		findViewById(R.id.ll_setting_version).setOnClickListener(this);
		findViewById(R.id.ll_setting_feedback).setOnClickListener(this);
		findViewById(R.id.ll_setting_share).setOnClickListener(this);
		findViewById(R.id.ll_setting_about).setOnClickListener(this);
		findViewById(R.id.tv_setting_exit).setOnClickListener(this);

		// Password change and sign-out appear only when ComUtil.isLogin reports a signed-in user.
		if (!ComUtil.isLogin(this)) {
			findViewById(R.id.v_setting_password_section).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_password).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_exit).setVisibility(View.GONE);
		}

		// The version row is read once when the screen is created, and is not refreshed on resume.
		checkUpdate();
		ShareHandler.getInstance().configPlatforms(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_setting_password:
				MobclickAgent.onEvent(this, "setting_modify_password_click");
				startActivity(new Intent(this, PasswordActivity.class));
				break;
			case R.id.ll_setting_version:
				MobclickAgent.onEvent(this, "setting_update_click");
				// Resets the update agent's settings and uses the channel_name string as the slot
				// id, then requests an update check now.
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.setSlotId(getString(R.string.channel_name));
				UmengUpdateAgent.forceUpdate(this);
				break;
			case R.id.ll_setting_feedback:
				MobclickAgent.onEvent(this, "setting_feedback_click");
				ComUtil.openEmail(this, "feedback@app-site.example");
				break;
			case R.id.ll_setting_share:
				MobclickAgent.onEvent(this, "setting_share_click");
				String url = "http://app-site.example/app/download.html";
				String title = "留学宝盒";
				String text = "留学宝盒，盒子里装的都是宝贝，戳这里有惊喜！";
				ShareHandler.getInstance().shareUrlContent(this, title, text, url, null, null);
				break;
			case R.id.ll_setting_about:
				MobclickAgent.onEvent(this, "setting_about_click");
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case R.id.tv_setting_exit:
				MobclickAgent.onEvent(this, "setting_exit_click");
				// The unbind request is only queued here, and logout runs without waiting for it.
				// The token was already read when the request was built, so the header carries the
				// token held at the moment of the tap.
				pushUnbindRequest();
				ComUtil.logout(this);
				break;
		}
	}
	
	/* 读取本地键值，显示最新版本号，没有则显示当前版本号 */
	private void checkUpdate() {
		// TextUtils.isEmpty treats both null and "" as no stored version. In that case the
		// installed version is shown and the "new" badge is hidden.
		String version = SpHandler.getInstance(this).getString("version");

		if (!TextUtils.isEmpty(version)) {
			((TextView)findViewById(R.id.tv_setting_version)).setText("最新版本：" + version);
			findViewById(R.id.tv_setting_new).setVisibility(View.VISIBLE);
		} else {
			((TextView)findViewById(R.id.tv_setting_version)).setText("当前版本：" + ComUtil.getVersion(this));
			findViewById(R.id.tv_setting_new).setVisibility(View.GONE);
		}
	}

	/* 向服务器发送取消推送绑定请求 */
	private void pushUnbindRequest() {
		final String token = SpHandler.getInstance(this).getString("token");
		StringRequest request = new StringRequest(Request.Method.DELETE, HttpUtil.getUrl(this, "device/delete", null),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, "onResponse = " + response);
						// The body is compared exactly, quotes included, against the JSON string
						// "success". Any other body leaves push_unicast unchanged.
						if (response.equals("\"success\"")) {
							SpHandler.getInstance(SettingsActivity.this).putBoolean("push_unicast", false);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is only logged, so push_unicast keeps its stored value while logout
				// still goes ahead.
				Log.v(TAG, "pushUnbindRequest fail");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("x-access-token", token);
				headers.put("x-access-from", "app");
				headers.put("x-language", "zh");
				// 只记录键名，不把令牌写进日志
				Log.v(TAG, "header = " + headers.keySet().toString());
				return headers;
			}
		};
		HttpUtil.addRequest(this, request);
	}
}
