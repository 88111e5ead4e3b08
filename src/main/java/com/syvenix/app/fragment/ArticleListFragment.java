/*
 * Shows one paged article list that loads lazily, refreshes by swipe and appends pages when the
 * list is scrolled to its end. lazyLoad, onRefresh and the retry text all request page 1, while
 * onLoadMore asks for the page after the one recorded in mMeta. Each request is a Volley GET whose
 * listener parses the "items" array and the "_meta" object from the reply. The reply replaces the
 * list unless the list view reports that it is loading more, in which case the items are appended.
 * Success, a parse failure, a network error and a request that could not be queued all stop both
 * the swipe spinner and the load-more footer.
 */
package com.syvenix.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.adapter.ArticleListAdapter;
import com.syvenix.app.base.BaseFragment;
import com.syvenix.app.network.find.Article;
import com.syvenix.app.network.page.Meta;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own swipe, load-more and Volley error listener, so every request built here reports
 * failures to onErrorResponse.
 */
public class ArticleListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener, Response.ErrorListener {

    /**
     * Section number read from the "index" argument, or 0 when no arguments are given. Above 0 it
     * is sent as the "second" query parameter, so index 0 lists without that filter.
     */
    private int             mIndex;

    private SwipeRefreshLayout mSwipeLayout;

    private LoadMoreListView mArticleList;

    private View            mEmptyView;

    /**
     * Paging state from the last parsed reply; onLoadMore reads currentPage and pageCount from it.
     */
    private Meta            mMeta;

    /**
     * Backing list handed to the adapter through setItems; it is cleared on a first-page reply and
     * extended on a load-more reply.
     */
    private List<Article>   mArticleItems;

    private ArticleListAdapter  mArticleListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        if (getArguments() != null) {
            mIndex = getArguments().getInt("index");
        }

        mArticleItems = new ArrayList<>();

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.green_color, R.color.blue_color, R.color.red_color, R.color.green_color);

        mArticleList = (LoadMoreListView) view.findViewById(R.id.lv_article_list);
        mArticleList.setOnLoadMoreListener(this);

        mEmptyView = view.findViewById(R.id.empty_view);
        // The list shows mEmptyView only while its adapter has no rows, so the tip or the retry
        // text appears only for an empty list.
        mArticleList.setEmptyView(mEmptyView);

        mArticleListAdapter = new ArticleListAdapter(getActivity());
        mArticleList.setAdapter(mArticleListAdapter);

        return view;
    }

    @Override
    public void lazyLoad() {
        if (!isLoaded) {
            Log.v(TAG, "ArticleListFragment::lazyLoad");
            articleListRequest(1);
        }
    }

    @Override
    public void onRefresh() {
        articleListRequest(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the next page only while pages remain. For example, currentPage 2 of pageCount
        // 5 asks for page 3, while 5 of 5 only resets the footer.
        if (mMeta.currentPage < mMeta.pageCount) {
            articleListRequest(mMeta.currentPage + 1);
        } else {
            mArticleList.onLoadMoreComplete();
        }
    }

    /**
     * A non-empty tip is shown as plain text. A null or empty tip turns the text into a retry
     * control that brings back the progress bar and requests page 1.
     */
    private void showEmptyView(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(tip);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    articleListRequest(1);
                }
            });
        }
    }

    private void articleListRequest(Integer page) {
        Map<String, String> params = new HashMap<>();
        // Query is 20 per page, the requested page and top=2. For example, page 3 of section 4
        // sends per-page=20, page=3, top=2 and second=4.
        params.put("per-page", "20");
        params.put("page", page.toString());
        params.put("top", "2");
        if (mIndex > 0) {
            params.put("second", String.valueOf(mIndex));
        }

        String url = HttpUtil.getUrl(getActivity(), "article", params);
        Log.v(TAG, "url = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            List<Article> items = GsonHandler.getInstance().parseJson2List(jsonArray, Article.class);
                            mMeta = GsonHandler.getInstance().parseJson2Obj(jsonObject.getString("_meta"), Meta.class);

                            // Whether this reply is a refresh or a next page is read from the
                            // list's loading-more state when the reply arrives, not from the page
                            // that was requested.
                            if (!mArticleList.isLoadingMore()) {
                                // Refresh path: the old rows are dropped first. setItems still
                                // runs on an empty reply so the adapter empties and the tip shows.
                                mArticleItems.clear();
                                if (items != null && items.size() > 0) {
                                    mArticleItems.addAll(items);
                                    mArticleListAdapter.setItems(mArticleItems);
                                } else {
                                    mArticleListAdapter.setItems(mArticleItems);
                                    showEmptyView("无文章");
                                }
                            } else {
                                // Load-more path: an empty page leaves the existing rows
                                // untouched.
                                if (items != null && items.size() > 0) {
                                    mArticleItems.addAll(items);
                                    mArticleListAdapter.setItems(mArticleItems);
                                }
                            }
                            mSwipeLayout.setRefreshing(false);
                            mArticleList.onLoadMoreComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmptyView(null);
                            mSwipeLayout.setRefreshing(false);
                            mArticleList.onLoadMoreComplete();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // A false result from addRequest means the request was not queued and no callback will
        // come, so the UI is reset here instead.
        if (!HttpUtil.addRequest(getActivity(), request)) {
            showEmptyView(null);
            mSwipeLayout.setRefreshing(false);
            mArticleList.onLoadMoreComplete();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley failures for requests from this fragment come here after the base class handling
        // and show the retry text.
        super.onErrorResponse(error);
        showEmptyView(null);
        mSwipeLayout.setRefreshing(false);
        mArticleList.onLoadMoreComplete();
    }

}
