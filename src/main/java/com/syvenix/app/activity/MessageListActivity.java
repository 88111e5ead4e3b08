/*
 * Shows an inbox as a paged list fed by a Volley-based API, with pull-to-refresh, load-more
 * paging, tap-to-read and long-press delete. Each list, read or delete request adds the same token
 * and client headers and names this activity as its shared error listener. List responses either
 * replace or extend mMessageItems, which the inner adapter holds by reference and redraws after
 * setItems. The last item's id is the cursor for the next page, and isNoMoreData stops paging once
 * a short page arrives. The empty view doubles as the no-messages notice and as a tap-to-retry
 * control after failures.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.message.Message;
import com.syvenix.app.network.timeline.Result;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener {
    private MessageListAdapter mMessageAdapter;

    private LoadMoreListView mMessageList;
    private View mEmptyView;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Single list owned by the activity; the adapter receives this same reference through
     * setItems, so additions and removals here appear once setItems runs and calls
     * notifyDataSetChanged.
     */
    private List<Message> mMessageItems;
    /**
     * Shown only while a delete request is in progress; dismissed by the delete response or by
     * onErrorResponse.
     */
    private ProgressDialog mDialog;
    /**
     * Set after each parsed list response: true when a page held fewer than 20 items, false for a
     * full page or a null parse result; onLoadMore checks it before asking for more.
     */
    private boolean isNoMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        mMessageItems = new ArrayList<Message>();

        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);

        mMessageList = (LoadMoreListView)findViewById(R.id.lv_message_list);
        mMessageList.setOnLoadMoreListener(this);
        mEmptyView = findViewById(R.id.empty_view);
        // The list shows mEmptyView only while the adapter reports zero rows, so the retry and
        // no-messages states set by showEmptyView stay hidden whenever rows remain.
        mMessageList.setEmptyView(mEmptyView);
        mMessageAdapter = new MessageListAdapter(this);
        mMessageList.setAdapter(mMessageAdapter);

        mDialog = new ProgressDialog(this);

        // 0L asks for the first page, and the response path then replaces the list instead of
        // appending.
        messageListRequest(0L);
    }

    /**
     * A non-empty str shows that text as a plain notice; null or empty keeps the current text but
     * turns it into a retry control.
     */
    private void showEmptyView(String str) {
        if (!TextUtils.isEmpty(str)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView)mEmptyView.findViewById(R.id.empty_view_text)).setText(str);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            // Tapping the text swaps back to the progress bar and reloads the first page, which on
            // success replaces the list.
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);

                    messageListRequest(0L);
                }
            });
        }
    }

    /**
     * index is the adapter position at the moment of the long press; it is turned into a Message
     * only after the user confirms, inside messageDeleteRequest.
     */
    private void showDeleteDialog(Context context, final int index){
        final PublicAlertDialog dialog = new PublicAlertDialog(context);

        dialog.setTitleText("温馨提示");
        dialog.setContentText("是否要删除这条消息？");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                messageDeleteRequest(index);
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

    @Override
    public void onLoadMore() {
        // Paging needs an item to serve as cursor and a previous page that was full. For example,
        // after a 20-item page the last message's id becomes max for the next request; after a
        // 7-item page isNoMoreData is true and every further call just completes the footer so its
        // spinner stops.
        if (mMessageItems.size() > 0 && !isNoMoreData) {
            Message info = mMessageItems.get(mMessageItems.size() - 1);
            messageListRequest(info.id);
        } else {
            mMessageList.onLoadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at the first page; the swipe spinner is stopped in the
        // response, error or queue-failure path.
        messageListRequest(0L);
    }

    private void messageListRequest(final Long message_id) {
        Map<String, String> params = new HashMap<String, String>();
        // The page size here must match the 20 used in onResponse to detect the last page;
        // changing only one makes paging stop early or keep asking for empty pages.
        params.put("limit", "20");

        // a non-zero id requests the page that follows this message
        if(message_id!=0) {
            params.put("max", message_id.toString());
        }

        String url = HttpUtil.getUrl(this, "inbox", params);
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonarray = json.getJSONArray("items");

                    List<Message> listMessages = GsonHandler.getInstance().parseJson2List(jsonarray, Message.class);
                    if(listMessages != null && listMessages.size() < 20) {
                        isNoMoreData = true;
                    } else {
                        isNoMoreData = false;
                    }

                    // A first-page response (first load, pull-to-refresh or retry) replaces the
                    // whole list, even while a load-more is still running; only a later page
                    // appends.
                    if(message_id == 0){
                        mMessageItems.clear();
                        if (listMessages != null && listMessages.size() > 0) {
                            mMessageItems.addAll(listMessages);
                            mMessageAdapter.setItems(mMessageItems);
                        } else {
                            mMessageAdapter.setItems(mMessageItems);
                            showEmptyView("无消息");
                        }
                    }else {
                        if (listMessages != null && listMessages.size() > 0) {
                            mMessageItems.addAll(listMessages);
                            mMessageAdapter.setItems(mMessageItems);
                        }
                    }
                    // Both spinners are stopped whatever started the request, since nothing
                    // records whether it was a refresh, a retry or a load-more.
                    mSwipeLayout.setRefreshing(false);
                    mMessageList.onLoadMoreComplete();
                }catch (Exception e) {
                    e.printStackTrace();
                    showEmptyView(null);
                    mSwipeLayout.setRefreshing(false);
                    mMessageList.onLoadMoreComplete();
                }
            }
        }, MessageListActivity.this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(MessageListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = "+headers.keySet().toString());
                return headers;
            }
        };

        // A false return from addRequest is handled like a failed response, so neither spinner
        // stays on and the empty view offers a retry.
        if (!HttpUtil.addRequest(MessageListActivity.this, request)) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mMessageList.onLoadMoreComplete();
        }
    }

    /**
     * The id is placed in the path string as a query parameter, with no params map. The row's
     * status and colors were already changed by the click handler before this is called, so the UI
     * does not wait for this reply.
     */
    private void messageReadRequest(Long message_id) {
        String url = HttpUtil.getUrl(this, "inbox/read?id=" + message_id.toString(), null);
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                try {
                    Result result = GsonHandler.getInstance().parseJson2Obj(response, Result.class);
                    if(result!=null){
                        boolean sucess = result.result;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, MessageListActivity.this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(MessageListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = "+headers.keySet().toString());
                return headers;
            }
        };
        HttpUtil.addRequest(MessageListActivity.this, request);
    }

    private void messageDeleteRequest(final int index) {
        // The Message is captured now so the response can remove that object even if rows moved in
        // between; an out-of-range index throws here before any request is built.
        final Message info = mMessageItems.get(index);
        String url = HttpUtil.getUrl(this, "inbox/" + info.id.toString(), null);
        StringRequest request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                Log.v(TAG, "onResponse = " + response);
                try{
                    Result result = GsonHandler.getInstance().parseJson2Obj(response, Result.class);
                    if(result != null && result.result){
                        // The deleted message itself is removed, not the row at the captured
                        // index, which may hold another message after a refresh.
                        mMessageItems.remove(info);
                        mMessageAdapter.setItems(mMessageItems);

                        // Deleting the last row leaves the adapter empty, which reveals the empty
                        // view with the no-messages text.
                        if(mMessageItems.size() == 0) {
                            showEmptyView("无消息");
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, MessageListActivity.this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(MessageListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = "+headers.keySet().toString());
                return headers;
            }
        };
        // The progress dialog appears only when addRequest returns true; it is closed in
        // onResponse or in onErrorResponse.
        if (HttpUtil.addRequest(MessageListActivity.this, request)) {
            mDialog.show();
        }
    }

    /**
     * Non-static inner adapter, so it calls the activity's request methods, delete dialog and
     * startActivity directly. It keeps no copy of the data, only the list reference handed to
     * setItems, and reports zero rows until the first setItems call.
     */
    public class MessageListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Message> mItems;

        class ViewHolder{
            TextView messageType;
            TextView messageTitle;
            TextView messageTime;
            TextView messageContent;
        }

        public MessageListAdapter(Context context) {
            mContext = context;
        }

        public void setItems(List<Message> items) {
            this.mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems != null?mItems.size():0;
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they shift when a row above is deleted.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated only when no old view is offered, and the
            // holder cached in the view's tag avoids repeated lookups.
            if(view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.view_message_list_item, null);
                holder.messageType = (TextView) view.findViewById(R.id.tv_message_type);
                holder.messageTitle = (TextView) view.findViewById(R.id.tv_message_title);
                holder.messageTime = (TextView) view.findViewById(R.id.tv_message_time);
                holder.messageContent = (TextView) view.findViewById(R.id.tv_message_content);

                view.setTag(holder);
            }else {
                holder= (ViewHolder)view.getTag();
            }

            final Message message = mItems.get(position);
            // Listeners are attached again on each bind so a recycled row acts on the message and
            // position it shows now, not the ones it was first built for.
            view.findViewById(R.id.ll_message_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // status 0 means unread
                    if(message.status == 0) {
                        messageReadRequest(message.id);
                        // Status is changed locally before any server reply, so a later rebind of
                        // this row also draws it as read.
                        message.status = 1;
                        setMessageRead(holder);
                    }

                    readMessage(message);
                }
            });

            view.findViewById(R.id.ll_message_list_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog(mContext, position);
                    // Consumed, so letting go does not also open (and mark read) the message.
                    return true;
                }
            });

            // setMessageType must run before the read/unread styling: setMessageRead greys the
            // type label, while setMessageUnread leaves the color chosen here. Setting it on every
            // bind keeps a recycled row from carrying a previous message's grey label.
            setMessageType(holder, message);
            holder.messageTitle.setText(message.title);
            holder.messageTime.setText(StringUtil.getFullDate(message.create_time) + "更新");
            holder.messageContent.setText(message.content);

            if(message.status == 1){
                setMessageRead(holder);
            }else {
                setMessageUnread(holder);
            }
            return view;
        }

        void setMessageType(ViewHolder holder, Message message) {
            // Types 1 to 3 get their own label and color; any other value, including 0 or negative
            // ones, falls to the system-message style.
            switch (message.type){
                case 1:
                    holder.messageType.setText("[申请跟踪]");
                    holder.messageType.setTextColor(mContext.getResources().getColor(R.color.blue_color));
                    break;
                case 2:
                    holder.messageType.setText("[留学生活]");
                    holder.messageType.setTextColor(mContext.getResources().getColor(R.color.green_color));
                    break;
                case 3:
                    holder.messageType.setText("[留学月报]");
                    holder.messageType.setTextColor(mContext.getResources().getColor(R.color.orange_color));
                    break;
                default:
                    holder.messageType.setText("[系统消息]");
                    holder.messageType.setTextColor(mContext.getResources().getColor(R.color.text_primary_color));
                    break;
            }
        }

        /**
         * A read row draws all four texts in the third text color, overriding the type color.
         */
        void setMessageRead(ViewHolder holder) {
            holder.messageType.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
            holder.messageTitle.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
            holder.messageTime.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
            holder.messageContent.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
        }

        /**
         * Each color is set explicitly so a row recycled from a read message loses its grey; the
         * type label keeps the color from setMessageType.
         */
        void setMessageUnread(ViewHolder holder) {
            holder.messageTitle.setTextColor(mContext.getResources().getColor(R.color.text_primary_color));
            holder.messageTime.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
            holder.messageContent.setTextColor(mContext.getResources().getColor(R.color.text_secondary_color));
        }

        void readMessage(Message message) {
            // Only type 1 opens a detail screen, passing params.task_id as the apply_id extra;
            // other types get only the read handling in the click listener.
            switch (message.type){
                case 1:
                    Intent intent = new Intent(mContext, ApplyDetailActivity.class);
                    intent.putExtra("apply_id", message.params.task_id);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        mDialog.dismiss();
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mMessageList.onLoadMoreComplete();
    }
}
