/*
 * Robolectric tests of the application and approval lifecycle against a local BackendServer whose
 * bills list is read and extended directly. Status codes, as the tests use them, are 0 pending, 1
 * passed the first approval, 2 fully approved and shown as a task, -1 rejected and -2 cancelled.
 * Helpers wait on the progress dialog each request shows, read list rows as title|summary|status,
 * open a row's ApprDetailActivity and pick dates. One test follows a bill through two approvers to
 * the expert's task; the others cover tab filtering, cancel, release and the agree/reject checks.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CommonUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My applications, my tasks, the detail (cancel, release), approvals. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFlowTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        CommonUtil.closeMyDialog(null);
        server.stop();
    }

    /** A copy of seeded bill B2 (北方银行核心系统, 张三, 周八) with other fields. */
    private void addBill(String... kv) {
        // Copies every field of bills.get(1), which is B2, then overrides the pairs from kv. For
        // example, addBill("applybillid","B3","status","-1") yields a rejected copy of B2 with id
        // B3. kv must hold an even number of strings.
        BackendServer.Rec b = new BackendServer.Rec();
        b.putAll(server.bills.get(1));
        for (int i = 0; i < kv.length; i += 2) b.put(kv[i], kv[i + 1]);
        server.bills.add(b);
    }

    private BackendServer.Rec bill(String id) {
        // A linear search that returns null when no bill has that id.
        for (BackendServer.Rec b : server.bills) if (b.g("applybillid").equals(id)) return b;
        return null;
    }

    private static String day(int days) {
        // An ISO date offset from today: day(-1) is yesterday, in the same yyyy-MM-dd text the
        // picker writes.
        return LocalDate.now().plusDays(days).toString();
    }

    /** Waits until the request just sent has been answered (its progress dialog closed). */
    private static void answered() {
        // The latest dialog is captured at call time, so this must run right after the action that
        // showed the progress dialog, before any other dialog appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestBackend.waitUntil(() -> !progress.isShowing());
    }

    private static String text(Object parent, int id) {
        // Accepts either an Activity or a row View as the parent.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        answered();
    }

    private static List<String> rows(Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // One string per row lets a whole list be compared at once, as in 北方银行核心系统|周八|待审批.
            r.add(text(v, R.id.aplist_tv_title) + "|" + text(v, R.id.aplist_tv_summary) + "|" + text(v, R.id.aplist_tv_status));
        }
        return r;
    }

    private static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // The initial load is awaited before returning, so callers can read rows at once.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        answered();
        return c;
    }

    private static ActivityController<ApprDetailActivity> open(Activity list, int listId, int row) {
        ListView lv = list.findViewById(listId);
        // The click on the rebuilt row starts the detail screen; its intent is then taken from the
        // list's shadow.
        lv.getAdapter().getView(row, null, lv).performClick();
        return launch(ApprDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** Confirms the shown MyDialogBuilder and waits for the answer. */
    private static void confirm() {
        // button1 is the confirm button in MyDialogBuilder's layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        answered();
    }

    /** Picks a date in the detail's date picker. */
    private static void pick(Activity a, int rowId, int days) {
        a.findViewById(rowId).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        LocalDate date = LocalDate.now().plusDays(days);
        ((DatePicker) d.findViewById(R.id.datepicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs queued work, such as delivery of the flag_dialog broadcast,
        // before the test reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reopen(ActivityController<?> detail, ActivityController<?> list) {
        // Destroying the detail and then resuming the list makes the list reload; answered() waits
        // for that reload.
        detail.pause().stop().destroy();
        list.pause().resume();
        answered();
    }

    @Test
    public void myApplicationsTabsListByStatus() throws Exception {
        // Statuses -1 and -2 put these copies under the rejected and cancelled tabs.
        addBill("applybillid", "B3", "status", "-1");
        addBill("applybillid", "B4", "status", "-2", "expertname", "孙七");
        TestBackend.signIn(server, "zhangsan");
        MyApplyListActivity list = launch(MyApplyListActivity.class, new Intent(TaskApp.the(), MyApplyListActivity.class)).get();

        assertEquals("我的申请", text(list, R.id.top_tv_title));
        // The default tab lists only pending bills.
        assertEquals(List.of("北方银行核心系统|周八|待审批"), rows(list, R.id.aplist_lv_aplist));
        click(list, R.id.aplist_btn_middle);
        assertEquals(List.of("华北电网财务共享|赵六|审批通过"), rows(list, R.id.aplist_lv_aplist));
        // The selected tab's text turns white.
        assertEquals(list.getColor(R.color.white), ((TextView) list.findViewById(R.id.aplist_btn_middle)).getCurrentTextColor());
        click(list, R.id.aplist_btn_middle2);
        assertEquals(List.of("北方银行核心系统|周八|已拒绝"), rows(list, R.id.aplist_lv_aplist));
        click(list, R.id.aplist_btn_right);
        assertEquals(List.of("北方银行核心系统|孙七|已取消"), rows(list, R.id.aplist_lv_aplist));
    }

    @Test
    public void myTasksAllUnfinishedFinished() throws Exception {
        // B3 is assigned to expert 1004 with a window that ended yesterday, so zhaoliu's task list
        // shows it as finished.
        addBill("applybillid", "B3", "status", "2", "wexpertid", "1004", "wstarttime", day(-5), "wendtime", day(-1));
        TestBackend.signIn(server, "zhaoliu");
        // MyTaskList finishes right after starting the task list; the intent it started is
        // replayed here.
        MyTaskList entry = Robolectric.buildActivity(MyTaskList.class).setup().get();
        assertTrue(entry.isFinishing());
        MyApplyListActivity list = launch(MyApplyListActivity.class, shadowOf(entry).getNextStartedActivity()).get();

        assertEquals("我的任务", text(list, R.id.top_tv_title));
        // Task lists use three tabs, so middle2 is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.aplist_btn_middle2).getVisibility());
        assertEquals(List.of("北方银行核心系统|张三|已完成", "华北电网财务共享|张三|未完成"), rows(list, R.id.aplist_lv_aplist));
        click(list, R.id.aplist_btn_middle);
        assertEquals(List.of("华北电网财务共享|张三|未完成"), rows(list, R.id.aplist_lv_aplist));
        click(list, R.id.aplist_btn_right);
        assertEquals(List.of("北方银行核心系统|张三|已完成"), rows(list, R.id.aplist_lv_aplist));
    }

    @Test
    public void cancelMyPendingApplication() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        ActivityController<MyApplyListActivity> lc = launch(MyApplyListActivity.class, new Intent(TaskApp.the(), MyApplyListActivity.class));
        ActivityController<ApprDetailActivity> dc = open(lc.get(), R.id.aplist_lv_aplist, 0);
        ApprDetailActivity detail = dc.get();

        assertEquals("申请详情", text(detail, R.id.top_tv_title));
        // The pending status names the approver, here 李四.
        assertEquals("待李四审批", text(detail, R.id.approd_tv_status));
        assertEquals("周八", text(detail, R.id.approd_tv_names));
        assertEquals("客户财务部", text(detail, R.id.approd_tv_comm_target));
        // The applicant gets no agree/reject bar; the top button cancels instead.
        assertEquals(View.GONE, detail.findViewById(R.id.approd_ly_bottom).getVisibility());
        assertEquals("取消申请", text(detail, R.id.top_tv_button));
        detail.findViewById(R.id.top_tv_button).performClick();
        confirm();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Cancelling writes status -2 into the server's bill record.
        assertEquals("-2", bill("B2").g("status"));

        reopen(dc, lc);
        // After the reload the pending tab is empty, and B2 now sits under the cancelled tab.
        assertEquals(List.of(), rows(lc.get(), R.id.aplist_lv_aplist));
        click(lc.get(), R.id.aplist_btn_right);
        assertEquals(List.of("北方银行核心系统|周八|已取消"), rows(lc.get(), R.id.aplist_lv_aplist));
        // 已通过的申请不能取消
        click(lc.get(), R.id.aplist_btn_middle);
        ApprDetailActivity passed = open(lc.get(), R.id.aplist_lv_aplist, 0).get();
        assertEquals("审批通过", text(passed, R.id.approd_tv_status));
        assertEquals("赵六", text(passed, R.id.approd_tv_cnames));
        // A passed bill hides the cancel button.
        assertEquals(View.GONE, passed.findViewById(R.id.top_tv_button).getVisibility());
    }

    @Test
    public void releaseMyTask() throws Exception {
        TestBackend.signIn(server, "zhaoliu");
        // bApplyOrTask set to false switches the same list activity to the task view.
        Intent intent = new Intent(TaskApp.the(), MyApplyListActivity.class).putExtra("bApplyOrTask", false);
        ActivityController<MyApplyListActivity> lc = launch(MyApplyListActivity.class, intent);
        ActivityController<ApprDetailActivity> dc = open(lc.get(), R.id.aplist_lv_aplist, 0);
        ApprDetailActivity detail = dc.get();

        assertEquals("任务详情", text(detail, R.id.top_tv_title));
        assertEquals("未完成", text(detail, R.id.approd_tv_status));
        assertEquals("华北电网财务共享", text(detail, R.id.approd_tv_project));
        // An expert can't change the expert selection from a task.
        assertEquals(View.GONE, detail.findViewById(R.id.approd_ly_select).getVisibility());
        assertEquals("释放任务", text(detail, R.id.top_tv_button));
        detail.findViewById(R.id.top_tv_button).performClick();
        confirm();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The release is recorded as "1004;" in B1's released field.
        assertEquals("1004;", bill("B1").g("released"));

        reopen(dc, lc);
        // The released task now shows as 已完成 instead of 未完成.
        assertEquals(List.of("华北电网财务共享|张三|已完成"), rows(lc.get(), R.id.aplist_lv_aplist));
        ApprDetailActivity done = open(lc.get(), R.id.aplist_lv_aplist, 0).get();
        assertEquals("已完成", text(done, R.id.approd_tv_status));
        assertEquals(View.GONE, done.findViewById(R.id.top_tv_button).getVisibility());
    }

    @Test
    public void approvedByManagerThenByExpertsManagerBecomesTasks() throws Exception {
        TestBackend.signIn(server, "lisi");
        ActivityController<ApproveListActivity> lc = launch(ApproveListActivity.class, new Intent(TaskApp.the(), ApproveListActivity.class));
        assertEquals(List.of("北方银行核心系统|张三|待审批"), rows(lc.get(), R.id.approvelist_lv_aplist));
        ActivityController<ApprDetailActivity> dc = open(lc.get(), R.id.approvelist_lv_aplist, 0);
        ApprDetailActivity detail = dc.get();
        assertEquals("审批详情", text(detail, R.id.top_tv_title));
        // The approval dates are set through the date dialog before agreeing.
        pick(detail, R.id.approd_ly_stime, 2);
        pick(detail, R.id.approd_ly_endtime, 4);
        assertEquals(day(2), text(detail, R.id.approd_tv_stime));
        detail.findViewById(R.id.approd_btn_agree).performClick();
        confirm();
        assertEquals("审批通过", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        BackendServer.Rec b2 = bill("B2");
        assertEquals("1", b2.g("status"));
        // The first approver's dates and expert land in astarttime, aendtime and aexpertid 1006.
        assertEquals(day(2) + "~" + day(4) + "~1006", b2.g("astarttime") + "~" + b2.g("aendtime") + "~" + b2.g("aexpertid"));
        // With an empty note, the remark is only the approver suffix.
        assertEquals("---审批人:李四同意", b2.g("aremark"));
        reopen(dc, lc);
        // After approval, B2 leaves lisi's pending list.
        assertEquals(List.of(), rows(lc.get(), R.id.approvelist_lv_aplist));

        // 专家部门经理：看到一级审批的变更，再通过
        TestBackend.signIn(server, "wangwu");
        ApproveListActivity list = launch(ApproveListActivity.class, new Intent(TaskApp.the(), ApproveListActivity.class)).get();
        ApprDetailActivity second = open(list, R.id.approvelist_lv_aplist, 0).get();
        // The second approver sees the first approver's start date and remark.
        assertEquals(day(2), text(second, R.id.approd_tv_cstime));
        assertEquals("---审批人:李四同意", text(second, R.id.approd_tv_appro_msg1));
        pick(second, R.id.approd_ly_stime, 4);
        pick(second, R.id.approd_ly_endtime, 5);
        second.findViewById(R.id.approd_btn_agree).performClick();
        confirm();
        // The second approval moves B2 to status 2 and copies the expert into wexpertid, which
        // turns the bill into a task.
        assertEquals("2", b2.g("status"));
        assertEquals("1006", b2.g("wexpertid"));

        // 通过页签与审批历史
        click(list, R.id.approvelist_btn_middle);
        assertEquals(List.of("北方银行核心系统|张三|审批通过", "华北电网财务共享|张三|审批通过"), rows(list, R.id.approvelist_lv_aplist));
        // The top button toggles to the history view, and its label flips to 待审批 as the way back.
        click(list, R.id.top_tv_button);
        assertEquals("待审批", text(list, R.id.top_tv_button));
        assertEquals(2, rows(list, R.id.approvelist_lv_aplist).size());
        ApprDetailActivity history = open(list, R.id.approvelist_lv_aplist, 0).get();
        assertEquals("审批通过", text(history, R.id.approd_tv_status));
        assertEquals(View.GONE, history.findViewById(R.id.approd_btn_agree).getVisibility());
        // 历史里的专家行：只查看该申请的专家
        history.findViewById(R.id.approd_ly_select).performClick();
        Intent select = shadowOf(history).getNextStartedActivity();
        assertEquals(ExpertSelectActivity.class.getName(), select.getComponent().getClassName());
        ExpertSelectActivity selected = Robolectric.buildActivity(ExpertSelectActivity.class, select).setup().get();
        ListView experts = selected.findViewById(R.id.selectext_lv_expert);
        // Only the bill's own expert is listed.
        assertEquals(1, experts.getAdapter().getCount());
        assertEquals("周八", text(experts.getAdapter().getView(0, null, experts), R.id.exitem_tv_name));
        selected.findViewById(R.id.top_img_back).performClick();
        assertTrue(selected.isFinishing());

        // 专家的任务详情：审批定下的时间
        TestBackend.signIn(server, "zhouba");
        MyApplyListActivity tasks = launch(MyApplyListActivity.class,
                new Intent(TaskApp.the(), MyApplyListActivity.class).putExtra("bApplyOrTask", false)).get();
        ApprDetailActivity task = open(tasks, R.id.aplist_lv_aplist, 0).get();
        // The task shows the second approver's dates, not the first's.
        assertEquals(day(4) + "~" + day(5), text(task, R.id.approd_tv_stime) + "~" + text(task, R.id.approd_tv_endtime));
    }

    @Test
    public void agreeChecksDatesAndExpertsAndRejectKeepsRemark() throws Exception {
        TestBackend.signIn(server, "lisi");
        ActivityController<ApproveListActivity> lc = launch(ApproveListActivity.class, new Intent(TaskApp.the(), ApproveListActivity.class));
        ActivityController<ApprDetailActivity> dc = open(lc.get(), R.id.approvelist_lv_aplist, 0);
        ApprDetailActivity detail = dc.get();

        // A start date before today is rejected on agree.
        pick(detail, R.id.approd_ly_stime, -1);
        detail.findViewById(R.id.approd_btn_agree).performClick();
        assertEquals("开始时间不能小于今天", ShadowToast.getTextOfLatestToast());
        // A start four days out passes that check but lies after the current end date.
        pick(detail, R.id.approd_ly_stime, 4);
        detail.findViewById(R.id.approd_btn_agree).performClick();
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        pick(detail, R.id.approd_ly_endtime, 5);

        // 更换专家：专家列表以审批模式打开；在那里全部取消勾选后回来
        detail.findViewById(R.id.approd_ly_select).performClick();
        Intent experts = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExpertListActivity.class.getName(), experts.getComponent().getClassName());
        // The expert list opens in approval mode, with choosing allowed, for the bill's expert
        // department D10.
        assertTrue(experts.getBooleanExtra("approval", false));
        assertFalse(experts.getBooleanExtra("isCannotChoose", true));
        assertEquals("D10", experts.getStringExtra("depId"));
        // Clearing TaskApp.ids and resuming mimics coming back with every expert unticked.
        TaskApp.the().ids.clear();
        dc.pause().resume();
        assertEquals("请选择", text(detail, R.id.approd_tv_names));
        detail.findViewById(R.id.approd_btn_agree).performClick();
        assertEquals("请选择专家", ShadowToast.getTextOfLatestToast());
        // Agree is refused without experts before any confirm dialog shows, and the bill stays
        // pending.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", bill("B2").g("status"));

        // 详情还没回来时点专家一行：什么也不打开
        reopen(dc, lc);
        ApprDetailActivity again;
        // The row click, the detail setup and the select-row click all run while this thread holds
        // the server object's lock. The test expects the detail to be still unloaded there, so the
        // select row opens nothing; answered() waits only after the lock is released.
        synchronized (server) {
            ListView lv = lc.get().findViewById(R.id.approvelist_lv_aplist);
            lv.getAdapter().getView(0, null, lv).performClick();
            again = Robolectric.buildActivity(ApprDetailActivity.class, shadowOf(lc.get()).getNextStartedActivity()).setup().get();
            again.findViewById(R.id.approd_ly_select).performClick();
            assertNull(shadowOf(again).getNextStartedActivity());
        }
        answered();
        // 拒绝并写审批意见
        ((EditText) again.findViewById(R.id.approd_edt_appr_note)).setText("时间冲突");
        // The typed note comes before the approver suffix in aremark, giving 时间冲突---审批人:李四拒绝.
        again.findViewById(R.id.approd_btn_reject).performClick();
        confirm();
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", bill("B2").g("status"));
        assertEquals("时间冲突---审批人:李四拒绝", bill("B2").g("aremark"));

        click(lc.get(), R.id.approvelist_btn_right);
        // The rejected tab lists B2, and its detail shows the stored remark.
        assertEquals(List.of("北方银行核心系统|张三|已拒绝"), rows(lc.get(), R.id.approvelist_lv_aplist));
        ApprDetailActivity rejected = open(lc.get(), R.id.approvelist_lv_aplist, 0).get();
        assertEquals("时间冲突---审批人:李四拒绝", text(rejected, R.id.approd_tv_appro_msg1));
    }
}
