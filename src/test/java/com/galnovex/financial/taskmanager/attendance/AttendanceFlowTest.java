/*
 * Drives the attendance screens end to end under Robolectric against a backend that setUp starts
 * before each test and tearDown stops. Each test signs in as one account, builds a screen, and
 * waits for its background loads with TestBackend.waitUntil. It then clicks rows and buttons,
 * following plain starts through next() and pickers started for a result through pick().
 * Assertions check both what the screens show and the fields stored in server.attends, which tests
 * read by index after a submit or approval. The row helpers render rows straight from the adapter,
 * so they need no laid-out list.
 */
package com.galnovex.financial.taskmanager.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.MainActivity;
import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.TestBackend;
import com.galnovex.financial.taskmanager.view.ProjectNameActivity;
import com.galnovex.financial.taskmanager.view.ProjectStatusActivity;
import com.galnovex.financial.taskmanager.view.XListView;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Attendance fix-up (zhangsan) and its approval (lisi). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceFlowTest {
    /**
     * Assigned before each test and stopped after it; tests read and add to its attends list
     * directly.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any sign-in or activity build, since every test talks to this server.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Runs even when the test failed, because JUnit calls @After methods regardless.
        server.stop();
    }

    private static View rowView(ListView lv, int position) {
        // Asks the adapter for a new row with no recycled view, so it reflects the adapter's
        // current data. Positions are adapter positions and count any header views.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String row(ListView lv, int position, int id) {
        // Reads one TextView of the row; a wrong id fails with a cast or null-pointer exception
        // rather than an assertion.
        return ((TextView) rowView(lv, position).findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView lv, int position) {
        // Passes the position as both position and id, which is what the list's item-click
        // listener receives. With a one-row header, clickRow(lv, 1) hits the first record.
        lv.performItemClick(rowView(lv, position), position, position);
    }

    private static int rows(ListView lv) {
        // Counts data rows only, so headers and footers are left out: 4 entries with one header
        // and one footer give 2. Before any adapter is set it returns -1, so a waitUntil on a
        // count keeps polling.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the next started intent, so each call must match exactly one earlier start.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the target from that same intent so its extras arrive, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the picker the caller started for a result, lets choose() tap in it, hands its result back. */
    private static <T extends Activity> void pick(Activity caller, Class<T> cls, Consumer<T> choose) {
        // Takes the start-for-result request, so it also pairs one pick with one earlier click.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        T picker = Robolectric.buildActivity(cls, request.intent).setup().get();
        choose.accept(picker);
        // A choice that does not finish the picker fails here, before any result is delivered.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data to the caller, as the framework would when the
        // picker closes.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void waitToast(String text) {
        // Polls instead of asserting once, because the toast appears only after a background
        // response.
        TestBackend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fixUpANotSubmittedRecord() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        ActivityController<AttendanceListActivity> c = Robolectric.buildActivity(AttendanceListActivity.class).setup();
        AttendanceListActivity list = c.get();
        ListView lv = list.findViewById(R.id.attendance_listView);
        // The employee account has seven records. The checks below fix which positions hold which
        // status and half-day.
        TestBackend.waitUntil(() -> rows(lv) == 7);
        assertEquals("未提交 上午", row(lv, 0, R.id.item_status) + " " + row(lv, 0, R.id.tv_ampm));
        assertEquals("下午", row(lv, 1, R.id.tv_ampm));
        assertEquals("已提交 审批人: 李四", row(lv, 3, R.id.item_status) + " " + row(lv, 3, R.id.tv_people));
        assertEquals("通过 不通过", row(lv, 5, R.id.item_status) + " " + row(lv, 6, R.id.item_status));

        // 已提交的行只提示；返回箭头回到主页
        clickRow(lv, 3);
        assertEquals("您已提交过！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.top_img_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        clickRow(lv, 0);
        AttendanceDetailActivity detail = next(list, AttendanceDetailActivity.class);
        // List position 0 opens the record at attends index 0, shown by its date.
        assertEquals(server.attends.get(0).g("attenddate"), ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());
        detail.findViewById(R.id.top_tv_button).performClick();
        // Submitting without a type is refused on the screen itself, before any picker is used.
        assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.rl_type).performClick();
        // Row 2 of the absence-type list gives the type that tv_type shows below.
        pick(detail, AbsentTypeActivity.class, t -> clickRow(t.findViewById(R.id.listabsentreason), 2));
        detail.findViewById(R.id.pj_name).performClick();
        pick(detail, ProjectNameActivity.class, p -> {
            ListView names = p.findViewById(R.id.abulist_lv);
            // The two project names load in the background. Filtering by a substring leaves one
            // row, and clearing restores both and hides the clear control.
            TestBackend.waitUntil(() -> rows(names) == 2);
            ((EditText) p.findViewById(R.id.abulist_search_et)).setText("电网");
            assertEquals(1, rows(names));
            assertEquals("华北电网财务共享", row(names, 0, R.id.abulist_item_tv));
            p.findViewById(R.id.abulist_clear_search_btn).performClick();
            assertEquals(2, rows(names));
            assertEquals(View.GONE, p.findViewById(R.id.abulist_clear_search_ly).getVisibility());
            // Row 1 is the project later stored with id P02.
            clickRow(names, 1);
        });
        detail.findViewById(R.id.pj_status).performClick();
        pick(detail, ProjectStatusActivity.class, s -> clickRow(s.findViewById(R.id.list_view), 3));
        // tv_start_time and tv_end_time show the chosen project name and project status on this
        // screen.
        assertEquals("事假 华北电网财务共享 需求规划阶段", ((TextView) detail.findViewById(R.id.tv_type)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_start_time)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_end_time)).getText());
        ((EditText) detail.findViewById(R.id.attendance_explain)).setText("客户现场未带工卡");

        detail.findViewById(R.id.top_tv_button).performClick();
        // Submit opens a confirm dialog, and button1 confirms it. The detail finishes only after
        // the backend has answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        TestBackend.waitUntil(detail::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        BackendServer.Rec a1 = server.attends.get(0);
        // The stored record gets approvedstatus 1 together with the chosen type, project id, name
        // and status, the typed explanation, and approver 1002.
        assertEquals("1|事假|P02|华北电网财务共享|需求规划阶段|客户现场未带工卡|1002", String.join("|", a1.g("approvedstatus"),
                a1.g("attendtype"), a1.g("projectid"), a1.g("projectname"), a1.g("projectstatus"), a1.g("attend_des"), a1.g("approver")));

        c.pause().resume();// 回到列表时重新加载
        // The reload on resume makes row 0 read as submitted, with the chosen type as its reason.
        TestBackend.waitUntil(() -> row(lv, 0, R.id.item_status).equals("已提交"));
        assertEquals("事假", row(lv, 0, R.id.item_reason));
    }

    @Test
    public void managerRejectsTickedRecordsAndPassesOneFromItsDetail() throws Exception {
        TestBackend.signIn(server, "lisi");
        ActivityController<AbsenceListApply> c = Robolectric.buildActivity(AbsenceListApply.class).setup();
        AbsenceListApply pending = c.get();
        ListView lv = pending.findViewById(R.id.lv);
        TestBackend.waitUntil(() -> rows(lv) == 2);// A4, A5 (第0行是头部)
        // Adapter position 1 is the first pending record, because position 0 is the header.
        assertEquals("张三 迟到 待审批", row(lv, 1, R.id.user_name) + " " + row(lv, 1, R.id.attendtype) + " "
                + row(lv, 1, R.id.approvedstatus_name));

        pending.findViewById(R.id.top_tv_apply).performClick();
        // With pending rows, the batch button starts the check screen, which is built here from
        // that intent.
        ActivityController<AbsenceCheckListApply> cc = Robolectric.buildActivity(AbsenceCheckListApply.class,
                shadowOf(pending).getNextStartedActivity()).setup();
        AbsenceCheckListApply check = cc.get();
        ListView clv = check.findViewById(R.id.lv);
        TestBackend.waitUntil(() -> rows(clv) == 2);
        // 批量界面的行打开详情：日期和原因都带过去；回来时从第一页重新加载
        clickRow(clv, 1);
        AbsenceListApplyDetailActivity fromCheck = next(check, AbsenceListApplyDetailActivity.class);
        // The first pending row is attends index 3; both its date and its reason reach the detail.
        assertEquals(server.attends.get(3).g("attenddate") + " 地铁故障", ((TextView) fromCheck.findViewById(R.id.date2)).getText()
                + " " + ((TextView) fromCheck.findViewById(R.id.absenReason)).getText());
        // The old adapter is kept so the wait can see the reload: resume sets a new adapter, and
        // the count stays 2.
        Object before = clv.getAdapter();
        cc.pause().resume();
        TestBackend.waitUntil(() -> clv.getAdapter() != before);
        assertEquals(2, rows(clv));
        check.findViewById(R.id.btn_pass).performClick();// 未勾选
        waitToast("没有可审批的考勤记录");
        TextView all = check.findViewById(R.id.top_tv_apply);
        // Select-all toggles its own label and every row's box. Rows rendered afresh show the
        // ticks, so the ticked state lives in the adapter, not in the views.
        all.performClick();
        assertEquals("全不选", all.getText().toString());
        assertTrue(((CheckBox) rowView(clv, 1).findViewById(R.id.cb_checkbox)).isChecked());
        assertTrue(((CheckBox) rowView(clv, 2).findViewById(R.id.cb_checkbox)).isChecked());
        all.performClick();
        assertEquals("全选", all.getText().toString());
        assertFalse(((CheckBox) rowView(clv, 2).findViewById(R.id.cb_checkbox)).isChecked());
        // Ticks only the first row, attends index 3, so rejecting changes only that record.
        rowView(clv, 1).findViewById(R.id.cb_checkbox).performClick();
        check.findViewById(R.id.btn_Unpass).performClick();
        TestBackend.waitUntil(check::isFinishing);
        // The rejected record gets status 3, and the unticked one stays at 1.
        assertEquals("3 1", server.attends.get(3).g("approvedstatus") + " " + server.attends.get(4).g("approvedstatus"));

        c.pause().resume();
        // After the reload only the record that was left untouched is still pending.
        TestBackend.waitUntil(() -> rows(lv) == 1);
        clickRow(lv, 1);
        AbsenceListApplyDetailActivity detail = next(pending, AbsenceListApplyDetailActivity.class);
        assertEquals("漏刷卡 华北电网财务共享 忘记刷卡", ((TextView) detail.findViewById(R.id.absentStyle2)).getText() + " "
                + ((TextView) detail.findViewById(R.id.project)).getText() + " "
                + ((TextView) detail.findViewById(R.id.absenReason)).getText());
        // Passing from the detail stores status 2 and closes the screen.
        detail.findViewById(R.id.btn_pass).performClick();
        TestBackend.waitUntil(detail::isFinishing);
        assertEquals("2", server.attends.get(4).g("approvedstatus"));

        c.pause().resume();
        TestBackend.waitUntil(() -> rows(lv) == 0);
        // With nothing pending, the batch button only shows a toast and starts no screen.
        pending.findViewById(R.id.top_tv_apply).performClick();
        assertEquals("还没有要审批的单据~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pending).getNextStartedActivity());
    }

    /** The list shows a first page of fifty; loading more adds the other two records. */
    private static void twoPages(ListView lv, XListView.IXListViewListener screen) {
        // The first page stops at 50 even though 52 records qualify.
        TestBackend.waitUntil(() -> rows(lv) == 50);
        // Calls the load-more listener directly instead of scrolling the list to its end.
        screen.onLoadMore();
        TestBackend.waitUntil(() -> rows(lv) == 52);
    }

    @Test
    public void loadMoreAddsTheNextPageOfFifty() throws Exception {
        for (int i = 0; i < 50; i++) {// 李四待审批的和审批过的各再加50条：各52条，两页
            for (String status : new String[] {"1", "2"}) {
                BackendServer.Rec a = new BackendServer.Rec();
                // Each copy takes record index 3's fields, then gets its own key and status 1 or
                // 2. Pending and check screens reach 52 from 2 originals plus 50 copies, and
                // history reaches 52 the same way.
                a.putAll(server.attends.get(3));
                a.put("pk_attendrecord", "X" + status + i);
                a.put("approvedstatus", status);
                server.attends.add(a);
            }
        }
        TestBackend.signIn(server, "lisi");
        AbsenceListApply pending = Robolectric.buildActivity(AbsenceListApply.class).setup().get();
        twoPages(pending.findViewById(R.id.lv), pending);

        pending.findViewById(R.id.top_tv_apply).performClick();
        // next() took the check screen's intent, so the history screen below is the following
        // start from the same screen.
        AbsenceCheckListApply check = next(pending, AbsenceCheckListApply.class);
        twoPages(check.findViewById(R.id.lv), check);

        pending.findViewById(R.id.btn_history).performClick();
        AbsenceApplyHistoryActivity history = next(pending, AbsenceApplyHistoryActivity.class);
        twoPages(history.findViewById(R.id.lv), history);
    }

    @Test
    public void historySendsAPassedRecordBack() throws Exception {
        TestBackend.signIn(server, "lisi");
        AbsenceListApply pending = Robolectric.buildActivity(AbsenceListApply.class).setup().get();
        pending.findViewById(R.id.btn_history).performClick();
        AbsenceApplyHistoryActivity history = next(pending, AbsenceApplyHistoryActivity.class);
        ListView lv = history.findViewById(R.id.lv);
        // History holds the rejected record at position 1 and the passed one at position 2.
        TestBackend.waitUntil(() -> rows(lv) == 2);
        assertEquals("拒绝 通过", row(lv, 1, R.id.approvedstatus_name) + " " + row(lv, 2, R.id.approvedstatus_name));

        // 未通过的单据不能退回
        clickRow(lv, 1);
        AbsenceListApplyDetailActivity rejected = next(history, AbsenceListApplyDetailActivity.class);
        // A rejected record shows neither action bar, so it cannot be sent back.
        assertEquals(View.INVISIBLE, rejected.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.GONE, rejected.findViewById(R.id.linearLayout1).getVisibility());

        clickRow(lv, 2);
        AbsenceListApplyDetailActivity passed = next(history, AbsenceListApplyDetailActivity.class);
        // A passed record shows the send-back bar, and its reason field is read-only.
        assertEquals(View.VISIBLE, passed.findViewById(R.id.linearLayout2).getVisibility());
        assertFalse(passed.findViewById(R.id.absenReason).isEnabled());
        passed.findViewById(R.id.btn_Unpass2).performClick();
        TestBackend.waitUntil(passed::isFinishing);
        assertEquals("3", server.attends.get(5).g("approvedstatus"));// A6 退回给张三重新补填
    }
}
