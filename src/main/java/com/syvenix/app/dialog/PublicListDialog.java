/*
 * Shows a dialog that lists items for the user to pick from, with an optional title and optional
 * OK and Cancel buttons. The caller stores items, a title, an integer tag and listeners before
 * showing it. onCreate builds an inner adapter over the stored list. A row can hold a FilterKey, a
 * String[] or a String. Tapping a row sends the caller's tag, the position, the displayed name and
 * an optional key to the selection listener, then dismisses the dialog.
 */
package com.syvenix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.model.search.FilterKey;

import java.util.List;

public class PublicListDialog extends Dialog {
    private Context mContext;

    private TextView mTitleTV;

    private ListView mListView;
    private ListAdapter mItemAdapter;

    private View mOkBtn;
    private View mCancelBtn;

    private View mTitleView;

    private String mTitle;

    /**
     * Must be set before the dialog is created; the adapter reads its size, so a null list throws
     * in getCount.
     */
    private List<?> mItems;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    /**
     * Returned unchanged in each selection callback, so one listener can tell apart several
     * dialogs that share it.
     */
    private int mTag;

    private OnItemSelectedListener mSelectListener;

    public PublicListDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置dialog的显示效果
        Window window = getWindow();
        int DIALOG_HORIZON_MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_horizon_margin);
        View decorView = window.getDecorView();
        decorView.setPadding(DIALOG_HORIZON_MARGIN, 0, DIALOG_HORIZON_MARGIN, 0);
        // 直接修改WindowManager.LayoutParams的值可以改变Dialog窗口的布局
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_public_list);

        // 标题
        mTitleView = findViewById(R.id.ll_dialog_title);
        mTitleTV = (TextView) findViewById(R.id.tv_dialog_title);

        // 内容区域
        mListView = (ListView) findViewById(R.id.lv_dialog_list_view);
        // The adapter keeps the same list reference that setItems stored.
        mItemAdapter = new ListAdapter(mContext, mItems);
        mListView.setAdapter(mItemAdapter);

        // A null or empty title hides the whole title row, not just the text.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        // 确定按钮
        mOkBtn = findViewById(R.id.ll_dialog_ok);
        // As in the alert dialog, the button wrapper runs the listener without dismissing.
        if (mOkListener != null) {
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOkListener.onClick(v);
                }
            });
        } else {
            mOkBtn.setVisibility(View.GONE);
        }
        // 取消按钮
        mCancelBtn = findViewById(R.id.ll_dialog_cancel);
        if (mCancelListener != null) {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelListener.onClick(v);
                }
            });
        } else {
            mCancelBtn.setVisibility(View.GONE);
        }

        // 设置点击外部可取消
        setCanceledOnTouchOutside(true);
    }

    public void setTitleText(String title) {
        this.mTitle = title;
    }
    public void setItems(List<?> items) { this.mItems = items; }
    public void setTag(int tag) { this.mTag = tag; }
    public void setOkListener(View.OnClickListener okListener) {
        this.mOkListener = okListener;
    }
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.mCancelListener = cancelListener;
    }
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mSelectListener = listener;
    }

    /**
     * A non-static inner class, so row clicks can reach the outer mSelectListener, mTag and
     * dismiss(). Its own mItems and mContext fields shadow the outer ones.
     */
    public class ListAdapter extends BaseAdapter {
        private List<?> mItems;
        private Context mContext;

        public ListAdapter(Context context, List<?> items) {
            mItems = items;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; no stable ids exist.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A FilterKey supplies both its Chinese name and its key. A String[] shows only
            // element 0, so {"A","B"} displays "A" with a null key. Any other element is cast to
            // String, so a different type throws ClassCastException.
            Object item = mItems.get(position);
            final Integer itemId;
            final String itemName;
            if (item instanceof FilterKey) {
                itemName = ((FilterKey) item).name_zh;
                itemId = ((FilterKey) item).key;
            } else if (item instanceof String[]) {
                itemName = ((String[]) item)[0];
                itemId = null;
            } else {
                itemName = (String) item;
                itemId = null;
            }

            ViewHolder holder;
            // Rows are recycled: the holder is created only when a new view is inflated and is
            // reused afterwards through the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_string_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_string_list_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is reset on every bind because it captures this row's position, name
            // and key; a recycled view would otherwise report its previous row.
            convertView.findViewById(R.id.ll_string_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectListener != null) {
                        // The listener is optional, but the dialog is dismissed after any row tap
                        // either way.
                        mSelectListener.onItemSelected(mTag, position, itemName, itemId);
                    }
                    dismiss();
                }
            });
            holder.name.setText(itemName);
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }

    public static interface OnItemSelectedListener {
        /**
         * key is null unless the tapped item was a FilterKey, and item is the text shown in the
         * row.
         */
        public void onItemSelected(int tag, int position, String item, Integer key);
    }
}
