package com.syvenix.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.activity.AgencyHomeActivity;
import com.syvenix.app.activity.AgencyListActivity;
import com.syvenix.app.activity.ApplyListActivity;
import com.syvenix.app.activity.FavoriteListActivity;
import com.syvenix.app.activity.LoginInnerActivity;
import com.syvenix.app.activity.MessageListActivity;
import com.syvenix.app.activity.PersonEditActivity;
import com.syvenix.app.activity.SettingsActivity;
import com.syvenix.app.activity.TimelineFollowActivity;
import com.syvenix.app.activity.TimelineWithHeaderActivity;
import com.syvenix.app.base.BaseFragment;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.Latest;
import com.syvenix.app.network.school.recruit.Organization;
import com.syvenix.app.network.timeline.UserInfo;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ImageUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.CircleImageView;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, Response.ErrorListener {

    //startActivityForResult request code
    private final static int REQUEST_CODE_LOGIN = 1111;
    /**
     * These codes go through the host activity's startActivityForResult, so they must not clash
     * with other request codes that activity uses.
     */
    private final static int REQUEST_CODE_EDIT = 3333;

    //refreshReceiver action
    private static final String BROADCAST_ACTION_REFRESH = "com.syvenix.app.refresh";

    private DbUserInfo mUserInfo;
    private ImageView mImageBackground;
    private CircleImageView mImageHead;
    private TextView mSchoolFavCount;
    private TextView mArticleFavCount;
    private View mApplyNew;
    private View mTimelineNew;
    private ToolBarView mToolBar;
    private TextView mBannerName;
    private TextView mBannerPhone;
    private ProgressDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mImageHead = (CircleImageView) view.findViewById(R.id.iv_mine_head);
        mImageHead.setOnClickListener(this);
        mImageBackground = (ImageView) view.findViewById(R.id.iv_blur_image);
        mBannerName = (TextView) view.findViewById(R.id.tv_banner_mine_name);
        mBannerPhone = (TextView) view.findViewById(R.id.tv_banner_mine_phone);
        mSchoolFavCount = (TextView) view.findViewById(R.id.tv_mine_school_favorite_count);
        mArticleFavCount = (TextView) view.findViewById(R.id.tv_mine_article_favorite_count);
        mToolBar = (ToolBarView) view.findViewById(R.id.tool_bar_view);
        mToolBar.getOperator1().setOnClickListener(this);
        view.findViewById(R.id.ll_mine_school_favorite).setOnClickListener(this);
        view.findViewById(R.id.ll_mine_article_favorite).setOnClickListener(this);
        view.findViewById(R.id.ll_mine_apply).setOnClickListener(this);
        view.findViewById(R.id.ll_mine_timeline).setOnClickListener(this);
        view.findViewById(R.id.ll_mine_service_agency).setOnClickListener(this);
        view.findViewById(R.id.ll_mine_settings).setOnClickListener(this);
        mApplyNew = view.findViewById(R.id.v_mine_apply_new);
        mTimelineNew = view.findViewById(R.id.v_mine_timeline_new);
        // Both dots start hidden and become visible only through updateView after a successful
        // poll.
        mApplyNew.setVisibility(View.GONE);
        mTimelineNew.setVisibility(View.GONE);
        mDialog = new ProgressDialog(getActivity());

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_REFRESH);
        // Registered on every view creation and unregistered in onDestroyView, so the two calls
        // stay paired; unregistering a receiver that was never registered throws
        // IllegalArgumentException, so do not move only one of them.
        getActivity().registerReceiver(mRefreshReceiver, filter);
        return view;
    }

    @Override
    public void lazyLoad() {
        // Banner and counts need a logged-in user; a later login reloads them through
        // onActivityResult or the refresh broadcast.
        if (!isLoaded && ComUtil.isLogin(getActivity())) {
            Log.v(TAG, "MineFragment::lazyLoad");
            initBanner();
            checkLatest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mRefreshReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine_head:
                MobclickAgent.onEvent(getActivity(), "info_edit_click");
                if (ComUtil.isLogin(getActivity())) {
                    //only role 1 can edit personal info
                    int role = SpHandler.getInstance(getActivity()).getInteger("user_role");
                    if (role == 1) {
                        getActivity().startActivityForResult(new Intent(getActivity(), PersonEditActivity.class), REQUEST_CODE_EDIT);
                    }

                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;

            case R.id.ll_mine_school_favorite:
                MobclickAgent.onEvent(getActivity(), "favorite_school_click");
                if (ComUtil.isLogin(getActivity())) {
                    Intent intent1 = new Intent(getActivity(), FavoriteListActivity.class);
                    intent1.putExtra("favorite_mode", "school");
                    getActivity().startActivity(intent1);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;

            case R.id.ll_mine_article_favorite:
                MobclickAgent.onEvent(getActivity(), "favorite_article_click");
                if (ComUtil.isLogin(getActivity())) {
                    Intent intent2 = new Intent(getActivity(), FavoriteListActivity.class);
                    intent2.putExtra("favorite_mode", "article");
                    getActivity().startActivity(intent2);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;

            case R.id.ll_mine_apply:
                MobclickAgent.onEvent(getActivity(), "apply_click");
                if (ComUtil.isLogin(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), ApplyListActivity.class));
                    //Mark has been consumed
                    SpHandler.getInstance(getActivity()).putBoolean("apply_mark", false);
                    mApplyNew.setVisibility(View.GONE);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;

            case R.id.ll_mine_timeline:
                MobclickAgent.onEvent(getActivity(), "timeline_click");
                if (ComUtil.isLogin(getActivity())) {
                    int role = SpHandler.getInstance(getActivity()).getInteger("user_role");
                    //role 3: direct to TimelineFollowActivity; else make a request to check the followed users
                    if (role == 3) {
                        getActivity().startActivity(new Intent(getActivity(), TimelineFollowActivity.class));
                    } else {
                        timelineFollowRequestForRole12();
                    }
                    //Mark has been consumed
                    SpHandler.getInstance(getActivity()).putBoolean("timeline_mark", false);
                    mTimelineNew.setVisibility(View.GONE);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;

            case R.id.ll_mine_service_agency:
                MobclickAgent.onEvent(getActivity(), "agency_click");
                if (ComUtil.isLogin(getActivity())) {
                    agencyListRequest();
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;

            case R.id.ll_mine_settings:
                MobclickAgent.onEvent(getActivity(), "setting_click");
                // Settings are reachable without logging in.
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;

            case R.id.iv_operator1:
                if (ComUtil.isLogin(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), MessageListActivity.class));
                    //Mark as readed
                    SpHandler.getInstance(getActivity()).putBoolean("message_mark", false);
                    mToolBar.getOperator1().setImageResource(R.mipmap.toolbar_message_n);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginInnerActivity.class), REQUEST_CODE_LOGIN);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    if (ComUtil.isLogin(getActivity())) {
                        initBanner();
                        checkLatest();
                    }
                    break;

                // An edit changes only the user record, so the counts and marks are not reloaded.
                case REQUEST_CODE_EDIT:
                    if (ComUtil.isLogin(getActivity())) {
                        initBanner();
                    }
                    break;
            }
        }
    }

    /**
     * 头像请求
     */
    private void headRequest(String url) {
        // No request is made for an empty header URL, so the default image stays.
        if (!TextUtils.isEmpty(url)) {
            // The bitmap is decoded to fit within 500 x 500 keeping its aspect ratio; on failure
            // or a null bitmap both images keep what they showed before.
            ImageRequest headRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    if (bitmap != null) {
                        Log.v(TAG, "height = " + bitmap.getHeight() + " width = " + bitmap.getWidth());
                        mImageHead.setImageBitmap(bitmap);
                        // The same bitmap fills the head and the background; only the background
                        // view is passed to blurImage.
                        mImageBackground.setImageBitmap(bitmap);
                        ImageUtil.blurImage(getActivity(), mImageBackground, 10f, 20f);
                    }
                }
            }, 500, 500, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            headRequest.shouldCache();
            HttpUtil.addRequest(getActivity(), headRequest);
        }
    }

    /**
     * 加载用户信息
     */
    private void initBanner() {
        String uid = SpHandler.getInstance(getActivity()).getString("user_uid");
        Log.v(TAG, "initBannerImage: " + uid);
        // When the database has no record for this uid, the banner keeps its earlier text and
        // image.
        mUserInfo = DataBaseUtil.getUserInfoByUid(uid);
        if (mUserInfo != null) {
            headRequest(mUserInfo.getUser_attribute_header());
            mBannerName.setText(mUserInfo.getUser_name());
            // Shows the phone number, or the email when no phone number is stored.
            mBannerPhone.setText(TextUtils.isEmpty(mUserInfo.getUser_tel()) ? mUserInfo.getUser_email() : mUserInfo.getUser_tel());
        }
    }

    /**
     * 更新数据
     */
    private void updateView(Latest latest) {
        // Marks are read back from storage rather than from latest, so a mark set by an earlier
        // poll still shows until its entry is tapped.
        mSchoolFavCount.setText(latest.school_fav.toString());
        mArticleFavCount.setText(latest.article_fav.toString());

        if (SpHandler.getInstance(getActivity()).getBoolean("message_mark")) {
            mToolBar.getOperator1().setImageResource(R.mipmap.toolbar_message_r);
        } else {
            mToolBar.getOperator1().setImageResource(R.mipmap.toolbar_message_n);
        }

        if (SpHandler.getInstance(getActivity()).getBoolean("apply_mark")) {
            mApplyNew.setVisibility(View.VISIBLE);
        } else {
            mApplyNew.setVisibility(View.GONE);
        }

        if (SpHandler.getInstance(getActivity()).getBoolean("timeline_mark")) {
            mTimelineNew.setVisibility(View.VISIBLE);
        } else {
            mTimelineNew.setVisibility(View.GONE);
        }
    }

    /**
     * 检查最新消息
     */
    private void checkLatest() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(getActivity(), "latest", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    Latest latest = GsonHandler.getInstance().parseJson2Obj(response, Latest.class);

                    //私信是否有更新
                    if (latest != null && latest.inbox_status != null && latest.inbox_status > SpHandler.getInstance(getActivity()).getLong("message_time")) {
                        Log.v(TAG, "inbox updated");
                        SpHandler.getInstance(getActivity()).putLong("message_time", latest.inbox_status);
                        SpHandler.getInstance(getActivity()).putBoolean("message_mark", true);
                    }

                    //申请是否有更新
                    if (latest != null && latest.apply_status != null && latest.apply_status > SpHandler.getInstance(getActivity()).getLong("apply_time")) {
                        Log.v(TAG, "apply updated");
                        SpHandler.getInstance(getActivity()).putLong("apply_time", latest.apply_status);
                        SpHandler.getInstance(getActivity()).putBoolean("apply_mark", true);
                    }

                    //消息流是否有更新
                    if (latest != null && latest.timeline != null && latest.timeline > SpHandler.getInstance(getActivity()).getLong("timeline_time")) {
                        Log.v(TAG, "timeline updated");
                        SpHandler.getInstance(getActivity()).putLong("timeline_time", latest.timeline);
                        SpHandler.getInstance(getActivity()).putBoolean("timeline_mark", true);
                    }

                    //updateView
                    updateView(latest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(getActivity()).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                // Only the header names are logged, so the token value does not reach the log.
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };
        HttpUtil.addRequest(getActivity(), stringRequest);
    }

    /**
     * 只有role为1,2的人需要执行此请求
     */
    private void timelineFollowRequestForRole12() {
        String requestUrl = HttpUtil.getUrl(getActivity(), "timeline/follow", null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<UserInfo> userInfos = GsonHandler.getInstance().parseJson2List(jsonArray, UserInfo.class);
                    //如果是1个,直接进该用户的具体内容;否则进关注列表
                    if (userInfos != null && userInfos.size() == 1) {
                        UserInfo userInfo = userInfos.get(0);
                        Intent intent = new Intent(getActivity(), TimelineWithHeaderActivity.class);
                        intent.putExtra("uid", userInfo.uid);
                        intent.putExtra("name", userInfo.name);
                        intent.putExtra("status", userInfo.status);
                        if (userInfo.attributes != null && userInfo.attributes.school != null) {
                            // The Chinese school name is preferred, falling back to the English
                            // one; "暂无" is shown when there is no school at all.
                            intent.putExtra("school", !TextUtils.isEmpty(userInfo.attributes.school.zh_name) ? userInfo.attributes.school.zh_name : userInfo.attributes.school.en_name);
                        } else {
                            intent.putExtra("school", "暂无");
                        }
                        getActivity().startActivity(intent);
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), TimelineFollowActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(getActivity()).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };
        // The dialog is shown only when the request was queued; the success listener and
        // onErrorResponse both dismiss it.
        if (HttpUtil.addRequest(getActivity(), stringRequest)) {
            mDialog.show();
        }
    }

    /**
     * 关联机构列表请求
     */
    private void agencyListRequest() {
        Map<String, String> params = new HashMap<String, String>();
        // Two items per page are enough to tell exactly one organization from several: a size of 1
        // means there is only one, and 0 or 2 open the list.
        params.put("per-page", "2");
        params.put("page", "1");

        String requestUrl = HttpUtil.getUrl(getActivity(), "user/related-org", params);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    List<Organization> organizations = GsonHandler.getInstance().parseJson2List(jsonArray, Organization.class);

                    //如果结果集为1个则进机构详情, 否则进机构列表
                    if (organizations != null && organizations.size() == 1) {
                        Organization organization = organizations.get(0);
                        Intent intent = new Intent(getActivity(), AgencyHomeActivity.class);
                        intent.putExtra("org_id", organization.id);
                        startActivity(intent);
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), AgencyListActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(getActivity()).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };
        if (HttpUtil.addRequest(getActivity(), stringRequest)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Shared error listener for every StringRequest here, including checkLatest, which never
        // shows the dialog.
        mDialog.dismiss();
    }

    /**
     * Senders must use BROADCAST_ACTION_REFRESH with a "refresh_reason" extra. "login" reloads the
     * banner and the counts, "favorite" reloads only the counts, and an empty, missing or other
     * reason does nothing.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String refreshReason = intent.getStringExtra("refresh_reason");
            if (TextUtils.isEmpty(refreshReason)) {
                return;
            }
            if (refreshReason.equals("login")) {
                initBanner();
                checkLatest();
            } else if (refreshReason.equals("favorite")) {
                checkLatest();
            }
        }
    };
}
