/*
 * Draws a copy of the current section row over the top of the list after the children are drawn.
 * On each draw it walks back from the first visible position to the nearest row whose view type
 * the adapter marks pinned, builds and measures a separate view for it, and draws it at the top,
 * or pushed up when the next pinned row reaches it. The built view is cached by position and
 * discarded after every layout. The adapter must implement PinnedSectionListAdapter, since
 * isPinned casts to it.
 */
package com.syvenix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows (the view types the adapter marks as pinned) stick at the top while
 * their section scrolls; the next section row pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});
    private boolean mShadowVisible = true;
    private View mPinnedView;
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    private boolean isPinned(int position) {
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The data may have changed: rebind the pinned row on the next draw.
        mPinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (getAdapter() == null || getChildCount() == 0) {
            return;
        }
        int section = first;
        // Walks backward because the pinned row is the section row at or above the first visible
        // one; when none exists nothing is pinned.
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (section != mPinnedPosition) {
            // A separate view with no convertView, laid out at the list's inner width and its
            // natural height, so the list's own children are left alone.
            mPinnedView = getAdapter().getView(section, null, this);
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
            mPinnedPosition = section;
        }
        int height = mPinnedView.getHeight();
        int top = getPaddingTop();
        // From the second child on, looks for the next pinned row overlapping the pinned view; a
        // 40 px pinned view with the next section row at top 25 draws at 25 - 40 = -15. A child
        // starting below the pinned view ends the search.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= top + height) {
                break;
            }
            if (isPinned(first + i)) {
                top = child.getTop() - height;
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            // The shadow sits right under the pinned row and is a quarter of its height tall.
            mShadow.setBounds(0, height, width, height + height / 4);
            mShadow.draw(canvas);
        }
        canvas.restore();
    }
}
