/*
 * Shows the stages of one application as a list with pinned section headers. onCreate reads the
 * "all_log" point list and the "cancelled" flag from the intent extras. ProcessAdapter then
 * flattens each point into a section row followed by one row per log. getView picks a layout by
 * row type and styles each section as passed, current or pending. Without extras, no adapter is
 * set and the list stays empty.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.apply.TrackLog;
import com.syvenix.app.network.apply.TrackPoint;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.PinnedSectionListView;

import java.util.List;

public class ApplyProcessActivity extends BaseActivity {

    private List<TrackPoint> mAllPoints;
    /**
     * When this is 1, the current point is shown in red with a terminated mark.
     */
    private int mCancelled;

    private PinnedSectionListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_process);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The list is cast from the Serializable extra, so the sender must put a serializable
            // list of TrackPoint under "all_log".
            mAllPoints = (List<TrackPoint>) bundle.getSerializable("all_log");
            mCancelled = bundle.getInt("cancelled");

            mListView = (PinnedSectionListView) findViewById(R.id.lv_apply_process_list);
            mListView.setShadowVisible(false);
            mListView.setAdapter(new ProcessAdapter(this));
        }
    }

    /**
     * One adapter row; type decides whether point (a section) or log (an item) is filled.
     */
    class Item {
        /**
         * These values double as view types, so they must stay within 0 and 1 to match
         * getViewTypeCount's 2.
         */
        public static final int SECTION = 1;
        public static final int ITEM = 0;
        public int type;
        public TrackPoint point;
        public TrackLog log;
    }

    class ProcessAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater mInflater = null;

        public ProcessAdapter(Context context) {
            super(context, 0);
            mInflater = LayoutInflater.from(context);

            // Rows are built once here; later changes to mAllPoints are not reflected.
            generateDataSet();
        }

        // One section row per track point, followed by a row for each of its logs
        public void generateDataSet() {
            if (mAllPoints != null) {
                for (TrackPoint trackPoint : mAllPoints) {
                    Item section = new Item();
                    section.type = Item.SECTION;
                    section.point = trackPoint;
                    add(section);

                    // A point with null tracking yields a section row with no log rows under it.
                    if (trackPoint.tracking != null) {
                        for (TrackLog trackLog : trackPoint.tracking) {
                            Item item = new Item();
                            item.type = Item.ITEM;
                            item.log = trackLog;
                            add(item);
                        }
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItemViewType returns the same type, so a recycled convertView always comes from
            // the matching layout and holds the matching holder fields.
            Item item = getItem(position);
            if (item.type == Item.SECTION) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.view_apply_process_section, null);
                    holder.pointIcon = (ImageView) convertView.findViewById(R.id.iv_apply_process_point_icon);
                    holder.pointName = (TextView) convertView.findViewById(R.id.tv_apply_process_point_name);
                    holder.pointTime = (TextView) convertView.findViewById(R.id.tv_apply_process_time);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // passed is checked before current, so a point marked both shows as done with its
                // spending hours.
                if (item.point.passed == 1) {
                    holder.pointIcon.setImageResource(R.mipmap.icon_apply_done);
                    holder.pointName.setText(item.point.name);
                    holder.pointName.setTextColor(getResources().getColor(R.color.text_primary_color));
                    holder.pointTime.setText("耗时" + item.point.spending + "小时");
                } else if (item.point.current == 1) {
                    holder.pointIcon.setImageResource(R.mipmap.icon_apply_doing);
                    if (mCancelled == 1) {
                        holder.pointName.setText(item.point.name + "[终止]");
                        holder.pointName.setTextColor(getResources().getColor(R.color.red_color));
                    } else {
                        holder.pointName.setText(item.point.name);
                        holder.pointName.setTextColor(getResources().getColor(R.color.green_color));
                    }
                    // The current point's hours are computed by ComUtil.timeFromReference from its
                    // create value; pending points show their reference estimate instead.
                    holder.pointTime.setText("耗时" + ComUtil.timeFromReference(item.point.create) + "小时");
                } else {
                    holder.pointIcon.setImageResource(R.mipmap.icon_apply_undo);
                    holder.pointName.setText(item.point.name);
                    holder.pointName.setTextColor(getResources().getColor(R.color.text_secondary_color));
                    holder.pointTime.setText("预计" + item.point.reference + "小时");
                }
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.view_apply_process_log_item, null);
                    holder.logTime = (TextView) convertView.findViewById(R.id.tv_apply_process_update_time);
                    holder.logContent = (TextView) convertView.findViewById(R.id.tv_apply_process_log_content);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.logTime.setText(StringUtil.getFullDateTime(item.log.time));

                // Content that already contains the user name is shown as is; other content gets a
                // "[user_name] " prefix, and empty content shows "无". Example: user A with content
                // "A approved" is unchanged, while "approved" becomes "[A] approved".
                if (!TextUtils.isEmpty(item.log.content) && item.log.content.contains(item.log.user_name)) {
                    holder.logContent.setText(!TextUtils.isEmpty(item.log.content) ? item.log.content : "无");
                } else {
                    holder.logContent.setText(!TextUtils.isEmpty(item.log.content) ? "[" + item.log.user_name + "] " +
                            item.log.content : "无");
                }
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only section rows stay pinned at the top while their logs scroll beneath.
            return viewType == Item.SECTION;
        }

        /**
         * One holder serves both layouts: section rows fill the first three fields, and log rows
         * fill the last two.
         */
        class ViewHolder {
            public ImageView pointIcon;
            public TextView pointName;
            public TextView pointTime;
            public TextView logTime;
            public TextView logContent;
        }
    }
}
