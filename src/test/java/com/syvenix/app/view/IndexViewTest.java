/*
 * Checks that touching IndexView's letter strip shows the touched letter in the indicator and
 * moves the list only for letters that have a section. The test adapter has sections A, B and D
 * starting at positions 0, 1 and 3. The list subclass records setSelection instead of scrolling,
 * so the test can see the target position.
 */
package com.syvenix.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class IndexViewTest {

    static class Adapter extends ArrayAdapter<String> implements StickyListHeadersAdapter, SectionIndexer {
        Adapter(Activity a) {
            super(a, android.R.layout.simple_list_item_1, new String[]{"Ann", "Ben", "Bob", "Dan"});
        }
        public View getHeaderView(int p, View v, ViewGroup g) { return new View(getContext()); }
        public long getHeaderId(int p) { return getItem(p).charAt(0); }
        public Object[] getSections() { return new Character[]{'A', 'B', 'D'}; }
        /**
         * Maps a section index to its first position: A to 0, B to 1 (Ben) and D to 3.
         */
        public int getPositionForSection(int s) { return new int[]{0, 1, 3}[s]; }
        public int getSectionForPosition(int p) { return 0; }
    }

    @Test
    public void touchedLetterMovesListToItsSectionOnly() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] selected = {-1};
        StickyListHeadersListView list = new StickyListHeadersListView(activity) {
            @Override
            public void setSelection(int position) {
                selected[0] = position;
            }
        };
        list.setAdapter(new Adapter(activity));
        TextView indicator = new TextView(activity);
        IndexView index = new IndexView(activity, null);
        index.init(list, indicator);
        index.layout(0, 0, 20, 270); // 27 letters, 10 px each

        // y = 25 on 10 px letters is slot 2, C. No section C exists, so the indicator shows C and
        // selected stays -1.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 25, 0)); // C
        assertEquals("C", indicator.getText().toString());
        assertEquals(-1, selected[0]);
        // y = 35 is slot 3, D, which the adapter lists as section 2 with first position 3.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 35, 0)); // D
        assertEquals(3, selected[0]);
        // Lifting the finger hides the indicator.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 35, 0));
        assertEquals(View.GONE, indicator.getVisibility());
    }
}
