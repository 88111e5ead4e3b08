/*
 * Shows a paged list of applications fetched from the "task" endpoint, filtered by a status the
 * user picks from a popup under the toolbar title. onCreate builds the views and requests page 1
 * with status 0. Pull-to-refresh, the retry tap, a popup choice and an OK return from the detail
 * screen each request page 1 again. Scrolling to the end requests the next page, using the mMeta
 * paging data saved from the last response. Each response replaces or extends mApplyItems, which
 * the adapter holds by reference. Failed requests and unparsable responses both end in the same
 * retry view.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.syvenix.app.network.apply.ApplyLite;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyListActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Request code used when opening the detail screen; only a RESULT_OK return with this code
     * reloads page 1.
     */
    private static final int REQUEST_CODE_RELOAD = 5555;

    private ToolBarView mToolBar;

    /**
     * Base title text. Each response shows it with the total count appended, and a popup choice
     * replaces it with the chosen entry's text.
     */
    private String mTitleStr;

    /**
     * Created on the first title tap and reused afterwards, so its list keeps the entries given on
     * that first call.
     */
    private PopupWindow mPopupWindow;
    private ListView mPopupListView;

    private SwipeRefreshLayout mSwipeLayout;
    private LoadMoreListView mApplyList;
    private ApplyListAdapter mApplyAdapter;
    private List<ApplyLite> mApplyItems;

    private ProgressDialog mDialog;

    /**
     * Paging data from the most recent parsed response's "_meta"; it stays null until a response
     * has been parsed, and onLoadMore reads it.
     */
    private Meta mMeta;
    /**
     * Status filter sent as the "status" parameter. It is the position of the chosen popup row, so
     * 0 for the first entry and up to 3 for the fourth.
     */
    private Integer mApplyStatus;
    /**
     * Registered as the list's empty view, so the ListView shows it whenever the adapter count is
     * zero; showEmptyView switches it from its progress bar to its text.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list);

        mTitleStr = "全部申请";

        mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        mToolBar.getTitle().setEnabled(true);
        mToolBar.getTitle().setOnClickListener(this);
        // setCompoundDrawables does not size the drawable itself, so bounds are set from its
        // minimum size first; the down arrow marks the title as a dropdown.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mToolBar.getTitle().setCompoundDrawables(null, null, drawable, null);
        mToolBar.getTitle().setText(mTitleStr);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);

        mApplyList = (LoadMoreListView) findViewById(R.id.lv_apply_list);
        mApplyList.setOnLoadMoreListener(this);

        mEmptyView = findViewById(R.id.empty_view);
        mApplyList.setEmptyView(mEmptyView);

        // This one list instance is handed to the adapter by setItems, so the later clear and
        // addAll calls change what the adapter shows.
        mApplyItems = new ArrayList<ApplyLite>();
        mApplyAdapter = new ApplyListAdapter(this);
        mApplyList.setAdapter(mApplyAdapter);

        mDialog = new ProgressDialog(this);

        // The first load uses status 0, the first popup entry, and page 1.
        mApplyStatus = 0;
        applyListRequest(1);
    }

    @Override
    public void onClick(View v) {
        // The four entries are listed in the order whose positions become the status value in
        // PopupListAdapter.
        switch (v.getId()) {
            case R.id.tv_tip:
                List<String> items = new ArrayList<String>();
                items.add("全部申请");
                items.add("正在申请");
                items.add("完成申请");
                items.add("终止申请");
                showPopupWindow(v, items);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RELOAD:
                    applyListRequest(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Example: with currentPage 2 and pageCount 3 it requests page 3. With currentPage 3 of 3
        // it only stops the load-more footer.
        if (mMeta.currentPage < mMeta.pageCount) {
            applyListRequest(mMeta.currentPage + 1);
        } else {
            mApplyList.onLoadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        applyListRequest(1);
    }

    private void showPopupWindow(View parent, List<String> data) {
        // The window is built only once, so the data argument is used only on the first call.
        if (mPopupWindow == null) {
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popup_window_list, null);
            // Touches handled by the popup's root view close the popup. Returning false leaves the
            // event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closePopupWindow();
                    return false;
                }
            });

            mPopupListView = (ListView) view.findViewById(R.id.lv_popup_window_list_view);
            mPopupListView.setAdapter(new PopupListAdapter(this, data));

            // The window is full size and focusable. The background drawable is set alongside
            // setOutsideTouchable because older platform versions need one before outside touches
            // dismiss the window.
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Whatever closes the popup, dismissal restores the down arrow.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToolBar.getTitle().setCompoundDrawables(null, null, drawable, null);
                }
            });
        }

        // The guard keeps an open popup from being shown twice. The window drops 1 pixel below the
        // anchor, and the arrow flips up while it is open.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(parent, 0, 1);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToolBar.getTitle().setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * A non-empty text is shown as a message. A null or empty text keeps the text view's current
     * content and makes it a retry target: a tap swaps it for the progress bar and reloads page 1.
     */
    private void showEmptyView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(text);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    applyListRequest(1);
                }
            });
        }
    }

    /**
     * Builds a GET request for 20 items per page with the current status filter. Page 1 replaces
     * the list, and other pages append to it.
     */
    private void applyListRequest(final Integer page) {
        // Example: page 3 with status 2 sends per-page=20, page=3, status=2 and
        // expand=student_name in the URL that HttpUtil.getUrl builds for "task".
        Map<String, String> params = new HashMap<String, String>();
        params.put("per-page", "20");
        params.put("page", page.toString());
        params.put("status", mApplyStatus.toString());
        params.put("expand", "student_name");
        String url = HttpUtil.getUrl(this, "task", params);
        Log.v(TAG, "url = " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("items");
                            List<ApplyLite> items = GsonHandler.getInstance().parseJson2List(jsonArray, ApplyLite.class);
                            // "_meta" is read as a string and mapped to Meta, replacing the paging
                            // data that onLoadMore uses for the next page.
                            mMeta = GsonHandler.getInstance().parseJson2Obj(object.getString("_meta"), Meta.class);

                            // Example: with totalCount 45 and the first entry selected, the title
                            // reads that entry followed by "(45条)".
                            mToolBar.getTitle().setText(mTitleStr + "(" + mMeta.totalCount + "条)");

                            // Whether the response replaces or appends the list is decided by the
                            // page number, not by the list's loading-more flag. For example, a
                            // pull-to-refresh response for page 1 clears the list before adding
                            // its 20 items, even while a load-more is still running.
                            if (page == 1) {
                                mApplyItems.clear();
                                // An empty page 1 still passes the cleared list, so the adapter
                                // count drops to 0 and the empty view shows its message.
                                if (items != null && items.size() > 0) {
                                    mApplyItems.addAll(items);
                                    mApplyAdapter.setItems(mApplyItems);
                                } else {
                                    mApplyAdapter.setItems(mApplyItems);
                                    showEmptyView("无申请跟踪");
                                }
                            } else {
                                // An empty later page leaves the list and adapter untouched.
                                if (items != null && items.size() > 0) {
                                    mApplyItems.addAll(items);
                                    mApplyAdapter.setItems(mApplyItems);
                                }
                            }

                            // All three loading indicators are cleared after every parsed
                            // response. If parsing throws, they are cleared as on a failed
                            // request and the retry view is offered.
                            mSwipeLayout.setRefreshing(false);
                            mApplyList.onLoadMoreComplete();
                            mDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmptyView(null);
                            mSwipeLayout.setRefreshing(false);
                            mApplyList.onLoadMoreComplete();
                            mDialog.dismiss();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from SpHandler under "token" on every request, so a token
                // stored later is picked up by the next request.
                headers.put("x-access-token", SpHandler.getInstance(ApplyListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                // Only header names are logged so the access token stays out of the log
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };

        // When addRequest returns false, no response or error callback follows, so the indicators
        // are reset and the retry view is shown at once.
        if (!HttpUtil.addRequest(this, stringRequest)) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mApplyList.onLoadMoreComplete();
            mDialog.dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Base handling runs first, then the same cleanup as a failed parse.
        super.onErrorResponse(volleyError);
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mApplyList.onLoadMoreComplete();
        mDialog.dismiss();
    }

    /**
     * Renders mApplyItems rows. Its count is 0 until setItems is first called.
     */
    public class ApplyListAdapter extends BaseAdapter {
        private List<ApplyLite> mItems;
        private Context mContext;

        public ApplyListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Keeps the given list reference and redraws; callers change the list and call this again.
         */
        public void setItems(List<ApplyLite> items) {
            this.mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions come from getCount, so they always fall inside the list that setItems
            // stored.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_apply_list_item, null);
                holder.applyUserName = (TextView) convertView.findViewById(R.id.tv_apply_user_name);
                holder.applyStatus = (TextView) convertView.findViewById(R.id.tv_apply_status);
                holder.applySchool = (TextView) convertView.findViewById(R.id.tv_apply_school);
                holder.applySeason = (TextView) convertView.findViewById(R.id.tv_apply_year_season);
                holder.applyUpdateTime = (TextView) convertView.findViewById(R.id.tv_apply_update_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The click listener is set again on every bind, so a recycled row opens the detail
            // for the item it now shows.
            final ApplyLite applyLite = mItems.get(position);

            convertView.findViewById(R.id.ll_apply_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ApplyListActivity.this, ApplyDetailActivity.class);
                    intent.putExtra("apply_id", applyLite.id);
                    // Starting for a result with REQUEST_CODE_RELOAD ties the detail screen's OK
                    // result to the reload in onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_RELOAD);
                }
            });

            holder.applyUserName.setText(applyLite.student_name.chinese_name);
            holder.applyUpdateTime.setText(StringUtil.getFullDate(applyLite.update_time) + "更新");

            // completed is checked before cancelled, so a row with both flags set to 1 shows as
            // completed. Neither flag shows the current point's name in green.
            if (applyLite.completed == 1) {
                holder.applyStatus.setText("已完成");
                holder.applyStatus.setTextColor(getResources().getColor(R.color.text_third_color));
            } else if (applyLite.cancelled == 1) {
                holder.applyStatus.setText("已终止");
                holder.applyStatus.setTextColor(getResources().getColor(R.color.red_color));
            } else {
                holder.applyStatus.setText(applyLite.current_point.name);
                holder.applyStatus.setTextColor(getResources().getColor(R.color.green_color));
            }

            // The season line is the apply year plus "年", followed by the semester passed through
            // StringUtil.seasonEng2Chs.
            holder.applySeason.setText(applyLite.apply_year + "年" + StringUtil.seasonEng2Chs(applyLite.apply_semester));
            holder.applySchool.setText(applyLite.school_info.name.en_US);

            return convertView;
        }

        class ViewHolder {
            TextView applySchool;
            TextView applySeason;
            TextView applyUserName;
            TextView applyUpdateTime;
            TextView applyStatus;
        }
    }

    /**
     * Lists the status names in the popup. A tapped row's position is the status sent to the
     * server.
     */
    public class PopupListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mItems;

        public PopupListAdapter(Context mContext, List<String> items) {
            this.mContext = mContext;
            this.mItems = items;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_popup_window_list_item, null);
                holder.item = (TextView) convertView.findViewById(R.id.tv_popup_window_list_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Example: tapping the third row sets mApplyStatus to 2, makes that row's text the
            // title and reloads page 1. The dialog shown here is dismissed by the response, error
            // or add-failure handling.
            convertView.findViewById(R.id.ll_popup_window_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupWindow();
                    mDialog.show();
                    mApplyStatus = position;
                    mTitleStr = mItems.get(position);
                    mToolBar.getTitle().setText(mTitleStr);
                    applyListRequest(1);
                }
            });

            holder.item.setText(mItems.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView item;
        }
    }
}
