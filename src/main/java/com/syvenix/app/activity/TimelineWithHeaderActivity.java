/*
 * Shows one user's timeline as a paged list under a header, fetching ten entries per page from the
 * server with Volley and fading the toolbar in as the list scrolls. onCreate reads the user id,
 * name, school and status from the intent, wires the list, header and adapter, and requests page
 * 1. Each response replaces or extends mTimelineItems and stores paging data in mMeta, which
 * onLoadMore reads to ask for the next page until the last one. The adapter draws report rows or
 * post rows, and the like and share buttons of post rows call back into onTimelineClick by list
 * index. A like sends a PUT and replaces that entry's liker list, while a share stores a bitmap of
 * the row and sends it only after the storage permission is granted.
 */
package com.syvenix.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.network.timeline.Timeline;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.DipUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.CircleImageView;
import com.syvenix.app.view.DrawableTextView;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.PhotoGirdView;
import com.syvenix.app.view.ToolBarView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineWithHeaderActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, ObservableScrollViewCallbacks {

    private static final int SCROLL_HEADER = 172;
    /**
     * Length in dp of the fade range in onScrollChanged: it starts at 144dp and ends at 144 + 56 =
     * 200dp, the middle branch's upper bound.
     */
    private static final int TOOLBAR_HEIGHT = 56;

    private LoadMoreListView mTimelineList;
    private TimelineAdapter mTimeLineAdapter;
    private View mEmptyView;
    private ProgressDialog mDialog;

    /**
     * Owned by the activity and handed to the adapter by reference through setItems, so clearing
     * or adding here changes what the adapter shows; onTimelineClick indexes into this list.
     */
    private List<Timeline> mTimelineItems;
    /**
     * Paging data from the most recent successful response's _meta; onLoadMore compares its
     * currentPage with pageCount.
     */
    private Meta mMeta;
    private String mUid;
    /**
     * 1 selects the plain toolbar title; any other value adds the 停用 suffix.
     */
    private Integer mStatus;
    private String mName;
    private String mSchool;
    /**
     * Holds the row image from the share tap until requestPermissionSuccess sends it.
     */
    private Bitmap mShareBitmap;
    private ToolBarView mToolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_with_header);
        Intent intent = getIntent();
        if (intent != null) {
            mUid = intent.getStringExtra("uid");
            mName = intent.getStringExtra("name");
            mSchool = intent.getStringExtra("school");
            // A missing status extra defaults to 1, so the title is shown without the suffix.
            mStatus = intent.getIntExtra("status", 1);
        }

        mTimelineItems = new ArrayList<>();

        mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        if (mStatus == 1) {
            mToolBar.getTitle().setText(mName + "的留学生活");
        } else {
            mToolBar.getTitle().setText(mName + "的留学生活(停用)");
        }

        mTimelineList = (LoadMoreListView) findViewById(R.id.lv_timeline_list);
        mTimelineList.setOnLoadMoreListener(this);

        mEmptyView = findViewById(R.id.empty_view);
        mTimelineList.setEmptyView(mEmptyView);
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_timeline_header, null);
        // The header is added before setAdapter, which older ListView versions require.
        mTimelineList.addHeaderView(headerView);
        mTimelineList.setScrollViewCallbacks(this);        // Set ScrollViewCallbacks

        mTimeLineAdapter = new TimelineAdapter(this);
        mTimelineList.setAdapter(mTimeLineAdapter);

        // Pages are numbered from 1; this first load goes down the refresh path in the response
        // handler because the list is not loading more.
        timelineRequest(1);

        mDialog = new ProgressDialog(this);

        // Platforms are set up here so that a later share can be sent from this activity.
        ShareHandler.getInstance().configPlatforms(this);
    }

    @Override
    public void onClick(View v) {
        // Only the iv_operator1 id opens the follow screen; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.iv_operator1:
                Intent intentFollow = new Intent(this, TimelineFollowActivity.class);
                startActivity(intentFollow);
                break;
            default:
                break;
        }
    }

    /**
     * Both branches hide the progress bar and show the text view. A non-empty label is shown as
     * text; a null or empty label keeps the existing text and makes it a retry button that shows
     * the progress bar again and reloads page 1. Every caller here passes null.
     */
    private void showEmptyView(String label) {
        if (!TextUtils.isEmpty(label)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(label);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    timelineRequest(1);
                }
            });
        }
    }

    // Toolbar stays transparent over the header, fades in over the next toolbar height, then stays opaque
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Worked example at a density where 1dp is 2px: the bounds are 288px and 400px and the
        // range is 112px, so scrollY 344 gives alpha (344 - 288) / 112 = 0.5.
        Log.v(TAG, "scrollY = " + scrollY  + "firstScroll = " + firstScroll + "dragging = " + dragging);
        if (scrollY <= DipUtil.dp2px(this, 144)) {
            // Over the header the toolbar is transparent, with a white title and the white back
            // icon, so it sits on the header image.
            mToolBar.setTransparent(true);
            mToolBar.getTitle().setTextColor(getResources().getColor(R.color.white_color));
            mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_back_w));
            mToolBar.setAlpha(1.0f);
        } else if (scrollY <= DipUtil.dp2px(this, 200)) {
            // The float cast applies to the numerator, so the division keeps its fraction instead
            // of being truncated to 0.
            float alpha = (float)(scrollY - DipUtil.dp2px(this, 144)) / DipUtil.dp2px(this, TOOLBAR_HEIGHT);
            // From the fade range on, the toolbar uses the dark title and back icon and only its
            // alpha changes.
            mToolBar.setTransparent(false);
            mToolBar.getTitle().setTextColor(getResources().getColor(R.color.text_primary_color));
            mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_back_n));
            mToolBar.setAlpha(alpha);
        } else {
            mToolBar.setTransparent(false);
            mToolBar.getTitle().setTextColor(getResources().getColor(R.color.text_primary_color));
            mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_back_n));
            mToolBar.setAlpha(1.0f);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onLoadMore() {
        // Below the last page the next page is fetched; on the last page the loading state is
        // simply ended so the footer stops spinning.
        if (mMeta.currentPage < mMeta.pageCount) {
            timelineRequest(mMeta.currentPage + 1);
        } else {
            mTimelineList.onLoadMoreComplete();
        }
    }



    /**
     * index is the adapter position, which does not count the list header, so it lines up with
     * mTimelineItems. bitmap is only used for the share action and is null for likes.
     */
    public void onTimelineClick(int action, int index, Bitmap bitmap) {
        final Timeline timeline = mTimelineItems.get(index);
        switch (action) {
            case R.id.tv_bottom_left: {
                MobclickAgent.onEvent(this, "timeline_like_click");
                likeRequest(timeline);
                break;
            }
            case R.id.tv_bottom_right: {
                MobclickAgent.onEvent(this, "timeline_share_click");
                mShareBitmap = bitmap;
                // Sharing waits for the storage permission. The captured bitmap is kept in
                // mShareBitmap until requestPermissionSuccess runs.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                        "此功能需要读取用户设备外部存储才能使用，本公司承诺此信息不作为任何其他用途，请用户放心使用");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void requestPermissionSuccess(int requestCode) {
        // requestCode is not checked, so any granted permission shares whatever bitmap was stored
        // last.
        ShareHandler.getInstance().shareImageContent(this, null, mShareBitmap);
    }

    /**
     * Shared error listener for both the timeline and like requests, since each passes this. It
     * ends the load-more state, shows the retry text and closes the dialog that a like request may
     * have opened.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mTimelineList.onLoadMoreComplete();
        showEmptyView(null);
        mDialog.dismiss();
    }

    private void timelineRequest(final Integer targetPage) {
        Map<String, String> params = new HashMap<>();
        // Page size is fixed at 10 and the target page is sent as a query parameter; the user id
        // forms the last path segment.
        params.put("per-page", "10");
        params.put("page", targetPage.toString());
        String url = HttpUtil.getUrl(this, "timeline/user" + '/' + mUid, params);
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    JSONArray items = result.getJSONArray("items");
                    List<Timeline> tmpTimeLines = GsonHandler.getInstance().parseJson2List(items, Timeline.class);
                    mMeta = GsonHandler.getInstance().parseJson2Obj(result.getString("_meta"), Meta.class);
                    // Not loading more means a refresh (first load or retry of page 1), so the
                    // list is rebuilt; otherwise the page is appended.
                    if (!mTimelineList.isLoadingMore()) {
                        mTimelineItems.clear();
                        if (tmpTimeLines != null && tmpTimeLines.size() > 0) {
                            mTimelineItems.addAll(tmpTimeLines);
                            mTimeLineAdapter.setItems(mTimelineItems);
                        } else {
                            // An empty first page keeps the header visible by making the adapter
                            // report itself non-empty, so ListView does not swap in mEmptyView;
                            // empty_tip shows the message instead.
                            mTimeLineAdapter.showHeaderWhenEmpty(true);
                            findViewById(R.id.empty_tip).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tmpTimeLines != null && tmpTimeLines.size() > 0) {
                            // An empty later page adds nothing and only ends the loading state
                            // below.
                            mTimelineItems.addAll(tmpTimeLines);
                            mTimeLineAdapter.setItems(mTimelineItems);
                        }
                    }
                    // This runs only after parsing succeeds. If the JSON fails to parse, the catch
                    // ends the loading state and shows the retry view, as the error callback does.
                    mTimelineList.onLoadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    mTimelineList.onLoadMoreComplete();
                    showEmptyView(null);
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request reads the token stored under "token" at send time, so a token saved
                // after login is picked up without rebuilding the request.
                Map<String, String> headers = new HashMap<>();
                SpHandler spHandler = SpHandler.getInstance(TimelineWithHeaderActivity.this);
                headers.put("x-access-token", spHandler.getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                return headers;
            }
        };
        // addRequest returns false when there is no network and nothing is queued, so the loading
        // state is ended and the retry text is shown here.
        boolean isNetworkAvailable = HttpUtil.addRequest(this, request);
        if (!isNetworkAvailable) {
            mTimelineList.onLoadMoreComplete();
            showEmptyView(null);
        }
    }

    // 发送喜欢
    private void likeRequest(final Timeline timeline) {
        // The like is a PUT to timeline/praise/<id>; the server answers with the full array of
        // liker user ids, and that list replaces the local one, so the like state shown always
        // comes from the server.
        String url = HttpUtil.getUrl(this, "timeline/praise" + '/' + timeline.id.toString(), null);
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                // The dialog is closed before parsing so it goes away even when the body cannot be
                // parsed.
                mDialog.dismiss();
                try {
                    JSONArray result = new JSONArray(response);
                    List<Long> likeUsers = new LinkedList<>();
                    for (int i = 0; i < result.length() ; ++i) {
                        Long value = result.getLong(i);
                        likeUsers.add(value);
                    }
                    // Replacing likes_user and notifying the adapter redraws the like icon, since
                    // getView checks this list for the current user.
                    timeline.likes_user = likeUsers;
                    mTimeLineAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TimelineWithHeaderActivity.this, "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                SpHandler spHandler = SpHandler.getInstance(TimelineWithHeaderActivity.this);
                headers.put("x-access-token", spHandler.getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                return headers;
            }
        };
        // The progress dialog is shown only when the request was actually queued, which avoids a
        // dialog that no callback would close.
        if (HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }




    /**
     * Renders mTimelineItems as rows; item positions are plain indexes into the list passed to
     * setItems.
     */
    public class TimelineAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<Timeline> mItems;
        private boolean mShowHeader = false;
        private Context mContext;

        public TimelineAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setItems(List<Timeline> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        public void showHeaderWhenEmpty(boolean show) {
            mShowHeader = show;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            // While mShowHeader is set, ListView treats the adapter as non-empty, so the header
            // stays visible with no rows.
            return mShowHeader ? false : super.isEmpty();
        }

        @Override
        public int getCount() {
            if (mItems != null) {
                return mItems.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned; callers look entries up by index in mTimelineItems
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            String url;
            // getView is only asked for positions below getCount, which is 0 until setItems, so
            // mItems is set whenever this runs.
            final Timeline timeline = mItems.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // One layout holds both the report section and the post section, and a recycled
                // row may have shown either type, so each branch below sets the visibility of
                // both.
                convertView = mInflater.inflate(R.layout.view_timeline_with_header_item, null);
                viewHolder.userHead = (CircleImageView) convertView.findViewById(R.id.iv_timeline_user_head);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_timeline_user_name);
                viewHolder.occurDate = (TextView) convertView.findViewById(R.id.tv_timeline_occur_date);
                viewHolder.occurAddress = (TextView) convertView.findViewById(R.id.tv_timeline_occur_addr);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_timeline_content);
                viewHolder.imageContainer = (PhotoGirdView) convertView.findViewById(R.id.ll_timeline_image_gird);
                viewHolder.bottomLeft = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_left);
                viewHolder.bottomRight = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_right);
                viewHolder.reportMonth = (TextView) convertView.findViewById(R.id.tv_report_month);
                viewHolder.reportTitle = (TextView) convertView.findViewById(R.id.tv_report_title);
                viewHolder.reportTime = (TextView) convertView.findViewById(R.id.tv_report_update_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (timeline.type == 1) { // 月度报告
                // 设置View的显示
                convertView.findViewById(R.id.ll_timeline_view).setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_report_view).setVisibility(View.VISIBLE);
                // The listener is set on every bind so a recycled row opens the report for its
                // current entry, passing the report id with the user's name and school.
                convertView.findViewById(R.id.ll_report_list_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ReportDetailActivity.class);
                        intent.putExtra("report_id", timeline.ext_attr.related_id);
                        intent.putExtra("name", mName);
                        intent.putExtra("school", mSchool);
                        mContext.startActivity(intent);
                    }
                });
                // Characters 5 and 6 of a YYYY-MM month string are the two month digits, so the
                // month needs at least 7 characters.
                viewHolder.reportMonth.setText(timeline.ext_attr.month.substring(5, 7));
                viewHolder.reportTitle.setText(timeline.ext_attr.month + "份报告");
                viewHolder.reportTime.setText("发布日期" + StringUtil.getFullDate(timeline.create_time));
            } else {
                // 设置View的显示
                convertView.findViewById(R.id.ll_timeline_view).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.ll_report_view).setVisibility(View.GONE);
                // An empty header address becomes null so Picasso shows the default head
                // placeholder.
                url = TextUtils.isEmpty(timeline.userinfo.header) ? null : timeline.userinfo.header ;
                Picasso.with(mContext).load(url).placeholder(R.mipmap.default_head_g).into(viewHolder.userHead);
                viewHolder.userName.setText(timeline.userinfo.name);
                viewHolder.occurDate.setText(StringUtil.getFullChsDate(timeline.occur_date));
                viewHolder.occurAddress.setText(timeline.occur_addr);
                viewHolder.content.setText(timeline.content.text);

                // 填充ItemView的图片布局
                int imageCount = timeline.content.imgs.size();
                // Rows with no images hide the grid, so a recycled row does not keep showing the
                // grid of an earlier entry.
                if (imageCount == 0) {
                    viewHolder.imageContainer.setVisibility(View.GONE);
                } else {
                    viewHolder.imageContainer.setVisibility(View.VISIBLE);

                    viewHolder.imageContainer.setUrlImageList(timeline.content.imgs);
                    viewHolder.imageContainer.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("media_image_list", (Serializable) DataFormatUtil.StringList2MediaList(timeline.content.imgs));
                            bundle.putInt("index", position);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
                // The liked state compares the signed-in user id stored under "user_id" with the
                // entry's likes_user list; a null list counts as not liked.
                Long uid = SpHandler.getInstance(mContext).getLong("user_id");
                if (timeline.likes_user != null && ComUtil.isContainUser(timeline.likes_user, uid)) {
                    viewHolder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_like_r, "喜欢", R.color.orange_color);
                } else {
                    viewHolder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_like_n, "喜欢", R.color.text_secondary_color);
                }

                viewHolder.bottomRight.setTextViewStatus(R.mipmap.icon_timeline_share, "分享", R.color.text_secondary_color);
                // Click listeners are set again on every bind so that recycled rows report their
                // current position to onTimelineClick.
                viewHolder.bottomLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTimelineClick(R.id.tv_bottom_left, position, null);
                    }
                });
                // The drawing cache is built when share is tapped, so the bitmap shows the row
                // content as it looks at that moment.
                final View content = convertView.findViewById(R.id.ll_timeline_content);
                viewHolder.bottomRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.buildDrawingCache();
                        Bitmap bitmap = content.getDrawingCache();
                        onTimelineClick(R.id.tv_bottom_right, position, bitmap);
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups; the last three fields serve the report section.
         */
        class ViewHolder {
            PhotoGirdView imageContainer;
            CircleImageView userHead;
            TextView userName;
            TextView occurDate;
            TextView occurAddress;
            TextView content;
            DrawableTextView bottomLeft;
            DrawableTextView bottomRight;

            // 报告
            TextView reportMonth;
            TextView reportTitle;
            TextView reportTime;
        }
    }


}
