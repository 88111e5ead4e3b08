/*
 * Lists the schools saved for comparison, deletes one when the user taps it and confirms, and
 * opens the comparison table from a button. onCreate loads every DbCompare record into
 * CompareListAdapter and puts the record count into the button text, disabling the button when
 * there are none. Tapping a row opens a confirm dialog. On confirm, the record is deleted, the
 * list is reloaded from the database, the button is refreshed and RESULT_OK is set for the caller.
 */
package com.syvenix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbCompare;
import com.syvenix.app.database.DbCompareDao;
import com.syvenix.app.dialog.PublicAlertDialog;

import java.util.List;

public class CompareListActivity extends BaseActivity {
    private ListView mCompareList;
    private CompareListAdapter mCompareAdapter;
    private DbCompareDao mCompareDao;

    private TextView mCompare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_list);

        mCompareList = ((ListView) this.findViewById(R.id.lv_compare_list));
        mCompareAdapter = new CompareListAdapter(this);
        mCompareList.setAdapter(mCompareAdapter);

        mCompareDao = SchoolApplication.getDaoSession().getDbCompareDao();
        List<DbCompare> compares = mCompareDao.loadAll();
        mCompareAdapter.setItems(compares);

        mCompare = ((TextView) this.findViewById(R.id.tv_school_do_compare));
        // The count is formatted into the compare_school string. An empty list leaves the button
        // disabled, and nothing in this screen enables it again, since deletions only lower the
        // count.
        mCompare.setText(getString(R.string.compare_school, mCompareDao.count()));
        if (mCompareDao.count() == 0L) {
            mCompare.setEnabled(false);
        }

        mCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; CompareActivity loads the same records from the database
                // itself.
                CompareListActivity.this.startActivity(new Intent(CompareListActivity.this, CompareActivity.class));
            }
        });
    }

    private void showDeleteDialog(Context context, final DbCompare compare) {
        final PublicAlertDialog dialog = new PublicAlertDialog(context);

        dialog.setTitleText("温馨提示");
        dialog.setContentText("是否要删除这所学校？");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The list is reloaded from the database instead of edited in place, so the
                // adapter mirrors the stored rows after each delete.
                mCompareDao.delete(compare);
                List<DbCompare> compares = mCompareDao.loadAll();
                mCompareAdapter.setItems(compares);
                mCompare.setText(getString(R.string.compare_school, mCompareDao.count()));
                if (mCompareDao.count() == 0L) {
                    mCompare.setEnabled(false);
                }

                // Tells the calling screen the saved set changed; it is set on each confirmed
                // delete.
                setResult(Activity.RESULT_OK, null);
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public class CompareListAdapter extends BaseAdapter {
        private List<DbCompare> mItems;
        private Context mContext;

        public CompareListAdapter(Context context) {
            mContext = context;
        }

        public void setItems(List<DbCompare> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id can point to a different school after a deletion.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_compare_list_item, null);
                holder.chs = ((TextView) convertView.findViewById(R.id.tv_compare_list_chs));
                holder.eng = ((TextView) convertView.findViewById(R.id.tv_compare_list_eng));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set on every getView call, not only when the view is first inflated,
            // so a recycled row opens the dialog for its current position.
            convertView.findViewById(R.id.ll_compare_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time, which is the one from the latest setItems.
                    showDeleteDialog(mContext, mItems.get(position));
                }
            });

            DbCompare compare = mItems.get(position);
            holder.chs.setText(compare.getSchool_name_zh());
            holder.eng.setText(compare.getSchool_name_en());

            return convertView;
        }

        class ViewHolder {
            TextView chs;
            TextView eng;
        }
    }
}
