/*
 * Builds the home screen: a scrolling page with a parallax header image, a category strip that
 * opens a school list, and a block of online schools loaded over the network. Scrolling drives
 * onScrollChanged, which swaps between an in-page search bar and a fixed one and fades a
 * background in between. Both search bars share one click handler that opens search, and category
 * and search clicks are reported as analytics events. lazyLoad starts onlineRequest only while
 * isLoaded is false. The reply fills mOnlineContainer, and an empty reply, a parse error, a
 * network error or a refused request shows mEmptyView.
 */
package com.syvenix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.syvenix.app.R;
import com.syvenix.app.activity.SchoolListActivity;
import com.syvenix.app.activity.SearchActivity;
import com.syvenix.app.adapter.HorizontalListViewAdapter;
import com.syvenix.app.base.BaseFragment;
import com.syvenix.app.model.Category;
import com.syvenix.app.network.school.SchoolLite;
import com.syvenix.app.utils.ConstUtil;
import com.syvenix.app.utils.DipUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.view.HorizontalListView;
import com.syvenix.app.view.OnlineSchoolView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends BaseFragment implements ObservableScrollViewCallbacks, View.OnClickListener, Response.ErrorListener {

    private ObservableScrollView   mScrollView;

    private View                   mImageView;
    /**
     * The fixed bar and its background start hidden; onScrollChanged shows them once the in-page
     * bar nears the fixed position.
     */
    private View                   mFixedSearchView;
    private View                   mScrollSearchView;
    private View                   mFixedSearchViewBg;

    private HorizontalListView     hListView;
    private LinearLayout           mOnlineContainer;
    private View                   mEmptyView;

    /**
     * Screen-position buffers reused on every scroll callback; index 1 holds the y coordinate.
     */
    int[] scrollPos = new int[2];
    int[] fixedPos = new int[2];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mScrollView = (ObservableScrollView) view.findViewById(R.id.observable_scroll);
        mScrollView.setScrollViewCallbacks(this);

        mImageView = view.findViewById(R.id.home_image);

        mFixedSearchView = view.findViewById(R.id.fixed_search_bar);
        mFixedSearchView.setVisibility(View.GONE);

        mFixedSearchViewBg = view.findViewById(R.id.fixed_search_bar_background);
        mFixedSearchViewBg.setVisibility(View.GONE);

        mScrollSearchView = view.findViewById(R.id.scroll_search_bar);

        // Both bars contain a view with id tv_search, so one onClick case serves both.
        mFixedSearchView.findViewById(R.id.tv_search).setOnClickListener(this);
        mScrollSearchView.findViewById(R.id.tv_search).setOnClickListener(this);

        hListView = (HorizontalListView) view.findViewById(R.id.horizon_list_view);
        // The strip's data and the click lookup below both come from ConstUtil.getCategory(), so a
        // clicked position indexes that same category list.
        HorizontalListViewAdapter hListViewAdapter = new HorizontalListViewAdapter(getActivity(), ConstUtil.getCategory());
        hListView.setAdapter(hListViewAdapter);
        hListView.setParentActivity(getActivity());
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Declared final so the delayed runnable can read it. The category goes to
                // SchoolListActivity as a Serializable extra under "category".
                final Category category = ConstUtil.getCategory()[i];
                Intent intent = new Intent(getActivity(), SchoolListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", category);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                // The analytics event is posted 100 ms later on a Handler for the current thread,
                // after the activity start has been requested.
                Handler statisticsHandler = new Handler();
                statisticsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each known Chinese title maps to its own event name; any other title
                        // sends no event.
                        if (category.getChineseTitle().equals("全部学校")) {
                            MobclickAgent.onEvent(getActivity(), "category_all_click");
                        } else if (category.getChineseTitle().equals("加州")) {
                            MobclickAgent.onEvent(getActivity(), "category_california_click");
                        } else if (category.getChineseTitle().equals("纽约州")) {
                            MobclickAgent.onEvent(getActivity(), "category_new_york_click");
                        } else if (category.getChineseTitle().equals("德州")) {
                            MobclickAgent.onEvent(getActivity(), "category_texas_click");
                        } else if (category.getChineseTitle().equals("寄宿学校")) {
                            MobclickAgent.onEvent(getActivity(), "category_boarding_click");
                        } else if (category.getChineseTitle().equals("瑞士")) {
                            MobclickAgent.onEvent(getActivity(), "category_swiss_click");
                        } else if (category.getChineseTitle().equals("澳大利亚")) {
                            MobclickAgent.onEvent(getActivity(), "category_australia_click");
                        }
                    }
                }, 100);
            }
        });

        mOnlineContainer = (LinearLayout) view.findViewById(R.id.ll_online_container);

        mEmptyView = view.findViewById(R.id.empty_view);

        return view;
    }

    @Override
    public void lazyLoad() {
        if (!isLoaded) {
            Log.v(TAG, "HomeFragment::lazyLoad");
            onlineRequest();
        }
    }

    /**
     * Same tip-or-retry behaviour as the article list, but a retry calls onlineRequest again.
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
                    onlineRequest();
                }
            });
        }
    }

    @Override
    public void onScrollChanged(int position, boolean firstScroll, boolean dragging) {
        // Compares the screen y of the in-page bar with the fixed bar's to pick one of three
        // states.
        mScrollSearchView.getLocationOnScreen(scrollPos);
        mFixedSearchView.getLocationOnScreen(fixedPos);

        int distance = mScrollSearchView.getHeight();
        // In-page bar at or above the fixed position: only the fixed bar is shown.
        if (scrollPos[1] <= fixedPos[1]) {
            mFixedSearchView.setVisibility(View.VISIBLE);
            mFixedSearchViewBg.setVisibility(View.GONE);
            mScrollSearchView.setVisibility(View.GONE);
        } else if (scrollPos[1] - DipUtil.dp2px(getActivity(), 56) <= fixedPos[1]) {
            mFixedSearchView.setVisibility(View.GONE);
            mFixedSearchViewBg.setVisibility(View.VISIBLE);
            mScrollSearchView.setVisibility(View.VISIBLE);
            float alpha = (float) (scrollPos[1] - fixedPos[1]) / distance;
            mFixedSearchViewBg.setAlpha(1 - alpha);
        } else {
            mFixedSearchView.setVisibility(View.GONE);
            mFixedSearchViewBg.setVisibility(View.GONE);
            mScrollSearchView.setVisibility(View.VISIBLE);
        }

        // Uses integer halving; for example, position 201 moves the image 100 px, so the image
        // moves at half the speed of the content.
        ViewHelper.setTranslationY(mImageView, position / 2);
    }

    /**
     * Required by the scroll callbacks interface; touch events need no handling here.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                MobclickAgent.onEvent(getActivity(), "search_home_click");
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Response is expected to be a bare JSON array; an empty one shows the "no data" tip, and a
     * parse failure shows the retry view, as a failed request does.
     */
    private void onlineRequest() {
        // The URL is built with no parameter map. Errors reach onErrorResponse through this
        // fragment.
        StringRequest request = new StringRequest(Request.Method.GET, HttpUtil.getUrl(getActivity(), "school/online", null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "onResponse = " + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            List<SchoolLite> items = GsonHandler.getInstance().parseJson2List(jsonArray, SchoolLite.class);
                            if (items != null && items.size() > 0) {
                                refreshOnline(items);
                            } else {
                                showEmptyView("无数据");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmptyView(null);
                        }
                    }
                }, this);
        // A request that could not be queued gets no callback, so the retry view is shown at once.
        if (!HttpUtil.addRequest(getActivity(), request)) {
            showEmptyView(null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures show the retry text after the base class handling.
        super.onErrorResponse(error);
        showEmptyView(null);
    }

    private void refreshOnline(List<SchoolLite> items) {
        // Old rows are removed first, so a repeated load replaces rows instead of appending them.
        // One OnlineSchoolView is added per school, in reply order.
        mOnlineContainer.removeAllViews();
        for (final SchoolLite school : items) {
            OnlineSchoolView onlineSchoolView = new OnlineSchoolView(getActivity());
            onlineSchoolView.setItem(school);
            mOnlineContainer.addView(onlineSchoolView);
        }
    }

}
