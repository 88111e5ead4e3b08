/*
 * Builds one child view per cell, places them from prefix sums of the adapter's column widths and
 * row heights, and scrolls by laying children out again rather than moving the canvas. A data
 * change or new adapter sets a flag, and the next onMeasure rebuilds, pooling old children by view
 * type and passing them back as convertViews. Each child carries its type, row and column as tags,
 * which scrollTo and drawChild read to offset only body cells and to clip them off the header
 * area. Drags call scrollBy, flings run the OverScroller, and computeScroll steps each fling
 * frame.
 */
package com.syvenix.app.view.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.syvenix.app.R;
import com.syvenix.app.view.table.adapter.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Table that scrolls both ways while its header row (row -1) stays at the top and its header column
 * (column -1) at the left; the corner (-1, -1) never moves. All cells are laid out; on a data
 * change the old cells are handed back to the adapter as convertViews of their view type.
 */
public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter mAdapter;
    private boolean mDataChanged;
    // Index 0 is the header; index i + 1 is row or column i.
    private int[] mColumnLeft = {0};
    /**
     * Both arrays start as a single zero, so measuring before any adapter gives a size of zero.
     */
    private int[] mRowTop = {0};
    private int mScrollX;
    private int mScrollY;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag in the table is kept from a scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollBy((int) distanceX, (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocities are negated to turn finger motion into offset change, and the fling
                // is bounded by both maxima.
                mScroller.fling(mScrollX, mScrollY, (int) -velocityX, (int) -velocityY, 0, maxScrollX(), 0, maxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the top left; layout applies the offsets after the rebuild.
        mScrollX = 0;
        mScrollY = 0;
        mObserver.onChanged();
    }

    private void rebuild() {
        // One pool per view type; a child whose stored type is outside the new adapter's range is
        // dropped, not reused.
        List<List<View>> recycled = new ArrayList<>();
        for (int i = 0; mAdapter != null && i < mAdapter.getViewTypeCount(); i++) {
            recycled.add(new ArrayList<View>());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int type = (Integer) child.getTag(R.id.tag_type_view);
            if (type < recycled.size()) {
                recycled.get(type).add(child);
            }
        }
        removeAllViewsInLayout();
        // Without an adapter both counts are -1, so each array gets length 1 and none of the cell
        // loops run.
        int rows = mAdapter != null ? mAdapter.getRowCount() : -1;
        int columns = mAdapter != null ? mAdapter.getColumnCount() : -1;
        // Prefix sums with the header first: a 50 px header column and columns of 100 and 80 give
        // {0, 50, 150, 230}, the last entry being the total width.
        mColumnLeft = new int[columns + 2];
        for (int column = -1; column < columns; column++) {
            mColumnLeft[column + 2] = mColumnLeft[column + 1] + mAdapter.getWidth(column);
        }
        mRowTop = new int[rows + 2];
        for (int row = -1; row < rows; row++) {
            mRowTop[row + 2] = mRowTop[row + 1] + mAdapter.getHeight(row);
        }
        // Added in drawing order: the body, then the headers over it, the corner last.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                addCell(row, column, recycled);
            }
        }
        for (int column = 0; column < columns; column++) {
            addCell(-1, column, recycled);
        }
        for (int row = 0; row < rows; row++) {
            addCell(row, -1, recycled);
        }
        if (mAdapter != null) {
            addCell(-1, -1, recycled);
        }
    }

    private void addCell(int row, int column, List<List<View>> recycled) {
        int type = mAdapter.getItemViewType(row, column);
        List<View> views = recycled.get(type);
        // Takes the most recently pooled view of the cell's type, or null when the pool is empty
        // so the adapter inflates a new one.
        View view = mAdapter.getView(row, column, views.isEmpty() ? null : views.remove(views.size() - 1), this);
        // Every child must carry these three tags, since rebuild, scrollTo and drawChild unbox
        // them.
        view.setTag(R.id.tag_type_view, type);
        view.setTag(R.id.tag_row, row);
        view.setTag(R.id.tag_column, column);
        // Cells are measured exactly to the adapter's sizes, so their content cannot change the
        // grid.
        view.measure(MeasureSpec.makeMeasureSpec(mAdapter.getWidth(column), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mAdapter.getHeight(row), MeasureSpec.EXACTLY));
        LayoutParams params = view.getLayoutParams();
        addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            rebuild();
        }
        // The last prefix entries are the full table width and height, resolved against the
        // parent's specs.
        setMeasuredDimension(resolveSize(mColumnLeft[mColumnLeft.length - 1], widthMeasureSpec),
                resolveSize(mRowTop[mRowTop.length - 1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout only places children at the stored offsets, clamped again in case the size
        // changed.
        scrollTo(mScrollX, mScrollY);
    }

    private int maxScrollX() {
        return Math.max(0, mColumnLeft[mColumnLeft.length - 1] - getWidth());
    }

    private int maxScrollY() {
        // Zero when the table fits, which stops scrolling on that axis.
        return Math.max(0, mRowTop[mRowTop.length - 1] - getHeight());
    }

    /** Moves the body; headers keep their place. */
    @Override
    public void scrollTo(int x, int y) {
        mScrollX = Math.max(0, Math.min(x, maxScrollX()));
        mScrollY = Math.max(0, Math.min(y, maxScrollY()));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = (Integer) child.getTag(R.id.tag_row);
            int column = (Integer) child.getTag(R.id.tag_column);
            // Headers keep their place on their own axis: the header column moves only vertically,
            // the header row only sideways, the corner not at all; cell (2, 0) at scroll (30, 10)
            // with a 50 px header column gets left 50 - 30 = 20.
            int left = mColumnLeft[column + 1] - (column == -1 ? 0 : mScrollX);
            int top = mRowTop[row + 1] - (row == -1 ? 0 : mScrollY);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(mScrollX + x, mScrollY + y);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    /** A cell that moves is clipped off the headers it passes under. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int row = (Integer) child.getTag(R.id.tag_row);
        int column = (Integer) child.getTag(R.id.tag_column);
        canvas.save();
        // Header-row cells are clipped to the right of the header column, header-column cells to
        // below the header row, and body cells to both, so scrolled cells slide under the headers;
        // the corner is not clipped.
        canvas.clipRect(column == -1 ? 0 : mColumnLeft[1], row == -1 ? 0 : mRowTop[1], getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }
}
