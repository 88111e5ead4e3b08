/*
 * Lets the user pick a reason and type a description before terminating an application, then
 * returns both to the caller as a Cancel object. The reason list is fetched from task/reason on
 * the first tap of the reason button and cached in mReasons. It is shown in a PopupWindow that is
 * built lazily, and a click on one of its items records mReasonNameCode. The text watcher keeps
 * mReasonDesc current, and the confirm button is enabled only once a reason is set and the
 * description is non-empty. Confirming sets RESULT_OK with the Cancel under the key "cancel";
 * closing finishes without setting a result.
 */
package com.syvenix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.apply.Cancel;
import com.syvenix.app.network.apply.Name_Code;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * description: 申请终止数据
 */

public class ApplyCancelDialogActivity extends BaseActivity implements View.OnClickListener {
    private ListView mPopupListView;
    // 终止原因
    private TextView mReasonBtn;
    /**
     * Built once by showPopupWindow and then reused, so it always lists the reasons passed on that
     * first call.
     */
    private PopupWindow mPopupWindow;
    // 原因描述
    private EditText mReasonEdit;
    private TextView mCancelBtn;
    /**
     * Its background color shows whether the confirm button is enabled: red_color when it is,
     * red_light_color when it is not.
     */
    private View mCancelBtnBack;
    // 描述
    private TextView mDescriptionText;
    // 进度提示框
    private ProgressDialog mDialog;
    // 终止原因
    private List<Name_Code> mReasons;
    // 终止原因数据
    private Name_Code mReasonNameCode;
    // 原因描述
    private String mReasonDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so the base setup runs with swipe-back already off.
        setSupportSwipeBack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_cancel_dialog);
        findViewById(R.id.iv_apply_cancel_close).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            mDescriptionText = (TextView) findViewById(R.id.tv_apply_cancel_description);
            mDescriptionText.setText("确定要终止 " + name + " 的申请吗？终止原因必填！");
            mReasonBtn = (TextView) findViewById(R.id.tv_apply_cancel_reason);
            mReasonBtn.setOnClickListener(this);
            mCancelBtn = (TextView) findViewById(R.id.tv_apply_cancel_ok);
            mCancelBtn.setOnClickListener(this);
            // Starts disabled with the light background. It becomes enabled only when a reason is
            // chosen and the description is non-empty.
            mCancelBtn.setEnabled(false);
            mCancelBtnBack = findViewById(R.id.ll_apply_cancel_ok);
            mCancelBtnBack.setBackgroundColor(getResources().getColor(R.color.red_light_color));
            mReasonEdit = (EditText) findViewById(R.id.et_apply_cancel_edit);
            // mTextWatcher is a field initializer, so it already exists when onCreate registers it
            // here.
            mReasonEdit.addTextChangedListener(mTextWatcher);
            mDialog = new ProgressDialog(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_apply_cancel_close:
                finish();
                break;
            case R.id.tv_apply_cancel_ok:
                // 处理终止申请数据
                Cancel cancel = new Cancel();
                // The button takes clicks only while it is enabled, so at this point a reason is
                // set and the description is non-empty.
                cancel.desc = mReasonDesc;
                cancel.reason = mReasonNameCode;
                Intent intent = new Intent(this, ApplyProcessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cancel", cancel);
                intent.putExtras(bundle);
                // setResult delivers this intent to whichever activity started this one for a
                // result, and the extras carry the Cancel. The component class set on the intent
                // plays no part in that delivery.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_apply_cancel_reason:
                // The first tap fetches the reasons and opens the popup from the response. Later
                // taps reuse the cached list without a request, unless the fetch left it null or
                // empty.
                if (mReasons != null && mReasons.size() > 0) {
                    // 显示终止原因选项
                    showPopupWindow(mReasonBtn, mReasons);
                } else {
                    // 请求数据
                    cancelReasonRequest();
                }
                break;
        }
    }

    /**
     * 显示终止原因选项
     *
     * @param view
     * @param name_code
     */
    private void showPopupWindow(final View view, List<Name_Code> name_code) {
        // The popup and its adapter are built only on the first call, so the list passed on later
        // calls is not used. Both callers pass mReasons.
        if (mPopupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view_pop = layoutInflater.inflate(R.layout.popup_window_list, null);
            // Any touch on the popup's root view dismisses it. Returning false leaves the touch
            // event unconsumed.
            view_pop.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // 关闭选项
                    closePopupWindow();
                    return false;
                }
            });
            // 设置数据
            mPopupListView = (ListView) view_pop.findViewById(R.id.lv_popup_window_list_view);
            PopupListAdapter adapter = new PopupListAdapter(this, name_code);
            mPopupListView.setAdapter(adapter);
            // The width matches the reason button so the list lines up under it. Passing true for
            // focusable lets the popup take focus.
            mPopupWindow = new PopupWindow(view_pop, mReasonBtn.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOutsideTouchable(true);
            // With a background drawable set and outside touches enabled, a tap outside the popup
            // dismisses it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // However the popup is dismissed, the arrow icon is reset to point down.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((ImageView) findViewById(R.id.iv_apply_cancel_reason)).setImageResource(R.mipmap.icon_arrow_down);
                }
            });
        }
        // The popup opens one pixel below the anchor, and the arrow flips up only when it actually
        // opens.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(view, 0, 1);
            ((ImageView) findViewById(R.id.iv_apply_cancel_reason)).setImageResource(R.mipmap.icon_arrow_up);
        }
    }

    /**
     * 关闭选项
     */
    private void closePopupWindow() {
        // Does nothing when the popup was never built or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 获取终止原因
     */
    private void cancelReasonRequest() {
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "task/reason", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        mDialog.dismiss();
                        try {
                            // The reply must be a top-level JSON array. Bad JSON throws into the
                            // catch, which only prints the error, so the popup stays closed and
                            // the next tap requests again.
                            JSONArray array = new JSONArray(response);
                            mReasons = GsonHandler.getInstance().parseJson2List(array, Name_Code.class);
                            // An empty list opens nothing. The next tap then requests again,
                            // because the cache check also needs a non-empty list.
                            if (mReasons != null && mReasons.size() > 0) {
                                // 选择终止原因
                                showPopupWindow(mReasonBtn, mReasons);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-token", SpHandler.getInstance(ApplyCancelDialogActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // The progress dialog is shown only when the request was queued. It is closed by the
        // response or by onErrorResponse.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // On an error mReasons is left unchanged, so the next tap on the reason button sends a new
        // request.
        mDialog.dismiss();
    }

    /**
     * 输入监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.v(TAG, "beforeTextChanged:" + charSequence.toString());
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.v(TAG, "onTextChanged:" + charSequence.toString());
            // 获取与更新原因描述
            mReasonDesc = charSequence.toString();
            // 判断是否可以终止申请
            if (mReasonNameCode != null && !TextUtils.isEmpty(mReasonDesc)) {
                mCancelBtn.setEnabled(true);
                mCancelBtnBack.setBackgroundColor(getResources().getColor(R.color.red_color));
            } else {
                mCancelBtn.setEnabled(false);
                mCancelBtnBack.setBackgroundColor(getResources().getColor(R.color.red_light_color));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.v(TAG, "afterTextChanged:" + editable.toString());
        }
    };

    /**
     * Binds the reason list given when the popup is created. A click on a row writes straight into
     * the activity's reason state.
     */
    public class PopupListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Name_Code> mItems;

        public PopupListAdapter(Context context, List<Name_Code> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder mHolder;
            // A row is inflated only when none can be recycled, and its TextView is cached in a
            // ViewHolder tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_popup_window_list_item, null);
                mHolder.item = (TextView) convertView.findViewById(R.id.tv_popup_window_list_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final Name_Code item = mItems.get(i);
            // Set on every bind, so a recycled row selects the reason now at its position.
            convertView.findViewById(R.id.ll_popup_window_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the popup first also resets the arrow, through the dismiss listener.
                    closePopupWindow();
                    // 设置原因
                    mReasonNameCode = item;
                    mReasonBtn.setText(item.name);
                    // 判断是否可以终止申请
                    if (mReasonNameCode != null && !TextUtils.isEmpty(mReasonDesc)) {
                        mCancelBtn.setEnabled(true);
                        mCancelBtnBack.setBackgroundColor(getResources().getColor(R.color.red_color));
                    }
                }
            });
            mHolder.item.setText(item.name);
            return convertView;
        }

        class ViewHolder {
            TextView item;
        }
    }
}
