package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.SpHandler;

/**
 * Launcher: opens Main when the user is logged in or chose to skip login, else Login.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Either condition skips the login screen. "ignore" is read from the app's stored
        // preferences.
        boolean main = ComUtil.isLogin(this) || SpHandler.getInstance(this).getBoolean("ignore");
        startActivity(new Intent(this, main ? MainActivity.class : LoginActivity.class));
        // Finishing here means Back from the next screen leaves the app instead of returning to
        // the splash.
        finish();
    }
}
