/*
 * Shows the about screen: after the base setup it inflates the about layout and fills its version
 * label with "V" followed by the string ComUtil.getVersion returns.
 */
package com.syvenix.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.utils.ComUtil;

/**
 * The app's logo and installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_about_version)).setText("V" + ComUtil.getVersion(this));
    }
}
