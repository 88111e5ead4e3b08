package com.syvenix.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.view.ToolBarView;

/**
 * Shows a long text under a title, both handed in as extras "title" and "text".
 */
public class TextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below exist only once this layout is set. A missing "text" extra leaves the
        // body empty.
        setContentView(R.layout.activity_text);
        ((ToolBarView) findViewById(R.id.tool_bar_view)).getTitle().setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_text_preview_view)).setText(getIntent().getStringExtra("text"));
    }
}
