package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.network.message.Message;
import com.syvenix.backend.BackendServer;
import com.syvenix.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 40 and 41: the inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    private MessageListActivity inbox;
    private ListView list;

    /**
     * Every test starts with user 1's four inbox messages loaded.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), 1, 1);
        inbox = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        list = (ListView) inbox.findViewById(R.id.lv_message_list);
        TestSupport.waitFor(() -> MineScreens.rows(list) == 4);
    }

    // Job 40: newest first; tapping an unread application message marks it read (also when its row is drawn
    // again) and opens the application.
    @Test
    public void tapMarksReadAndOpensApplication() throws Exception {
        TestSupport.shot(inbox, "messages");
        // Item 0 is the newest message.
        Message first = (Message) list.getAdapter().getItem(0);
        assertEquals("申请进度更新", first.title);
        MineScreens.row(list, 0, R.id.ll_message_list_item);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ApplyDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("apply_id", 0));
        // Marking read is a server request, so the test waits for status 1 in the inbox store.
        TestSupport.waitFor(() -> Store.num(BackendServer.store().byId("inbox", 4), "status") == 1);
        // Drawn again (scrolled off and back), the row stays read.
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message_title);
        // With a null convertView a new row is inflated, so the read colour must come from the
        // message itself, not from a reused view.
        assertEquals(inbox.getResources().getColor(R.color.text_third_color), title.getCurrentTextColor());
    }

    // Job 41: a long press and OK deletes the message from the list and the inbox.
    @Test
    public void longPressDeletesMessage() throws Exception {
        MineScreens.longPress(list, 0);
        assertNull(shadowOf(inbox).getNextStartedActivity());
        MineScreens.confirm("是否要删除这条消息？");
        TestSupport.waitFor(() -> MineScreens.rows(list) == 3);
        // The message is deleted on the server too, so the store no longer has id 4.
        assertNull(BackendServer.store().byId("inbox", 4));
    }
}
