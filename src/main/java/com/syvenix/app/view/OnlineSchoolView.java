/*
 * Inflates the school item layout into itself once; setItem then binds one SchoolLite by setting a
 * click listener that opens the detail screen with the school's uid, loading the preview and logo
 * through Picasso, and filling the name and location texts. Calling setItem again rebinds the same
 * views.
 */
package com.syvenix.app.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvenix.app.R;
import com.syvenix.app.activity.SchoolDetailActivity;
import com.syvenix.app.network.school.SchoolLite;

/**
 * One online school on the home screen, bound as SchoolListAdapter binds a row, plus the school's
 * preview image. A tap opens the school's detail screen.
 */
public class OnlineSchoolView extends LinearLayout {

    public OnlineSchoolView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_school_online_item, this);
    }

    public void setItem(final SchoolLite school) {
        // The listener captures the school of this call, so rebinding replaces it with the new
        // school.
        findViewById(R.id.rl_school_online_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SchoolDetailActivity.class);
                intent.putExtra("school_uid", school.uid);
                getContext().startActivity(intent);
            }
        });
        // Picasso refuses an empty path; null shows the placeholder or nothing.
        Picasso.with(getContext()).load(TextUtils.isEmpty(school.preview_img) ? null : school.preview_img)
                .into((ImageView) findViewById(R.id.iv_school_list_banner));
        // Only the logo gets a placeholder, so a missing logo shows the default logo while a
        // missing preview leaves the banner empty.
        Picasso.with(getContext()).load(TextUtils.isEmpty(school.logo) ? null : school.logo)
                .placeholder(R.mipmap.default_logo).into((ImageView) findViewById(R.id.iv_school_logo));
        ((TextView) findViewById(R.id.tv_school_chinese_name)).setText(school.name.zh_CN);
        ((TextView) findViewById(R.id.tv_school_english_name)).setText(school.name.en_US);
        ((TextView) findViewById(R.id.tv_school_location)).setText(school.state != null ? school.state.name.zh_CN : "");
    }
}
