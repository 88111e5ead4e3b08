/*
 * Shows the comment thread of one article, whose id comes from the "article_id" intent extra, and
 * lets a logged-in user post a new comment. onCreate wires the swipe-to-refresh layout, the
 * load-more list, the input box and the send button, then fetches the first page. Refresh, retry
 * and a successful post all fetch again with cursor 0; load-more passes the id of the last loaded
 * comment as the cursor. Parsed pages land in mCommentItems, the single list the adapter renders.
 * Volley errors from both requests reach onErrorResponse, which stops every spinner and shows the
 * retry view.
 */
package com.syvenix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.find.Comment;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.CircleImageView;
import com.syvenix.app.view.LoadMoreListView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener, View.OnClickListener {

    // 广播请求刷新
    private static final String BROADCAST_ACTION_REFRESH = "com.syvenix.app.refresh";

    // 跳转requestcode
    private static final int REQUEST_CODE_LOGIN = 1111;

    /**
     * Falls back to 0 when the intent has no "article_id" extra, and is then sent as 0 in both
     * requests.
     */
    private Long mArticleId;

    /**
     * Shared accumulator: first-page responses clear and refill it, load-more responses append to
     * it. The adapter holds this same list object, so edits become visible once setItems calls
     * notifyDataSetChanged.
     */
    private List<Comment> mCommentItems;

    private SwipeRefreshLayout mSwipeLayout;

    private LoadMoreListView mCommentList;
    private View mEmptyView;
    private CommentListAdapter mCommentAdapter;

    private EditText mCommentEdit;
    private TextView mCommentSend;

    private ProgressDialog mDialog;

    /**
     * Rewritten by every parsed list response: true when the page held fewer than 20 comments,
     * which makes onLoadMore stop asking for more pages until a full page arrives again. A null
     * parse result sets it to false.
     */
    private boolean isNoMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comment);

        Intent intent = getIntent();
        // With a null intent no view is wired and no request is sent.
        if(intent != null){
            mArticleId = intent.getLongExtra("article_id", 0);
            mCommentItems = new ArrayList<>();
            // 初始化SwipeRefreshLayout
            mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
            // 设置刷新事件
            mSwipeLayout.setOnRefreshListener(this);
            // 设置进度条的颜色主题
            mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);

            mCommentList = (LoadMoreListView) findViewById(R.id.lv_comment_list);
            mCommentList.setOnLoadMoreListener(this);

            mEmptyView = findViewById(R.id.empty_view);
            // The list shows this view by itself whenever the adapter count is 0; showEmptyView
            // switches it between its progress bar and its text.
            mCommentList.setEmptyView(mEmptyView);

            mCommentAdapter = new CommentListAdapter(this);
            mCommentList.setAdapter(mCommentAdapter);

            mCommentEdit = (EditText) findViewById(R.id.et_comment_edit);
            // mTextWatcher is a field initializer, so it already exists when onCreate runs.
            mCommentEdit.addTextChangedListener(mTextWatcher);
            mCommentSend = (TextView) findViewById(R.id.tv_comment_send);
            mCommentSend.setOnClickListener(this);

            mDialog = new ProgressDialog(this);

            // Cursor 0 asks for the newest page and makes the response replace the list.
            commentListRequest(mArticleId, 0L);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_comment_send:  // 发布评论
                MobclickAgent.onEvent(this, "article_comment_submit_click");
                // The keyboard is hidden before the login check, so it closes on both paths.
                ComUtil.hideSoftKeyboard(this, mCommentEdit);
                // Trimmed whitespace-only input posts nothing, even though the watcher enabled the
                // button for it.
                if(ComUtil.isLogin(this)) {
                    String content = mCommentEdit.getText().toString().trim();
                    if(!TextUtils.isEmpty(content)) {
                        commentPostRequest(mArticleId, content);
                    }
                } else {
                    Intent loginIntent = new Intent(this, LoginInnerActivity.class);
                    // Nothing clears the typed text, so after logging in the user can tap send
                    // again to post it.
                    startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
                }
                break;
        }
    }

    /**
     * 成功登陆之后回调方法，用于评论
     * @param requestCode
     *              请求码
     * @param resultCode
     *              回调结果
     * @param data
     *              数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled login does nothing.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    // Screens listening for this action get "refresh_reason" = "login"; the
                    // pending comment is not posted automatically.
                    Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
                    intent.putExtra("refresh_reason", "login");
                    sendBroadcast(intent);
                    // 设置结果码，回调给打开此Activity的页面
                    setResult(Activity.RESULT_OK, null);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at cursor 0 means the response clears and replaces the list instead of
        // appending.
        commentListRequest(mArticleId, 0L);
    }

    @Override
    public void onLoadMore() {
        // Example: with 20 comments loaded and the last one's id 345, the next request sends
        // comment_id=345. With no items, or after a short page, the footer is just closed so the
        // list does not stay in its loading state.
        if(mCommentItems.size() > 0 && !isNoMoreData) {
            Comment commentItem = mCommentItems.get(mCommentItems.size() - 1);
            commentListRequest(mArticleId, commentItem.id);
        } else {
            mCommentList.onLoadMoreComplete();
        }
    }

    /**
     * 设置空视图
     */
    private void showEmptyView(String str) {
        // A non-empty message is shown as plain text with the spinner hidden.
        if(!TextUtils.isEmpty(str)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(str);
        } else {
            // A null or empty argument shows the retry state: the text keeps whatever it already
            // shows, and tapping it brings back the spinner and reloads the first page.
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    commentListRequest(mArticleId, 0L);
                }
            });
        }
    }

    /**
     * 网络请求
     * 获取评论列表
     */
    private void commentListRequest(final Long articleId, Long comment_id) {
        // The page size of 20 must match the size checked after parsing, or isNoMoreData would be
        // wrong.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pre_page", "20");
        params.put("article_id", articleId.toString());
        params.put("comment_id", comment_id.toString());
        // The address comes from HttpUtil.getUrl using the "comment/query" path and these query
        // params.
        String url = HttpUtil.getUrl(this, "comment/query", params);
        Log.v(TAG, "url = " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);

                try {
                    // The body must be a JSON array; anything else throws and lands in the catch
                    // block below.
                    JSONArray jsonArray = new JSONArray(response);
                    List<Comment> commentItems = GsonHandler.getInstance().parseJson2List(jsonArray, Comment.class);
                    // Example: a reply with 7 comments sets true, which stops load-more; a reply
                    // with exactly 20 sets false.
                    if(commentItems != null && commentItems.size() < 20) {
                        isNoMoreData = true;
                    } else {
                        isNoMoreData = false;
                    }
                    // The cursor decides whether this response is a load-more page to append or a
                    // first page (initial load, pull-to-refresh, retry, after posting) that
                    // replaces everything, even while a load-more is still running.
                    if(comment_id == 0) {
                        mCommentItems.clear();
                        // An empty first page still calls setItems so stale rows disappear, then
                        // shows the no-comments text in the empty view.
                        if(commentItems != null && commentItems.size() > 0){
                            mCommentItems.addAll(commentItems);
                            mCommentAdapter.setItems(mCommentItems);
                        } else {
                            // 这里要设置空数据
                            mCommentAdapter.setItems(mCommentItems);
                            showEmptyView("无评论");
                        }
                    } else {
                        // An empty load-more page changes nothing; isNoMoreData was already set
                        // true by the size check.
                        if(commentItems != null && commentItems.size() > 0){
                            mCommentItems.addAll(commentItems);
                            mCommentAdapter.setItems(mCommentItems);
                        }
                    }
                    // Both indicators are reset on every parsed response, whichever path started
                    // the request. A parse exception resets them as a failed request does and
                    // shows the retry view.
                    mSwipeLayout.setRefreshing(false);
                    mCommentList.onLoadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyView(null);
                    mSwipeLayout.setRefreshing(false);
                    mCommentList.onLoadMoreComplete();
                }
            }
        }, this) {
            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from SpHandler under "token" each time the request is sent;
                // the post request builds the same three headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(ArticleCommentActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };

        // When HttpUtil.addRequest returns false no response will arrive, so the spinners are
        // reset here and the retry view is shown.
        if(!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mCommentList.onLoadMoreComplete();
        }
    }

    /**
     * 网络请求
     * 发表评论
     */
    private void commentPostRequest(final Long articleId, final String content) {
        // POSTs to the "comment" path with no query params; the body comes from getBody below.
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "comment", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                // Any reply ends the wait, so the dialog closes before parsing.
                mDialog.dismiss();
                try {
                    Comment commentItem = GsonHandler.getInstance().parseJson2Obj(response, Comment.class);
                    // A non-null parsed Comment counts as success: clearing the field disables
                    // send through the watcher, and the first-page reload brings the new comment
                    // into the list.
                    if(commentItem != null) {
                        mCommentEdit.setText("");
                        commentListRequest(mArticleId, 0L);
                        // 设置结果码，回调给打开此Activity的页面
                        setResult(Activity.RESULT_OK, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable reply tells the user, as an unreadable error reply does.
                    Toast.makeText(ArticleCommentActivity.this, "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }, this) {
            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(ArticleCommentActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is a JSON object with "article_id" and "content", turned into bytes
                // with the platform default charset, which is UTF-8 on Android.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("article_id", articleId.toString());
                params.put("content", content);
                JSONObject jsonObject = new JSONObject(params);
                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };

        // The progress dialog appears only when the request was queued; otherwise nothing is
        // shown.
        if(HttpUtil.addRequest(this, request)) {
            mDialog.show();
        }
    }

    /**
     * 评论文本监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.v(TAG, "beforeTextChanged:" + s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v(TAG, "onTextChanged:" + s.toString());
            String string = s.toString();
            // The button is enabled while the field holds any character, spaces included; onClick
            // trims before posting.
            if(!TextUtils.isEmpty(string)) {
                mCommentSend.setTextColor(getResources().getColor(R.color.green_color));
                mCommentSend.setEnabled(true);
            } else {
                mCommentSend.setTextColor(getResources().getColor(R.color.text_secondary_color));
                mCommentSend.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.v(TAG, "afterTextChanged:" + s.toString());
        }
    };

    /**
     * Renders whatever list setItems last received, holding the reference itself rather than a
     * copy.
     */
    public class CommentListAdapter extends BaseAdapter {

        private Context mContext;
        private List<Comment> mItems;

        class ViewHolder {
            CircleImageView commentHead;
            TextView commentName;
            TextView commentTime;
            TextView commentContent;
        }

        public CommentListAdapter(Context context) {
            mContext = context;
        }

        public void setItems(List<Comment> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 rows before the first setItems call, which keeps the empty view visible.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeating
            // findViewById for each row.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_article_comment_item, null);

                viewHolder.commentHead = (CircleImageView)convertView.findViewById(R.id.iv_comment_user_head);
                viewHolder.commentName = (TextView)convertView.findViewById(R.id.tv_comment_user_name);
                viewHolder.commentTime = (TextView)convertView.findViewById(R.id.tv_comment_time);
                viewHolder.commentContent = (TextView)convertView.findViewById(R.id.tv_comment_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Comment commentItem = mItems.get(position);
            // The avatar loads only when the user and its attributes exist; an empty header
            // becomes a null path, for which Picasso shows the placeholder.
            if(commentItem.user != null && commentItem.user.attributes != null) {
                String url = !TextUtils.isEmpty(commentItem.user.attributes.header) ? commentItem.user.attributes.header : null;
                Picasso.with(mContext).load(url).placeholder(R.mipmap.default_head_g).into(viewHolder.commentHead);
            }
            viewHolder.commentName.setText(commentItem.user != null ? commentItem.user.name : "");
            // The time text comes from StringUtil.prettyDateWithReference applied to update_time.
            viewHolder.commentTime.setText(StringUtil.prettyDateWithReference(commentItem.update_time));
            viewHolder.commentContent.setText(commentItem.content);

            return convertView;
        }
    }

    /**
     * Both requests register this activity as their error listener, so this one handler stops the
     * list spinners and closes the post dialog, whichever request failed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // The retry text appears only while the list is empty, because the list shows the empty
        // view only then.
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mCommentList.onLoadMoreComplete();
        mDialog.dismiss();
    }
}
