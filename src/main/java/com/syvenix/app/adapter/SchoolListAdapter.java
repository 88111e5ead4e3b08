/*
 * Shows a list of SchoolLite entries as rows with logo, Chinese name, English name and location.
 * The flow matches ArticleListAdapter: setItems stores the list and redraws, and getView inflates
 * or reuses a row through a tagged holder. A tap opens the school detail screen for a result with
 * the school uid, and a long press passes the row position to the optional listener.
 */
package com.syvenix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.activity.SchoolDetailActivity;
import com.syvenix.app.network.school.SchoolLite;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter {
    /**
     * Request code for startActivityForResult, so the hosting activity sees the detail result
     * under this code in onActivityResult.
     */
    private final static int    REQUEST_CODE_FAVORITE   = 8888;
    private final static String TAG                     = "SchoolListAdapter";
    private Activity            mContext;
    /**
     * Null until setItems runs, and getCount then reports zero rows.
     */
    private List<SchoolLite>    mItems;
    private LayoutInflater      mInflater;
    private OnFavoriteLongClickListener mListener;

    public SchoolListAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnFavoriteLongClickListener(OnFavoriteLongClickListener listener) {
        mListener = listener;
    }

    public void setItems(List<SchoolLite> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * A null list gives zero, so a list view attached before any data arrives draws no rows
     * instead of failing.
     */
    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder  holder;
        // Read before the view is built or reused so the click listeners below capture this row's
        // school.
        final SchoolLite schoolLite = mItems.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_school_list_item, null);
            holder.schoolLogo = (ImageView) convertView.findViewById(R.id.iv_school_logo);
            holder.schoolChsName = (TextView) convertView.findViewById(R.id.tv_school_chinese_name);
            holder.schoolEngName = (TextView) convertView.findViewById(R.id.tv_school_english_name);
            holder.schoolLocation = (TextView) convertView.findViewById(R.id.tv_school_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because recycled rows must open the school they currently show.
        convertView.findViewById(R.id.rl_school_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent = new Intent(mContext, SchoolDetailActivity.class);
                // The detail activity receives the uid under the extra key "school_uid".
                intent.putExtra("school_uid", schoolLite.uid);
                mContext.startActivityForResult(intent, REQUEST_CODE_FAVORITE);
            }
        });

        convertView.findViewById(R.id.rl_school_list_item).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onFavoriteItemLongClick(position);
                }
                // Consumed when it opened the delete question, so letting go does not also open the row.
                return mListener != null;
            }
        });

        String schoolLogoVal = null;

        // An empty logo becomes null, which makes Picasso show only the default logo and not
        // reject the path.
        if (!TextUtils.isEmpty(schoolLite.logo)) {
            schoolLogoVal = schoolLite.logo;
        }

        Picasso.with(mContext).load(schoolLogoVal).placeholder(R.mipmap.default_logo).into(holder.schoolLogo);
        // name is read without a null check, so every entry must carry one with both language
        // fields.
        holder.schoolChsName.setText(schoolLite.name.zh_CN);
        holder.schoolEngName.setText(schoolLite.name.en_US);
        // A missing state shows empty text, which also clears the location a recycled row showed
        // before.
        holder.schoolLocation.setText(schoolLite.state != null ? schoolLite.state.name.zh_CN : "");

        return convertView;
    }

    class ViewHolder {
        ImageView schoolLogo;
        TextView schoolChsName;
        TextView schoolEngName;
        TextView schoolLocation;
    }
}
