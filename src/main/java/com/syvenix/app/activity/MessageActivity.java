/*
 * Shows a fixed "no messages" text on the message screen. onCreate finds the shared empty view and
 * passes showEmptyView a non-empty string, so the progress bar is hidden and the text is shown.
 */
package com.syvenix.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;

public class MessageActivity extends BaseActivity {
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mEmptyView = findViewById(R.id.empty_view);
        showEmptyView("无消息");
    }

    /**
     * A non-empty error hides the spinner and shows it as text. Null or empty also shows the text
     * but adds a click listener, and here that click only swaps the text back to the spinner.
     */
    private void showEmptyView(String error){
        if(!TextUtils.isEmpty(error)){
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView)mEmptyView.findViewById(R.id.empty_view_text)).setText(error);
        }else{
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                }
            });
        }
    }
}
