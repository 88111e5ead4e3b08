/*
 * Shows one user's timeline as a paged, pull-to-refresh list and lets the viewer act on each
 * entry, with the allowed actions picked by the stored user role. onCreate reads the target user
 * from the intent and asks for page 1; timelineRequest then either replaces or extends the shared
 * mTimelineItems list and hands it to TimelineAdapter, whose row buttons call back into
 * onTimelineClick. For role 3 those buttons lead to a confirmed delete or to copying an entry to
 * users chosen in another screen; for other roles they lead to a like and to sharing a snapshot of
 * the row once storage permission is granted. Every request is a Volley request carrying the same
 * three headers, and one ProgressDialog covers delete, like and copy.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.network.timeline.Content;
import com.syvenix.app.network.timeline.Result;
import com.syvenix.app.network.timeline.Timeline;
import com.syvenix.app.network.timeline.Timeline_Post;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.DrawableTextView;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.PhotoGirdView;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener{
    /**
     * Request codes that let onActivityResult tell a return from the edit screen apart from a
     * return from the copy-target selection screen.
     */
    private static final int REQUEST_CODE_EDIT = 3333;
    private static final int REQUEST_CODE_SELECT = 4444;

    /**tool bar**/
    private ToolBarView mToolBar;
    /**timeline list**/
    private SwipeRefreshLayout mSwipeLayout;
    private LoadMoreListView mTimelineList;
    /**
     * Backing list shared with the adapter through setItems: a refresh clears and refills it,
     * load-more appends to it, and a delete removes one object from it.
     */
    private List<Timeline> mTimelineItems;
    private TimelineAdapter mTimeLineAdapter;
    /**empty**/
    private View mEmptyView;

    /**
     * Passed on to the report detail screen when a report row is tapped.
     */
    private String mSchool;
    /**uid**/
    private String mUid;
    private String mName;
    /**
     * Defaults to 1 when the extra is absent; any other value adds the suffix to the title in
     * onCreate.
     */
    private Integer mStatus;
    /**
     * Stored user role; the value 3 switches the edit button, the list endpoint and the meaning of
     * both row buttons.
     */
    private int mRole;
    /**
     * Copy requests still unfinished; forwardRequest sets it to the number of target users and
     * each reply, failure or unqueued request takes one off, closing the dialog at zero.
     */
    private int mForwardCount;
    /**
     * Paging info from the _meta object of the latest list response, replaced on every response
     * and read by onLoadMore.
     */
    private Meta mMeta;
    /**
     * Entry chosen for copying; it has to stay set from the tap until the selection screen
     * returns, because forwardRequest reads it only then.
     */
    private Timeline mForwardTimeline;
    /**
     * Snapshot of the tapped row, held between the share tap and requestPermissionSuccess.
     */
    private Bitmap mShareBitmap;

    /**
     * Shared by delete, like and copy; their success paths and onErrorResponse dismiss it.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        Intent intent = getIntent();
        if (intent != null){
            mUid = intent.getStringExtra("uid");
            mName = intent.getStringExtra("name");
            mSchool = intent.getStringExtra("school");
            mStatus = intent.getIntExtra("status", 1);
        }
        // Read once here; the adapter reads its own copy of the same stored value.
        mRole = SpHandler.getInstance(this).getInteger("user_role");

        mTimelineItems = new ArrayList<>();
        //tool bar
        mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        // Status 1 gets the plain title, every other status gets the suffixed one.
        if (mStatus == 1){
            mToolBar.getTitle().setText(mName + "的留学生活");
        }else{
            mToolBar.getTitle().setText(mName + "的留学生活" + "(停用)");
        }
        //timeline list
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);
        mTimelineList = (LoadMoreListView)findViewById(R.id.lv_timeline_list);
        mTimelineList.setOnLoadMoreListener(this);
        //set empty view
        mEmptyView = findViewById(R.id.empty_view);
        // The list shows mEmptyView whenever the adapter count is 0; showEmptyView swaps its
        // progress bar for a text.
        mTimelineList.setEmptyView(mEmptyView);
        mTimeLineAdapter = new TimelineAdapter(this);
        mTimelineList.setAdapter(mTimeLineAdapter);


        //role
        if (mRole == 3) {
            // Only role 3 gets the edit button; for others it is hidden so onClick never sees it.
            mToolBar.getOperator1().setOnClickListener(this);
        }else{
            mToolBar.getOperator1().setVisibility(View.GONE);
        }

        //request timeline data
        timelineRequest(1);
        //progress
        mDialog = new ProgressDialog(this);
        //share
        ShareHandler.getInstance().configPlatforms(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the editor for result, so a saved edit reloads the list in onActivityResult.
            case R.id.iv_operator1:
                MobclickAgent.onEvent(this, "timeline_edit_click");
                Intent intent = new Intent(this, TimelineEditActivity.class);
                intent.putExtra("name",mName);
                intent.putExtra("uid",mUid);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns are ignored for both request codes.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_SELECT:
                    // The selection screen returns the chosen user ids, which become the copy
                    // targets in forwardRequest.
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    if (result != null){
                        forwardRequest(result);
                    }
                    break;
                case REQUEST_CODE_EDIT:
                    // Reloads from page 1 after an edit and reports RESULT_OK so the calling
                    // screen also knows the data changed.
                    timelineRequest(1);
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The list is not loading more here, so the response replaces mTimelineItems instead of
        // appending.
        timelineRequest(1);
    }

    @Override
    public void onLoadMore() {
        // With currentPage 2 and pageCount 3 this asks for page 3; at 3 of 3 it only ends the
        // footer, since there is nothing more to fetch.
        if (mMeta.currentPage < mMeta.pageCount){
            timelineRequest(mMeta.currentPage + 1);
        }else{
            mTimelineList.onLoadMoreComplete();
        }
    }

    /**
     * A non-empty tip is shown as plain text; a null or empty tip shows the retry text with a tap
     * handler that brings the progress bar back and reloads page 1.
     */
    private void showEmptyView(String tip){
        if (!TextUtils.isEmpty(tip)){
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView)mEmptyView.findViewById(R.id.empty_view_text)).setText(tip);
        }else{
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView)mEmptyView.findViewById(R.id.empty_view_text)).setText("加载失败，点击重试");
            // The retry listener is attached only in this failure branch, so an empty-list tip has
            // no tap action.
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

    /**
     * viewId is the id of the tapped bottom button. The same two buttons mean delete and copy for
     * role 3, and like and share for other roles.
     */
    public void onTimelineClick(int viewId, final int position, Bitmap bitmap) {
        // position indexes mTimelineItems as it is at tap time; bitmap is non-null only for the
        // share path of non-role-3 users.
        switch (viewId){
                case R.id.tv_bottom_left:
                    if (mRole == 3){
                        MobclickAgent.onEvent(this, "timeline_delete_click");
                        // The entry is captured now, so confirming later still deletes this object
                        // even if the list was refreshed while the dialog was open.
                        final Timeline item = mTimelineItems.get(position);
                        final PublicAlertDialog dialog = new PublicAlertDialog(this);
                        dialog.setTitleText("温馨提示");
                        dialog.setContentText("是否要删除这条留学生活？");
                        dialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                deleteRequestForRole3(item);
                            }
                        });
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else{
                        MobclickAgent.onEvent(this, "timeline_like_click");
                        likeRequest(position);
                    }
                    break;
                case R.id.tv_bottom_right:
                    if (mRole == 3){
                        MobclickAgent.onEvent(this, "timeline_forward_click");
                        // Stored for forwardRequest, which runs only after the selection screen
                        // returns with REQUEST_CODE_SELECT.
                        mForwardTimeline = mTimelineItems.get(position);
                        //forward
                        Intent intent= new Intent(this, TimelineFollowActivity.class);
                        intent.putExtra("name",mName);
                        intent.putExtra("uid", mUid);
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                    }else {
                        MobclickAgent.onEvent(this, "timeline_share_click");
                        //share
                        this.mShareBitmap = bitmap;
                        // Sharing goes on in requestPermissionSuccess, which reads mShareBitmap,
                        // so the bitmap is stored before the permission is asked for.
                        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, "此功能需要读取用户设备外部存储才能使用，本公司承诺此信息不作为任何其他用途，请用户放心使用");
                    }
                    break;
        }
    }

    @Override
    public void requestPermissionSuccess(int code) {
        // Shares only the snapshot image taken from the row's content area.
        ShareHandler.getInstance().shareImageContent(TimelineActivity.this, null, mShareBitmap);
    }

    /**
     * Binds mTimelineItems to rows in two layouts chosen by entry type: a report card that opens
     * the report detail, or a timeline entry with text, an image grid and role-dependent buttons
     * that call back into onTimelineClick.
     */
    public class TimelineAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        private Context mContext;
        /**
         * Separate from the activity's mRole but read from the same stored key, so both agree
         * unless the value changes while the screen is open.
         */
        private int mRole;
        private List<Timeline> mItems;

        public TimelineAdapter(Context context){
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            mRole = SpHandler.getInstance(context).getInteger("user_role");
        }

        /**
         * Keeps the reference it is given, not a copy, so later changes to the activity's list
         * show up on the next notify.
         */
        public void setItems(List<Timeline> items){
            this.mItems = items;
            notifyDataSetChanged();
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reads by position from the list last passed to setItems, which getCount also sizes.
            final Timeline timeline = mItems.get(position);
            ViewHolder holder;
            // Rows are inflated once and their views cached in the tag; recycled rows reuse them,
            // so every bind below resets visibility, text and listeners for the layout it shows.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_timeline_item,null);
                holder.occurDate = (TextView)convertView.findViewById(R.id.tv_timeline_occur_date);
                holder.occurAddress = (TextView)convertView.findViewById(R.id.tv_timeline_occur_addr);
                holder.content = (TextView)convertView.findViewById(R.id.tv_timeline_content);
                holder.imageContainer = (PhotoGirdView) convertView.findViewById(R.id.ll_timeline_image_gird);
                holder.topRight = (DrawableTextView) convertView.findViewById(R.id.tv_top_right);
                holder.bottomLeft = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_left);
                holder.bottomRight = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_right);
                //report
                holder.reportMonth = (TextView)convertView.findViewById(R.id.tv_report_month);
                holder.reportTitle = (TextView)convertView.findViewById(R.id.tv_report_title);
                holder.reportTime = (TextView)convertView.findViewById(R.id.tv_report_update_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            //type 1=report
            if (timeline.type == 1){
                // Type 1 is a report: the timeline layout is hidden and the report layout shown,
                // and the reverse in the else branch, since a recycled row may have shown the
                // other one.
                convertView.findViewById(R.id.ll_timeline_view).setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_report_view).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.ll_report_list_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ReportDetailActivity.class);
                        intent.putExtra("report_id",timeline.ext_attr.related_id);
                        intent.putExtra("school",mSchool);
                        mContext.startActivity(intent);
                    }
                });
                // Takes the characters at indexes 5 and 6 of month, which for a yyyy-MM value are
                // the two month digits.
                holder.reportMonth.setText(timeline.ext_attr.month.substring(5,7));
                holder.reportTitle.setText(timeline.ext_attr.month + "份报告");
                holder.reportTime.setText("发布日期" + StringUtil.getFullDate(timeline.create_time));
            }else{
                convertView.findViewById(R.id.ll_timeline_view).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.ll_report_view).setVisibility(View.GONE);
                //role 3
                if (mRole == 3){
                    // Role 3 sees a like count here, for example two likers give the text with +2
                    // in the highlight color, and the plain label when there are none.
                    holder.topRight.setVisibility(View.VISIBLE);
                    if (timeline.likes_user != null && timeline.likes_user.size() > 0){
                        holder.topRight.setTextViewStatus(R.mipmap.icon_timeline_like_small_r,"喜欢+" + timeline.likes_user.size(),R.color.orange_color);
                    }else{
                        holder.topRight.setTextViewStatus(R.mipmap.icon_timeline_like_small_n, "喜欢",R.color.text_secondary_color);
                    }
                }else{
                    holder.topRight.setVisibility(View.GONE);
                }
                //content
                holder.occurDate.setText(StringUtil.getFullChsDate(timeline.occur_date));
                holder.occurAddress.setText(timeline.occur_addr);
                holder.content.setText(timeline.content.text);
                // Zero images hides the grid; otherwise the grid gets the URL list and a tap opens
                // the preview at the tapped index.
                int imageSize = timeline.content.imgs.size();
                if (imageSize == 0){
                    holder.imageContainer.setVisibility(View.GONE);
                }else{
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.imageContainer.setUrlImageList(timeline.content.imgs);
                    holder.imageContainer.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                            Bundle bundle = new Bundle();
                            // The URL list is turned into a media list for the preview screen,
                            // passed with the tapped index.
                            bundle.putSerializable("media_image_list",(Serializable) DataFormatUtil.StringList2MediaList(timeline.content.imgs));
                            bundle.putInt("index",index);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
                //bottom bar
                if (mRole == 3){
                    // For role 3 the same two buttons are relabelled as delete and copy, matching
                    // the branches in onTimelineClick.
                    holder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_delete, "删除",R.color.text_secondary_color);
                    holder.bottomRight.setTextViewStatus(R.mipmap.icon_timeline_forward, "拷贝",R.color.text_secondary_color);
                }else{
                    // The current user's id from storage; the like button is highlighted only when
                    // that id is in likes_user.
                    Long id = SpHandler.getInstance(mContext).getLong("user_id");
                    if (timeline.likes_user != null && ComUtil.isContainUser(timeline.likes_user, id)){
                        holder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_like_r, "喜欢",R.color.orange_color);
                    }else{
                        holder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_like_n, "喜欢",R.color.text_secondary_color);
                    }
                    holder.bottomRight.setTextViewStatus(R.mipmap.icon_timeline_share, "分享",R.color.text_secondary_color);
                }
                // Set on every bind so a recycled row reports its current position, not the one it
                // was first built for.
                holder.bottomLeft.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onTimelineClick(R.id.tv_bottom_left,position,null);
                    }
                });
                // The content area is captured here so the share tap can snapshot just that part
                // of the row.
                final View content = convertView.findViewById(R.id.ll_timeline_content);
                holder.bottomRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mRole == 3){
                            onTimelineClick(R.id.tv_bottom_right,position,null);
                        }else {
                            // Builds the drawing cache of the content area and passes that bitmap
                            // on for sharing.
                            content.buildDrawingCache();
                            Bitmap bitmap = content.getDrawingCache();
                            onTimelineClick(R.id.tv_bottom_right,position,bitmap);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the row's subviews so recycled rows skip the findViewById lookups.
         */
        class ViewHolder{
            TextView occurDate;
            TextView occurAddress;
            TextView content;
            PhotoGirdView imageContainer;
            DrawableTextView topRight;
            DrawableTextView bottomLeft;
            DrawableTextView bottomRight;
            TextView reportMonth;
            TextView reportTitle;
            TextView reportTime;
        }
    }

    /**
     * Deletes the entry taken when the delete button was tapped, and removes that same object from
     * the list in the response, so a refresh in between cannot make it drop a different row.
     */
    private void deleteRequestForRole3(final Timeline timeline){
        // The DELETE targets the entry's id, so the server side acts on the captured entry.
        String url = HttpUtil.getUrl(this, "timeline/" + timeline.id.toString(), null);
        StringRequest request = new StringRequest(Request.Method.DELETE,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                // Closes the dialog shown when the request was queued, before the body is parsed,
                // so a parse failure cannot leave it open.
                mDialog.dismiss();
                try {
                    Result delete = GsonHandler.getInstance().parseJson2Obj(response, Result.class);
                    // The list changes only when the server reports a true result; a false result
                    // leaves the row in place.
                    if (delete != null && delete.result){
                        // remove(Object) drops the first element equal to the captured entry, so a
                        // changed index does not matter.
                        mTimelineItems.remove(timeline);
                        mTimeLineAdapter.setItems(mTimelineItems);
                        // Tells the calling screen the timeline changed, as after an edit.
                        setResult(RESULT_OK);
                        if (mTimelineItems.size() == 0){
                            showEmptyView("暂无留学生活");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // Token, source and language headers are built on each send, so a newly stored
                // token is used.
                header.put("x-access-token", SpHandler.getInstance(TimelineActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // The dialog is shown only when the request was queued; otherwise no callback would ever
        // dismiss it.
        if(HttpUtil.addRequest(this,request)){
            mDialog.show();
        }
    }

    /**
     * timeline
     */
    private void timelineRequest(Integer page) {
        // Ten entries per page; onLoadMore asks for the next page number only while currentPage is
        // below pageCount.
        Map<String,String> params = new HashMap<String,String>();
        params.put("per-page","10");
        params.put("page",page.toString());
        String url;
        // Role 3 reads from the list endpoint, other roles from the user endpoint, both for mUid.
        if (mRole == 3) {
            url = HttpUtil.getUrl(this,"timeline/list/" + mUid, params);
        }else{
            url = HttpUtil.getUrl(this,"timeline/user/" + mUid, params);
        }
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("items");
                    List<Timeline> items = GsonHandler.getInstance().parseJson2List(array, Timeline.class);
                    // Replaced on every response, so onLoadMore always works from the page last
                    // received.
                    mMeta = GsonHandler.getInstance().parseJson2Obj(object.getString("_meta"), Meta.class);
                    // Replace or append is chosen by the list view's loading state when the
                    // response arrives, not by the page number that was asked for.
                    if (!mTimelineList.isLoadingMore()){
                        mTimelineItems.clear();
                        if (items != null && items.size() > 0){
                            mTimelineItems.addAll(items);
                            mTimeLineAdapter.setItems(mTimelineItems);
                        }else{
                            // An empty first page still goes to the adapter so its count of 0
                            // shows the empty view, here with the no-entries tip.
                            mTimeLineAdapter.setItems(mTimelineItems);
                            showEmptyView("暂无留学生活");
                        }
                    }else{
                        if (items != null && items.size() > 0){
                            mTimelineItems.addAll(items);
                            mTimeLineAdapter.setItems(mTimelineItems);
                        }
                    }
                    // Both indicators are stopped on every path, since either a refresh or a
                    // load-more may have started this request.
                    mSwipeLayout.setRefreshing(false);
                    mTimelineList.onLoadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyView(null);
                    mSwipeLayout.setRefreshing(false);
                    mTimelineList.onLoadMoreComplete();
                }
            }
        }, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(TimelineActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // A request that could not be queued gets no callback, so the same cleanup as a failure
        // runs here.
        if (! HttpUtil.addRequest(this, request)){
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mTimelineList.onLoadMoreComplete();
        }
    }

    private void likeRequest(final int index) {
        // The entry is captured before sending; the response updates this object even if the list
        // changed meanwhile.
        final Timeline item = mTimelineItems.get(index);
        String url = HttpUtil.getUrl(this, "timeline/praise/" + item.id.toString(), null);

        StringRequest request = new StringRequest(Request.Method.PUT,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                try {
                    // The response is the full array of liker ids; for example [5, 9] gives two
                    // likers and replaces the old list rather than adding to it.
                    JSONArray array = new JSONArray(response);
                    List<Long> list = new LinkedList<Long>();
                    for (int i = 0;i < array.length();i ++){
                        list.add(array.getLong(i));
                    }
                    item.likes_user = list;
                    // A redraw updates both the role-3 like count and the highlighted like button
                    // from the new list.
                    mTimeLineAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("x-access-token", SpHandler.getInstance(TimelineActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        if(HttpUtil.addRequest(this,request)){
            mDialog.show();
        }
    }

    private void forwardRequest(final ArrayList<String> uids) {
        // The dialog and the count are set on the main thread before the worker starts, so every
        // reply finds the full count.
        mDialog.show();
        mForwardCount = uids.size();

        // A worker thread builds one post from the chosen entry and queues one request per target
        // user id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timeline_Post post = new Timeline_Post();
                Content content = new Content();
                // The copy takes the entry's text, image list, address and a reformatted occur
                // date; id, likes and type are not carried over.
                content.text = mForwardTimeline.content.text;
                content.imgs = mForwardTimeline.content.imgs;
                post.content = content;
                post.occur_addr = mForwardTimeline.occur_addr;
                post.occur_date = StringUtil.getFullDate(mForwardTimeline.occur_date);
                for (String id :uids){
                    postTimelineRequest(post,id);
                }
            }
        }).start();
    }

    /**
     * Sends one copy to one user: the body is an object with occur_addr, occur_date and a content
     * object holding text and imgs, posted with copy=1 to that user's timeline path.
     */
    private void postTimelineRequest(Timeline_Post timeline,String uid) {
        JSONObject jsonObj = null;
        try {
            //content
            Map<String,String> contentMap = new HashMap<String, String>();
            contentMap.put("text",timeline.content.text);
            JSONObject contentJsonObj = new JSONObject(contentMap);
            // Builds a JSON array from the image list, one string element per URL.
            JSONArray imgs = new JSONArray(timeline.content.imgs);
            contentJsonObj.put("imgs",imgs);
            //timeline
            Map<String,String> map = new HashMap<String, String>();
            map.put("occur_addr",timeline.occur_addr);
            map.put("occur_date",timeline.occur_date);

            jsonObj = new JSONObject(map);
            jsonObj.put("content",contentJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj != null){
            Log.v(TAG,"body = " + jsonObj.toString());
            Map<String,String> params = new HashMap<String,String>();
            params.put("copy","1");
            String url = HttpUtil.getUrl(this,"timeline/" + uid, params);
            JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST,url,jsonObj,new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.v(TAG, "onResponse = " + response.toString());
                    mForwardCount --;
                    // With three target users the count goes 3, 2, 1, 0, and the reply that
                    // reaches zero closes the dialog, shows the done toast and reports RESULT_OK.
                    if (mForwardCount <= 0){
                        mDialog.dismiss();
                        Toast.makeText(TimelineActivity.this, "拷贝完成", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                    }
                    try {
                        Timeline timeline = GsonHandler.getInstance().parseJson2Obj(response.toString(), Timeline.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs the base class error handling, then counts this copy as finished.
                    TimelineActivity.super.onErrorResponse(error);
                    countCopyWithoutReply();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("x-access-token", SpHandler.getInstance(TimelineActivity.this).getString("token"));
                    header.put("x-access-from", "app");
                    header.put("x-language", "zh");
                    Log.v(TAG, "header = " + header.keySet().toString());
                    return header;
                }
            };
            // A copy that cannot be queued gets no callback, so it is counted as finished here,
            // on the main thread where the responses count.
            if (!HttpUtil.addRequest(this,request)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countCopyWithoutReply();
                    }
                });
            }
        }
    }

    /**
     * Counts a copy that got no successful reply (it failed, or could not be queued) as finished,
     * so the dialog still closes after the last copy, without the success toast.
     */
    private void countCopyWithoutReply() {
        // With two targets, a success followed by a failure closes the dialog without the toast,
        // because the toast comes only from a success that brings the count to zero.
        mForwardCount --;
        if (mForwardCount <= 0){
            mDialog.dismiss();
        }
    }

    /**
     * Error listener for the list, delete and like requests, which pass this activity as their
     * listener; it stops both list indicators, shows the retry view and closes the dialog
     * whichever request failed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mTimelineList.onLoadMoreComplete();
        mDialog.dismiss();
    }
}
