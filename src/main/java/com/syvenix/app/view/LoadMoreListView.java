package com.syvenix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.syvenix.app.R;

/**
 * List that asks for the next page when the user scrolls to its end. While a page loads, the footer
 * shows and no further request is made; onLoadMoreComplete ends the load. ObservableListView keeps
 * its own scroll listener and forwards to the one set here.
 */
public class LoadMoreListView extends ObservableListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore = false;
    private int mScrollState = SCROLL_STATE_IDLE;
    private View mFooter;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the inner footer view is toggled. The wrapper stays in the list for good and is
        // added as not selectable.
        View footerView = LayoutInflater.from(context).inflate(R.layout.view_load_more_footer, this, false);
        mFooter = footerView.findViewById(R.id.load_more_footer);
        mFooter.setVisibility(GONE);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    /**
     * Must be called when a load ends, whether it worked or failed. Until then onScroll requests
     * nothing more.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooter.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Tracked so updates while idle, such as a new page being laid out, start no load.
        mScrollState = scrollState;
    }

    /**
     * Fires only while the user scrolls, so the first layout of a short list asks for nothing; a
     * list that fits on screen has no further page to show.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadMoreListener == null || mIsLoadingMore || mScrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // Fires when the last item shows, but not when everything already fits on screen.
        // mIsLoadingMore is set before the callback, so a re-entrant scroll cannot request twice.
        if (visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoadingMore = true;
            mFooter.setVisibility(VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
