/*
 * Checks that TableFixHeaders keeps the header row and header column pinned while the body
 * scrolls. The adapter has 4 rows and 3 columns plus header row and column -1. The header column
 * is 60 px wide, other columns 100 px and every row 50 px, so the content is 360 × 250 inside a
 * 200 × 150 view.
 */
package com.syvenix.app.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvenix.app.view.table.TableFixHeaders;
import com.syvenix.app.view.table.adapter.BaseTableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableFixHeadersTest {

    static class Adapter extends BaseTableAdapter {
        public int getRowCount() { return 4; }
        public int getColumnCount() { return 3; }
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(row + "," + column);
            return view;
        }
        public int getWidth(int column) { return column == -1 ? 60 : 100; }
        public int getHeight(int row) { return 50; }
        /**
         * Header cells (row or column -1) use view type 0 and body cells type 1, matching
         * getViewTypeCount.
         */
        public int getItemViewType(int row, int column) { return row == -1 || column == -1 ? 0 : 1; }
        public int getViewTypeCount() { return 2; }
    }

    /**
     * Finds a laid-out cell by its "row,column" text and gives null if that cell has no view. It
     * casts every child to TextView.
     */
    private static View cell(ViewGroup table, String text) {
        for (int i = 0; i < table.getChildCount(); i++) {
            if (((TextView) table.getChildAt(i)).getText().toString().equals(text)) {
                return table.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void headerRowAndColumnStayWhileTheBodyScrolls() {
        TableFixHeaders table = new TableFixHeaders(RuntimeEnvironment.getApplication());
        table.setAdapter(new Adapter());
        table.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 200, 150);
        assertEquals(20, table.getChildCount());

        table.scrollBy(70, 500); // clamped to the content: 360 - 200, 250 - 150
        View corner = cell(table, "-1,-1"), header = cell(table, "-1,1"), label = cell(table, "2,-1");
        View body = cell(table, "2,1");
        assertEquals(0, corner.getLeft() + corner.getTop());
        // The header row stays at top 0 and the row labels at left 0 despite the scroll.
        assertEquals(0, header.getTop());
        // Column 1 starts after the 60 px header column and column 0's 100 px, less the 70 px
        // scroll, which is kept whole because it is under 160: 90.
        assertEquals(60 + 100 - 70, header.getLeft());
        assertEquals(0, label.getLeft());
        // The 500 px vertical scroll is cut to 100; row 2 starts at 50 + 100, less 100, giving 50.
        assertEquals(50 + 100 - 100, label.getTop());
        // Body cells move with the headers: cell 2,1 lines up with its column header and its row
        // label.
        assertEquals(header.getLeft(), body.getLeft());
        assertEquals(label.getTop(), body.getTop());
    }
}
