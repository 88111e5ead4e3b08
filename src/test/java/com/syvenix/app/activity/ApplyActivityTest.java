package com.syvenix.app.activity;

import static com.syvenix.app.activity.ApplyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.view.LoadMoreListView;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 43-48: applications as agency staff 陈老师 (role 3) sees them; task 1 is 李小明's, at step 2 of 5. */
@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    @Before
    public void setUp() throws Exception {
        // User 4 is the role 3 staff member of the class comment. Its token seed-token-u4 is what
        // staffCancelsWithReason looks for in the log.
        begin(4, 3);
    }

    private ApplyDetailActivity detail() throws Exception {
        // The id is a Long so intent() puts a long extra. Any other type would arrive as a String.
        ApplyDetailActivity a = open(ApplyDetailActivity.class, intent(ApplyDetailActivity.class, "apply_id", 1L));
        // The student's name is in the title only after the task has loaded, so the reads that
        // follow see its data.
        waitText(a, "李小明的申请跟踪");
        return a;
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_apply_detail_cur_status)).getText().toString();
    }

    private static void push(ApplyDetailActivity a) {
        a.findViewById(R.id.tv_apply_detail_push).performClick();
        // A push takes effect only after OK on its confirm dialog.
        confirm();
    }

    // Job 43: the list, then the 终止申请 filter from the title's drop-down, then a row opens its detail.
    @Test
    public void listsApplicationsByStatus() throws Exception {
        ApplyListActivity list = open(ApplyListActivity.class, intent(ApplyListActivity.class));
        // Three seeded tasks. Only task 3, 张小刚's, is in the 终止申请 filter.
        waitText(list, "全部申请(3条)");
        assertTrue(TestSupport.visibleTexts(list).contains("2017年秋季"));
        TestSupport.shot(list, "apply_list");
        list.findViewById(R.id.tv_tip).performClick();
        pick(list, "终止申请");
        waitText(list, "终止申请(1条)");
        String texts = TestSupport.visibleTexts(list);
        assertTrue(texts, texts.contains("张小刚") && texts.contains("已终止") && !texts.contains("李小明"));
        row((ListView) list.findViewById(R.id.lv_apply_list), 0, R.id.ll_apply_list_item).performClick();
        assertEquals(3L, shadowOf(list).getNextStartedActivity().getLongExtra("apply_id", 0));
    }

    // A filter chosen while a load-more still waits for its page replaces the list instead of adding to it.
    @Test
    public void filterDuringLoadMoreReplacesList() throws Exception {
        ApplyListActivity list = open(ApplyListActivity.class, intent(ApplyListActivity.class));
        waitText(list, "全部申请(3条)");
        LoadMoreListView rows = (LoadMoreListView) list.findViewById(R.id.lv_apply_list);
        // With a listener that does nothing, no page ever arrives and the list stays in its
        // loading-more state.
        rows.setOnLoadMoreListener(() -> { }); // a load-more whose page has not come yet
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // first 2 + visible 2 = total 4 puts the last row on screen while touch-scrolling, which
        // starts a load-more.
        rows.onScroll(rows, 2, 2, 4);
        assertTrue(rows.isLoadingMore());
        list.findViewById(R.id.tv_tip).performClick();
        pick(list, "终止申请");
        waitText(list, "终止申请(1条)");
        // One row, not the three rows from before plus one, shows that the filtered page replaced
        // the list.
        assertEquals(1, MineScreens.rows(rows));
    }

    // Job 44: progress header (current and next step), the current step's logs and the student footer.
    // Job 45: "all steps" opens the pinned list of every step with its logs.
    @Test
    public void showsProgressStudentAndAllSteps() throws Exception {
        ApplyDetailActivity a = detail();
        assertEquals("提交申请", status(a));
        String texts = TestSupport.visibleTexts(a);
        for (String s : new String[]{"面试", "预计24小时", "[陈老师] 提交申请：已开始处理", "E12345671", "北京 北京", "Beacon Hill Academy", "10年级"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        TestSupport.shot(a, "apply_detail");
        a.findViewById(R.id.ll_apply_detail_all_process).performClick();
        Activity steps = next(a);
        texts = TestSupport.visibleTexts(steps);
        // 材料准备 shows the hours spent, 签证办理 the hours expected.
        assertTrue(texts, texts.contains("材料准备") && texts.contains("耗时68小时") && texts.contains("签证办理") && texts.contains("预计168小时"));
        TestSupport.shot(steps, "apply_process");
    }

    // Job 46: add log → input bar → send; the log list shows it, newest first.
    @Test
    public void staffAddsTrackingLog() throws Exception {
        ApplyDetailActivity a = detail();
        a.findViewById(R.id.tv_apply_detail_add_log).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_apply_detail_log_edit_bar).getVisibility());
        ((EditText) a.findViewById(R.id.et_apply_detail_log_edit)).setText("网申已提交");
        a.findViewById(R.id.tv_apply_detail_log_send).performClick();
        waitText(a, "[陈老师] 网申已提交");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_apply_detail_operation_bar).getVisibility());
        // The screen reports a change to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // Logs of the current step without content or without author name are drawn ("无", or the bare content).
    @Test
    public void logsWithoutContentOrAuthorAreDrawn() throws Exception {
        // Index 1 is the current step (step 2 of 5). The store is edited before detail(), so the
        // first load already includes both logs.
        JsonArray tracking = BackendServer.store().byId("tasks", 1).getAsJsonArray("points").get(1)
                .getAsJsonObject().getAsJsonArray("tracking");
        // noContent has no content and is drawn as "无". noAuthor has no user_name and is drawn
        // without the "[name] " prefix.
        JsonObject noContent = new JsonObject(), noAuthor = new JsonObject();
        noContent.addProperty("time", 1477590000L);
        noContent.addProperty("user_name", "陈老师");
        noAuthor.addProperty("time", 1477595000L);
        noAuthor.addProperty("content", "学校已收到材料");
        tracking.add(noContent);
        tracking.add(noAuthor);
        ApplyDetailActivity a = detail();
        waitText(a, "学校已收到材料");
        // The newlines on both sides make "无" a whole line rather than part of another text.
        assertTrue(TestSupport.visibleTexts(a).contains("\n无\n"));
    }

    // Job 47: push step by step to the last one, whose button completes the application.
    @Test
    public void staffPushesToNextStepsThenCompletes() throws Exception {
        ApplyDetailActivity a = detail();
        push(a);
        TestSupport.waitFor(() -> "面试".equals(status(a)));
        TextView button = a.findViewById(R.id.tv_apply_detail_push);
        // Each round waits for the status to change, so a push that fails ends in waitFor's
        // timeout instead of an endless loop.
        while (!"完成申请".equals(button.getText().toString())) {
            String before = status(a);
            push(a);
            TestSupport.waitFor(() -> !before.equals(status(a)));
        }
        assertEquals("签证办理", status(a));
        push(a);
        TestSupport.waitFor(() -> "已完成".equals(status(a)));
        assertEquals(View.GONE, a.findViewById(R.id.rl_apply_detail_bottom_bar).getVisibility());
    }

    // Job 48: cancel → reason from task/reason (no token in the log) and a description → the application is cancelled.
    @Test
    public void staffCancelsWithReason() throws Exception {
        ApplyDetailActivity a = detail();
        a.findViewById(R.id.tv_apply_detail_cancel).performClick();
        // Taken as a for-result start, because the cancel outcome is handed back below through
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("李小明", request.intent.getStringExtra("name"));
        ApplyCancelDialogActivity dialog = open(ApplyCancelDialogActivity.class, request.intent);
        View ok = dialog.findViewById(R.id.tv_apply_cancel_ok);
        dialog.findViewById(R.id.tv_apply_cancel_reason).performClick();
        pick(dialog, "学校拒绝");
        // Checked after the reason list has been shown, so the task/reason request has already
        // been logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("token in the log: " + item.msg, item.msg.contains("seed-token-u4"));
        }
        assertFalse("confirm needs a description too", ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_apply_cancel_edit)).setText("面试未通过");
        assertTrue(ok.isEnabled());
        TestSupport.shot(dialog, "apply_cancel");
        ok.performClick();
        // Robolectric does not deliver results on its own, so the dialog's result intent is passed
        // back here.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // A cancelled task shows its step with "[终止]" added.
        TestSupport.waitFor(() -> "提交申请[终止]".equals(status(a)));
        assertEquals(View.GONE, a.findViewById(R.id.rl_apply_detail_bottom_bar).getVisibility());
    }

    // State rules: a step pushed again from a stale screen, a task cancelled meanwhile, and a user
    // the task no longer lists each get the app's own message; a role 1 user has no actions.
    @Test
    public void staleActionsAndOutsidersGetTheAppsMessages() throws Exception {
        // Both screens show step 2. After first pushes, stale still offers a push from the old
        // step.
        ApplyDetailActivity first = detail(), stale = detail();
        push(first);
        TestSupport.waitFor(() -> "面试".equals(status(first)));
        push(stale);
        TestSupport.waitFor(() -> "当前状态已经被其他用户推进，请退出当前页面重新进入".equals(ShadowToast.getTextOfLatestToast()));
        // Even a refused push sets RESULT_OK, so the screen that opened it reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(stale).getResultCode());

        // Changed in the store directly, as another user's cancel would leave it.
        BackendServer.store().byId("tasks", 1).addProperty("cancelled", 1);
        push(first);
        TestSupport.waitFor(() -> "当前申请已经被其他用户终止，请退出当前页面重新进入".equals(ShadowToast.getTextOfLatestToast()));

        // User 1 with role 1 still sees the log but gets no action bar.
        TestSupport.loginAs(first, 1, 1);
        ApplyDetailActivity parent = detail();
        assertEquals(View.GONE, parent.findViewById(R.id.rl_apply_detail_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, parent.findViewById(R.id.tv_apply_detail_log).getVisibility());

        // User 6 is not among the users the task lists.
        TestSupport.loginAs(first, 6, 1);
        open(ApplyDetailActivity.class, intent(ApplyDetailActivity.class, "apply_id", 1L));
        TestSupport.waitFor(() -> "你已被移除关注人列表，无权进行此操作".equals(ShadowToast.getTextOfLatestToast()));
    }
}
