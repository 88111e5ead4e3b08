/*
 * Shows a web page in a WebView with JavaScript on and UTF-8 as the default text encoding, taking
 * the page address and the toolbar title from the intent.
 */
package com.syvenix.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.view.ToolBarView;

/**
 * Shows the page at extra "url" under the title in extra "title"; links open in place.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses pick the layout through getLayoutId; it must still hold tool_bar_view and
        // web_view, which are looked up below.
        setContentView(getLayoutId());
        ((ToolBarView) findViewById(R.id.tool_bar_view)).getTitle().setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    protected int getLayoutId() {
        return R.layout.activity_web;
    }
}
