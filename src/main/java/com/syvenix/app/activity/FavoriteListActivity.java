/*
 * Shows the signed-in user's favorite schools or favorite articles, chosen by the "favorite_mode"
 * intent extra, in one paged list with pull-to-refresh and load-more. onCreate builds the views
 * and the adapter for the chosen mode and asks for page 1. Refresh, a matching activity result and
 * the retry text all reload page 1, while load-more asks for the page after the one recorded in
 * mMeta. Each list response replaces or extends the mode's item list, stores its paging metadata
 * in mMeta and hands the list to the adapter. A confirmed long press posts the item's id to the
 * favorite endpoint and drops the item locally when the reply no longer lists the current user.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.adapter.ArticleListAdapter;
import com.syvenix.app.adapter.OnFavoriteLongClickListener;
import com.syvenix.app.adapter.SchoolListAdapter;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.find.Article;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.network.school.SchoolLite;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.app.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the swipe layout's refresh listener, the list's load-more listener and the
 * adapter's long-click listener, and passed as the error listener of every Volley request built
 * here.
 */
public class FavoriteListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, OnFavoriteLongClickListener {
    /**
     * Action of the broadcast sent after a favorite is removed locally; the intent carries
     * "refresh_reason" = "favorite".
     */
    private static final String BROADCAST_ACTION_REFRESH = "com.syvenix.app.refresh";

    /**
     * Only one of the two item lists and one of the two adapters is created in onCreate, matching
     * mMode; the other pair stays null for the activity's life.
     */
    private List<SchoolLite> mSchoolItems;
    private List<Article> mArticleItems;
    /**
     * Every branch tests mMode.equals("school"), so that exact value selects schools and any other
     * non-null value selects articles.
     */
    private String mMode;
    private SchoolListAdapter mSchoolListAdapter;
    private ArticleListAdapter mArticleAdapter;

    /**
     * Paging metadata from the latest successful list response, overwritten by page 1 and later
     * pages alike; onLoadMore reads it to pick the next page.
     */
    private Meta mMeta;
    /**
     * Shown only while a delete request is queued; both the delete reply and onErrorResponse
     * dismiss it.
     */
    private ProgressDialog mDialog;
    private SwipeRefreshLayout mSwipeLayout;
    private LoadMoreListView mFavoriteList;
    private View mEmptyView;

    private static final int REQUEST_CODE_FAVORITE = 8888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        // With no intent nothing is set up or requested, so every view field stays null.
        Intent intent = getIntent();
        if (intent != null) {
            mMode = intent.getStringExtra("favorite_mode");

            mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(this);
            mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);

            mFavoriteList = (LoadMoreListView) findViewById(R.id.lv_favorite_list);
            mFavoriteList.setOnLoadMoreListener(this);

            mEmptyView = findViewById(R.id.empty_view);
            // The list shows mEmptyView whenever its adapter has no rows; showEmptyView only
            // switches that view between its progress bar and its text.
            mFavoriteList.setEmptyView(mEmptyView);

            mDialog = new ProgressDialog(this);

            // The mode decides the toolbar title, which item list and adapter exist, and which
            // endpoint page 1 comes from.
            if (mMode.equals("school")) {
                ((ToolBarView) findViewById(R.id.tool_bar_view)).getTitle().setText("学校收藏");

                mSchoolItems = new ArrayList<SchoolLite>();
                mSchoolListAdapter = new SchoolListAdapter(this);
                mSchoolListAdapter.setOnFavoriteLongClickListener(this);
                mFavoriteList.setAdapter(mSchoolListAdapter);

                // Pages are numbered from 1; asking for page 1 makes the response replace the list
                // rather than append to it.
                schoolsFavoriteRequest(1);
            } else {
                ((ToolBarView) findViewById(R.id.tool_bar_view)).getTitle().setText("文章收藏");

                mArticleItems = new ArrayList<Article>();
                mArticleAdapter = new ArticleListAdapter(this);
                mArticleAdapter.setOnFavoriteLongClickListener(this);
                mFavoriteList.setAdapter(mArticleAdapter);

                articlesFavoriteRequest(1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with REQUEST_CODE_FAVORITE reloads, and it reloads from page 1,
        // so any extra pages loaded before are dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FAVORITE:
                    if (mMode.equals("school")) {
                        schoolsFavoriteRequest(1);
                    } else {
                        articlesFavoriteRequest(1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mMode.equals("school")) {
            schoolsFavoriteRequest(1);
        } else {
            articlesFavoriteRequest(1);
        }
    }

    @Override
    public void onLoadMore() {
        // The next page is asked for only while pages remain: with currentPage 2 of pageCount 3
        // page 3 is requested, but at 3 of 3 the load-more spinner is simply ended.
        if (mMeta.currentPage < mMeta.pageCount) {
            if (mMode.equals("school")) {
                schoolsFavoriteRequest(mMeta.currentPage + 1);
            } else {
                articlesFavoriteRequest(mMeta.currentPage + 1);
            }
        } else {
            mFavoriteList.onLoadMoreComplete();
        }
    }

    @Override
    public void onFavoriteItemLongClick(final int index) {
        final PublicAlertDialog dialog = new PublicAlertDialog(FavoriteListActivity.this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("是否要删除这条收藏？");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is queued, so the delete method's own
                // progress dialog does not appear over it.
                dialog.dismiss();

                if (mMode.equals("school")) {
                    schoolDeleteRequest(index);
                } else {
                    articleDeleteRequest(index);
                }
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

    /**
     * A non-empty message is shown as plain text; a null or empty message keeps the text view's
     * current text and arms it as a retry button that reloads page 1 of the current mode.
     */
    private void showEmptyView(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(msg);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);

            // Once set, this listener stays on the text view, since the message branch never
            // removes it, so a later tap on a message text also retries.
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress bar is brought back before the request goes out, so the user
                    // sees the retry is running until a response or error calls showEmptyView
                    // again.
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);

                    if (mMode.equals("school")) {
                        schoolsFavoriteRequest(1);
                    } else {
                        articlesFavoriteRequest(1);
                    }
                }
            });
        }
    }

    private void schoolsFavoriteRequest(final Integer page) {
        Map<String, String> params = new HashMap<String, String>();
        // Pages hold 20 items each; Meta.pageCount from the server is what bounds onLoadMore.
        params.put("per-page", "20");
        params.put("page", page.toString());

        String url = HttpUtil.getUrl(this, "user/favSchools", params);
        Log.v(TAG, "url = " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // fetch items list
                    JSONArray jsonItems = jsonObject.getJSONArray("items");
                    // Gson maps each element of "items" to a SchoolLite; a missing "items" or
                    // "_meta" key throws and sends control to the catch below.
                    List<SchoolLite> items = GsonHandler.getInstance().parseJson2List(jsonItems, SchoolLite.class);
                    // fetch meta info
                    mMeta = GsonHandler.getInstance().parseJson2Obj(jsonObject.getString("_meta"), Meta.class);
                    // Only a later page is added to the list; page 1 replaces the whole list, so a
                    // refresh or first load drops earlier pages, even while a load-more is still
                    // running.
                    if (page == 1) {
                        // `page == 1` unboxes the Integer, so this is a numeric comparison and
                        // holds for any Integer instance carrying 1.
                        mSchoolItems.clear();
                        if (items != null && items.size() > 0) {
                            mSchoolItems.addAll(items);
                            mSchoolListAdapter.setItems(mSchoolItems);
                        } else {
                            // The adapter still gets the now-empty list so stale rows vanish
                            // before the empty message is shown.
                            mSchoolListAdapter.setItems(mSchoolItems);
                            showEmptyView("无收藏学校");
                        }
                    } else {
                        // An empty later page leaves the list as it was and only ends the spinners
                        // below.
                        if (items != null && items.size() > 0) {
                            mSchoolItems.addAll(items);
                            mSchoolListAdapter.setItems(mSchoolItems);
                        }
                    }
                    // Both spinners are reset on success; a parse failure goes to the catch, which
                    // resets them as a failed request does and shows the retry view.
                    mSwipeLayout.setRefreshing(false);
                    mFavoriteList.onLoadMoreComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showEmptyView(null);
                    mSwipeLayout.setRefreshing(false);
                    mFavoriteList.onLoadMoreComplete();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from SpHandler on each call, so a request sends whatever token
                // is stored when Volley builds the headers.
                headers.put("x-access-token", SpHandler.getInstance(FavoriteListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                // Only the header names are logged, not their values.
                Log.v(TAG, "header = " + headers.keySet());
                return headers;
            }
        };

        // When addRequest returns false no response will arrive, so the retry view is shown and
        // both spinners are stopped here instead.
        boolean result = HttpUtil.addRequest(this, request);
        if (!result) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mFavoriteList.onLoadMoreComplete();
        }
    }

    private void schoolDeleteRequest(final int index) {
        // The item is captured now so the body and the local removal both refer to this school
        // even if the list changes before the reply.
        final SchoolLite item = mSchoolItems.get(index);
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "school/fav", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);

                        mDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply lists the ids of users who still favorite this school; the
                            // removal below counts as done only when the current user is absent
                            // from it.
                            JSONArray jsonArray = jsonObject.getJSONArray("fav_user");
                            List<Long> users = new LinkedList<Long>();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                Long id = jsonArray.getLong(i);
                                users.add(id);
                            }
                            // Reading "user_id" from SpHandler gives the signed-in user's id to
                            // check against "fav_user".
                            Long id = SpHandler.getInstance(FavoriteListActivity.this).getLong("user_id");
                            if (!ComUtil.isContainUser(users, id)) {
                                // The deleted school itself is removed, not the row at the index,
                                // which a reload before this reply may have given to another one.
                                mSchoolItems.remove(item);
                                mSchoolListAdapter.setItems(mSchoolItems);

                                if (mSchoolItems.size() == 0) {
                                    showEmptyView("无收藏学校");
                                }

                                // The broadcast is sent only after a confirmed local removal,
                                // never when the user is still listed or the reply fails to parse.
                                Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
                                intent.putExtra("refresh_reason", "favorite");
                                sendBroadcast(intent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(FavoriteListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The body is a one-key JSON object; getBytes() uses the platform's default
                // charset.
                params.put("school_uid", item.uid);
                JSONObject jsonObject = new JSONObject(params);
                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };
        // The progress dialog appears only if the request was queued; a delete that was never
        // queued gives the user no feedback.
        boolean result = HttpUtil.addRequest(this, request);
        if (result) {
            mDialog.show();
        }
    }

    /**
     * Follows the same page, replace-or-append and spinner rules as schoolsFavoriteRequest, but
     * against the article endpoint, article list and article adapter.
     */
    private void articlesFavoriteRequest(final Integer page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("per-page", "20");
        params.put("page", page.toString());

        String url = HttpUtil.getUrl(this, "user/favArticles", params);
        Log.v(TAG, "url = " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // fetch items list
                    JSONArray jsonItems = jsonObject.getJSONArray("items");
                    List<Article> items = GsonHandler.getInstance().parseJson2List(jsonItems, Article.class);
                    // fetch meta info
                    mMeta = GsonHandler.getInstance().parseJson2Obj(jsonObject.getString("_meta"), Meta.class);
                    // A refresh or first load (page 1) replaces the list; only a later page appends.
                    if (page == 1) {
                        mArticleItems.clear();
                        if (items != null && items.size() > 0) {
                            mArticleItems.addAll(items);
                            mArticleAdapter.setItems(mArticleItems);
                        } else {
                            mArticleAdapter.setItems(mArticleItems);
                            showEmptyView("无收藏文章");
                        }
                    } else {
                        if (items != null && items.size() > 0) {
                            mArticleItems.addAll(items);
                            mArticleAdapter.setItems(mArticleItems);
                        }
                    }
                    mSwipeLayout.setRefreshing(false);
                    mFavoriteList.onLoadMoreComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showEmptyView(null);
                    mSwipeLayout.setRefreshing(false);
                    mFavoriteList.onLoadMoreComplete();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(FavoriteListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet());
                return headers;
            }
        };

        boolean result = HttpUtil.addRequest(this, request);
        if (!result) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mFavoriteList.onLoadMoreComplete();
        }
    }

    private void articleDeleteRequest(final int index) {
        // Captured for the same reason as in schoolDeleteRequest: the body and the local removal
        // must name this article regardless of later reloads.
        final Article item = mArticleItems.get(index);
        StringRequest request = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "article/fav", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);

                        mDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("fav_user");
                            List<Long> users = new LinkedList<Long>();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                Long id = jsonArray.getLong(i);
                                users.add(id);
                            }
                            Long id = SpHandler.getInstance(FavoriteListActivity.this).getLong("user_id");
                            if (!ComUtil.isContainUser(users, id)) {
                                mArticleItems.remove(item);
                                mArticleAdapter.setItems(mArticleItems);

                                if (mArticleItems.size() == 0) {
                                    showEmptyView("无收藏文章");
                                }

                                Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
                                intent.putExtra("refresh_reason", "favorite");
                                sendBroadcast(intent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(FavoriteListActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                Log.v(TAG, "header = " + headers.keySet());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The article id is sent as its string form, unlike the school request, which
                // sends the uid field directly.
                params.put("article_id", item.id.toString());
                JSONObject jsonObject = new JSONObject(params);
                Log.v(TAG, "body = " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }
        };
        boolean result = HttpUtil.addRequest(this, request);
        if (result) {
            mDialog.show();
        }
    }

    /**
     * Every list and delete request in this class reports failures here, so any network error
     * dismisses the progress dialog, shows the retry text and stops both spinners, even when the
     * failed request was a delete.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);

        mDialog.dismiss();
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mFavoriteList.onLoadMoreComplete();
    }
}
