/*
 * Checks LoadMoreListView's end-of-list callback. It fires once on reaching the end and not again
 * while loading, and fires anew only after onLoadMoreComplete and a fresh arrival at the end.
 * Calls are counted in a one-element array because the anonymous listener cannot assign a local.
 */
package com.syvenix.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.syvenix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

    /**
     * Forty 200 px steps cover the forty rows many times over; idling after each step lets scroll
     * callbacks and posted work run.
     */
    private static void scrollToEnd(LoadMoreListView list) {
        for (int i = 0; i < 40; i++) {
            list.scrollListBy(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void asksOnceAtTheEndAndAgainOnlyAfterComplete() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final LoadMoreListView list = new LoadMoreListView(activity);
        final int[] calls = {0};
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Laying out the list on its own asks for nothing.
        assertEquals(0, calls[0]);

        // scrollListBy makes no touch gesture, so the scroll state a finger would set is reported
        // by hand.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scrollToEnd(list);
        scrollToEnd(list); // the footer now shows: the end is still in view while loading
        View footer = list.findViewById(R.id.load_more_footer);
        // Still one call: reaching the end again while loading does not ask a second time.
        assertEquals(1, calls[0]);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Ends the load: the loading flag clears and the footer hides.
        list.onLoadMoreComplete();
        assertFalse(list.isLoadingMore());
        assertEquals(View.GONE, footer.getVisibility());
        // Scrolls up so the end leaves the view; reaching it again then counts as a new arrival.
        list.scrollListBy(-400);
        scrollToEnd(list);
        assertEquals(2, calls[0]);
    }
}
