/*
 * Builds a column of 27 equal-height letter labels and turns a vertical touch position into one of
 * them. Each touch event shows the chosen letter in the indicator and, if the adapter's sections
 * contain it, selects that section's first position; lifting or cancelling hides the indicator.
 * init must run before the first touch, since the list and indicator are only set there.
 */
package com.syvenix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Side bar of the letters A-Z and #. Touching a letter shows it in the indicator and moves the list
 * to the section of that letter, if the list's adapter (a SectionIndexer) has one.
 */
public class IndexView extends LinearLayout {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private StickyListHeadersListView mList;
    private TextView mIndicator;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < LETTERS.length(); i++) {
            TextView letter = new TextView(context);
            letter.setText(String.valueOf(LETTERS.charAt(i)));
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // Height 0 with weight 1 splits the bar's height evenly among the letters.
            addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void init(StickyListHeadersListView list, TextView indicator) {
        mList = list;
        mIndicator = indicator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIndicator.setVisibility(GONE);
            return true;
        }
        // Scales y to a letter index: on a 540 px bar each letter spans 20 px, so y 105 gives 105
        // * 27 / 540 = 5, the letter F.
        int index = (int) (event.getY() * LETTERS.length() / getHeight());
        // Clamped because a drag can leave the bar above or below, giving a negative index or one
        // past the end.
        char letter = LETTERS.charAt(Math.max(0, Math.min(index, LETTERS.length() - 1)));
        mIndicator.setText(String.valueOf(letter));
        mIndicator.setVisibility(VISIBLE);
        // The sections are null until the adapter has items.
        SectionIndexer indexer = (SectionIndexer) mList.getAdapter();
        Object[] sections = indexer.getSections();
        for (int i = 0; sections != null && i < sections.length; i++) {
            if (sections[i].equals(letter)) {
                // getPositionForSection turns the matched section index into the list position
                // where that section starts.
                mList.setSelection(indexer.getPositionForSection(i));
                break;
            }
        }
        return true;
    }
}
