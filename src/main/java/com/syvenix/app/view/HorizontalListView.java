/*
 * Lays out every adapter item side by side in one row and scrolls the row as a whole through the
 * view's own scroll offset. A data change or a new adapter only sets a flag; the next onMeasure
 * rebuilds all children from the adapter, and onLayout places them left to right with divider
 * gaps. Every touch goes to a GestureDetector: drags scroll directly, flings run an OverScroller
 * that computeScroll steps each frame, and taps are mapped to a child by x. scrollTo clamps each
 * offset to between zero and the content width minus the view width.
 */
package com.syvenix.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.syvenix.app.R;

/**
 * A row of the adapter's views that scrolls sideways (drag and fling) and reports taps through
 * OnItemClickListener. The adapter's few items are all laid out; the row scrolls as a whole.
 * android:fadingEdgeLength and android:requiresFadingEdge are applied by View itself.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private Drawable mDivider;
    private int mDividerWidth;
    private int mContentWidth;
    private Activity mParentActivity;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    /**
     * Both callbacks only mark the children stale and ask for layout; the rebuild itself waits for
     * onMeasure.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        // The dividerWidth attribute wins; without it the divider's intrinsic width is used, and
        // with no divider the gap is zero.
        mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                mDivider != null ? mDivider.getIntrinsicWidth() : 0);
        a.recycle();
        setWillNotDraw(false);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling, so the finger takes over at the current
                // offset.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A sideways drag belongs to this row, not to a vertically scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollBy((int) distanceX, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving right brings the content toward
                // lower offsets; the fling is bounded to 0..maxScrollX, so it stops at either end.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll offset turns the touch into content coordinates, where
                // children's left and right live; a tap at x 50 with scrollX 300 hits the child
                // whose span holds 350. The child index equals the adapter position because every
                // item is a child.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void setParentActivity(Activity activity) {
        mParentActivity = activity;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Marks the data changed even when the new adapter is null, so the old children are
        // removed at the next measure.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Each adapter position has a child at the same index; a position out of range gives null
        // and nothing moves.
        View child = getChildAt(position);
        if (child != null) {
            // Subtracting the left padding brings the child's left edge to the content start;
            // scrollTo clamps the result, so the last items may stop short of the left edge.
            scrollTo(child.getLeft() - getPaddingLeft(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            // Every child is dropped and recreated with a null convertView, so adapter views are
            // not reused across changes.
            removeAllViewsInLayout();
            for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT), true);
            }
        }
        // Content width is both paddings plus every child's width plus one divider between each
        // pair; three 100 px children, 8 px dividers and 16 px padding each side give 16 + 300 +
        // 16 + 16 = 348.
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Kept unresolved, so the scroll range reflects the full content even when the view is
        // narrower.
        mContentWidth = width;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mDividerWidth;
        }
        // Re-applies the clamp after the content or view width changed, pulling an offset past the
        // new end back.
        scrollTo(getScrollX(), 0);
    }

    private int maxScrollX() {
        // Zero when the content fits, which stops all scrolling.
        return Math.max(0, mContentWidth - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame takes the scroller's next position and schedules another frame until the
            // fling ends.
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mContentWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Items are picked by OnItemClickListener; the row takes every touch itself.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so dividers sit on top, in the gap right of each child except
        // the last, spanning the padded height.
        for (int i = 0; mDivider != null && i < getChildCount() - 1; i++) {
            int left = getChildAt(i).getRight();
            mDivider.setBounds(left, getPaddingTop(), left + mDividerWidth, getHeight() - getPaddingBottom());
            mDivider.draw(canvas);
        }
    }
}
