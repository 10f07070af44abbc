/*
 * Robolectric tests that drive the expert-application screens against a local BackendServer,
 * started before and stopped after each test. One test goes from the home grid to departments, to
 * the experts of department D10, to apply, and checks the stored bill. Another checks
 * ApplyActivity's validation order, the project reload when the area changes, and the round trips
 * to pick experts. The third covers expert details, the double-back exit and the selected-experts
 * list. Helpers read list rows by building each row through the adapter, click inside rows and
 * pick dates through the DatePicker dialog.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;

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

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendServer.Rec;

/** Apply, experts by department, expert details, selected experts. */
@RunWith(RobolectricTestRunner.class)
public class ApplyFlowTest {
    private BackendServer server;
    /**
     * ISO yyyy-MM-dd is the same text the date dialog writes, so it can be compared directly with
     * date fields and stored bill times.
     */
    private final String today = LocalDate.now().toString();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // started activity can be taken once. A later assertNull then proves nothing else was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of each row of a list, as its adapter draws it. */
    private static List<String> rows(ListView lv, int id) {
        List<String> l = new ArrayList<String>();
        // The adapter is re-checked on each pass: while it is unset the result is empty, which
        // lets waitUntil conditions be polled before the data has loaded.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            l.add(text(lv.getAdapter().getView(i, null, lv), id));
        }
        return l;
    }

    private static String text(Object v, int id) {
        // An id of 0 means v is itself the TextView; otherwise the TextView is looked up inside v.
        return ((TextView) (id == 0 ? v : ((android.view.View) v).findViewById(id))).getText().toString();
    }

    private static void click(ListView lv, int row, int id) {
        // The row is rebuilt with a null convertView and is not attached to the ListView. The
        // click therefore reaches only listeners the adapter sets on the row or its child, never a
        // ListView item-click listener.
        android.view.View v = lv.getAdapter().getView(row, null, lv);
        (id == 0 ? v : v.findViewById(id)).performClick();
    }

    private static void pickDate(Activity a, int rowId, LocalDate d) {
        // Clicking the row opens the date dialog, and getLatestAlertDialog returns it.
        a.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // The month above was passed minus one because DatePicker months start at 0 while
        // LocalDate's run 1 to 12 (March is 2). The positive button runs the dialog's listener,
        // which writes the field and broadcasts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> true);
    }

    private static void submitSays(ApplyActivity a, String toast) {
        a.findViewById(R.id.top_tv_button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Opens a department from DepartActivity and waits for its experts. */
    private ExpertListActivity department(DepartActivity dep) {
        ListView lv = dep.findViewById(R.id.dep_lv_expert);
        // The department list loads asynchronously, so the test waits until the name appears
        // before using its index.
        TestBackend.waitUntil(() -> rows(lv, R.id.dep_tv_name).contains("实施专家部"));
        click(lv, rows(lv, R.id.dep_tv_name).indexOf("实施专家部"), 0);
        Intent intent = next(dep, ExpertListActivity.class);
        // The chosen department travels as the depId extra and must be D10 for 实施专家部.
        assertEquals("D10", intent.getStringExtra("depId"));
        ExpertListActivity list = open(ExpertListActivity.class, intent);
        // Three experts are expected for D10 before the list is handed back.
        TestBackend.waitUntil(() -> rows(list.findViewById(R.id.ext_lv_expert), R.id.exitem_tv_name).size() == 3);
        return list;
    }

    @Test
    public void expertsByDepartmentThenApplyIsStoredAsPending() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        MainActivity home = open(MainActivity.class, new Intent());
        ((android.widget.GridView) home.findViewById(R.id.main_gv_items)).performItemClick(null, 4, 4);// 专家列表
        DepartActivity dep = open(DepartActivity.class, next(home, DepartActivity.class));
        ExpertListActivity list = department(dep);
        ListView lv = list.findViewById(R.id.ext_lv_expert);
        assertEquals(List.of("赵六", "孙七", "周八"), rows(lv, R.id.exitem_tv_name));
        // The middle and right buttons filter the same list. Each reload is asynchronous, so the
        // exact row set is awaited.
        list.findViewById(R.id.ext_btn_middle).performClick();// 在项
        TestBackend.waitUntil(() -> rows(lv, R.id.exitem_tv_name).equals(List.of("赵六")));
        list.findViewById(R.id.ext_btn_right).performClick();// 空闲
        TestBackend.waitUntil(() -> rows(lv, R.id.exitem_tv_name).equals(List.of("孙七", "周八")));

        click(lv, 0, R.id.exitem_cb_choose);
        click(lv, 1, R.id.exitem_cb_choose);
        // Each ticked checkbox adds to the count on the top button: two picks give 确定(2).
        assertEquals("确定(2)", text(list.findViewById(R.id.top_tv_button), 0));
        list.findViewById(R.id.top_tv_button).performClick();
        // Confirming from a list reached through departments finishes the department screen too.
        assertTrue(list.isFinishing() && dep.isFinishing());

        ApplyActivity apply = open(ApplyActivity.class, next(list, ApplyActivity.class));
        // The area spinner gets its adapter only after the user's data returns.
        TestBackend.waitUntil(() -> ((Spinner) apply.findViewById(R.id.apply_sp_area)).getAdapter() != null);
        Spinner area = apply.findViewById(R.id.apply_sp_area);
        assertEquals("华北区", area.getSelectedItem());
        assertFalse(area.isEnabled());// 本人大区：锁定
        String names = text(apply.findViewById(R.id.apply_tv_names), 0);
        assertTrue(names.contains("孙七") && names.contains("周八"));

        ((TextView) apply.findViewById(R.id.apply_actv_project)).setText("北方银行核心系统");
        ((Spinner) apply.findViewById(R.id.apply_sp_way)).setSelection(1);
        ((TextView) apply.findViewById(R.id.appy_edt_comm_target)).setText("客户财务部");
        ((TextView) apply.findViewById(R.id.appy_edt_pro_bg)).setText("核心系统替换");
        apply.findViewById(R.id.top_tv_button).performClick();
        // button1 is MyDialogBuilder's confirm button; nothing is submitted until it is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();// 确定
        TestBackend.waitUntil(apply::isFinishing);
        assertEquals(apply.getString(R.string.upload_msg), ShadowToast.getTextOfLatestToast());

        // The newest bill is the last entry in server.bills.
        Rec bill = server.bills.get(server.bills.size() - 1);
        // Joining the fields with | makes one comparison: project P01, expert department D10,
        // status 0 (pending) and applicant 1001. Both dates equal today because none was picked.
        assertEquals("P01|S2|D10|0|1001|客户财务部|核心系统替换|" + today + "|" + today,
                String.join("|", bill.g("projectid"), bill.g("supportid"), bill.g("expertdeptid"), bill.g("status"),
                        bill.g("applyuser"), bill.g("communicatee"), bill.g("background"),
                        bill.g("applystarttime"), bill.g("applyendtime")));
        // The two picked experts' ids are checked by containment, so their order and separator in
        // expertid don't matter.
        assertTrue(bill.g("expertid").contains("1005") && bill.g("expertid").contains("1006"));
        // getMyApplyBill with status 0 must list the new bill id, quoted, in its reply.
        assertTrue(TestBackend.post(server, "getMyApplyBill", "userid=" + TaskApp.the().user.userid
                + "&sessionkey=" + TaskApp.the().user.sessionkey + "&status=0").contains("\"" + bill.g("applybillid") + "\""));
    }

    @Test
    public void checksAreaReloadAndExpertsChosenFromTheSelectRow() throws Exception {
        TestBackend.signIn(server, "wangwu");// 所在部门不是大区：大区可选
        MainActivity home = open(MainActivity.class, new Intent());
        ((android.widget.GridView) home.findViewById(R.id.main_gv_items)).performItemClick(null, 0, 0);// 申请
        ActivityController<ApplyActivity> c = Robolectric.buildActivity(ApplyActivity.class,
                next(home, ApplyActivity.class)).setup();
        ApplyActivity apply = c.get();
        android.widget.AutoCompleteTextView project = apply.findViewById(R.id.apply_actv_project);
        Spinner area = apply.findViewById(R.id.apply_sp_area);
        // Two projects are expected for the first area before the spinner is changed.
        TestBackend.waitUntil(() -> project.getAdapter() != null && project.getAdapter().getCount() == 2);
        assertTrue(area.isEnabled());
        area.setSelection(1);// 华东区：重新取项目
        // Selecting another area triggers a new project request, and the suggestion list shrinks
        // to one entry.
        TestBackend.waitUntil(() -> project.getAdapter().getCount() == 1);
        assertEquals("华东制造ERP升级", project.getAdapter().getItem(0));

        // The checks below follow ApplyActivity's validation order: empty project, unmatched
        // project, start before today, end before start, no experts. Each one is satisfied before
        // the next toast can show.
        submitSays(apply, "请输入项目名称");
        project.setText("华东制造");
        // A project text that matches no suggestion turns red; an exact match turns it back to
        // gray.
        assertEquals(apply.getResources().getColor(R.color.home_red), project.getCurrentTextColor());
        submitSays(apply, "输入的项目名称不匹配，请重新输入");
        project.setText("华东制造ERP升级");
        assertEquals(apply.getResources().getColor(R.color.gray_edit), project.getCurrentTextColor());
        LocalDate now = LocalDate.now();
        pickDate(apply, R.id.apply_ly_stime, now.minusDays(1));
        submitSays(apply, "开始时间不能小于今天");
        // After the past start date is rejected, the start field reads today again.
        assertEquals(today, text(apply.findViewById(R.id.apply_tv_stime), 0));
        pickDate(apply, R.id.apply_ly_endtime, now.minusDays(1));
        submitSays(apply, "结束时间不能小于开始时间");
        pickDate(apply, R.id.apply_ly_endtime, now.plusDays(11));
        submitSays(apply, "请选择专家");

        // 无专家：选择行打开部门列表，确定后回到申请界面（按所选日期，孙七在项）
        apply.findViewById(R.id.apply_ly_select).performClick();
        DepartActivity dep = open(DepartActivity.class, next(apply, DepartActivity.class));
        ExpertListActivity list = department(dep);
        list.findViewById(R.id.ext_btn_right).performClick();
        ListView lv = list.findViewById(R.id.ext_lv_expert);
        TestBackend.waitUntil(() -> rows(lv, R.id.exitem_tv_name).equals(List.of("周八")));
        click(lv, 0, R.id.exitem_cb_choose);
        list.findViewById(R.id.top_tv_button).performClick();
        assertTrue(list.isFinishing() && dep.isFinishing());
        // Nothing new is started: the list returns to the existing ApplyActivity instead of
        // opening another.
        assertNull(shadowOf(list).getNextStartedActivity());
        // pause and resume stand in for coming back to the apply screen; the assertion relies on
        // the names being re-read on resume.
        c.pause().resume();
        assertEquals("周八", text(apply.findViewById(R.id.apply_tv_names), 0));

        // 再次选择专家：回到同一张申请单，已填内容保留
        apply.findViewById(R.id.apply_ly_select).performClick();
        // With experts already chosen, the select row opens ExpertListActivity directly and skips
        // the departments.
        ExpertListActivity again = open(ExpertListActivity.class, next(apply, ExpertListActivity.class));
        ListView lv2 = again.findViewById(R.id.ext_lv_expert);
        TestBackend.waitUntil(() -> rows(lv2, R.id.exitem_tv_name).size() == 3);
        click(lv2, rows(lv2, R.id.exitem_tv_name).indexOf("赵六"), R.id.exitem_cb_choose);
        again.findViewById(R.id.top_tv_button).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        c.pause().resume();
        assertEquals("华东制造ERP升级", project.getText().toString());
        assertTrue(text(apply.findViewById(R.id.apply_tv_names), 0).contains("赵六"));

        pickDate(apply, R.id.apply_ly_stime, now.plusDays(1));// 改日期：清空已选专家
        assertEquals(apply.getString(R.string.select), text(apply.findViewById(R.id.apply_tv_names), 0));
        // The shared TaskApp.ids list of chosen experts is emptied as well.
        assertTrue(TaskApp.the().ids.isEmpty());

        // 从申请界面经部门重选专家后提交：仍按华东区的项目存下
        apply.findViewById(R.id.apply_ly_select).performClick();
        ExpertListActivity third = department(open(DepartActivity.class, next(apply, DepartActivity.class)));
        ListView lv3 = third.findViewById(R.id.ext_lv_expert);
        click(lv3, rows(lv3, R.id.exitem_tv_name).indexOf("周八"), R.id.exitem_cb_choose);
        third.findViewById(R.id.top_tv_button).performClick();
        c.pause().resume();
        apply.findViewById(R.id.top_tv_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();// 确定
        TestBackend.waitUntil(apply::isFinishing);
        Rec bill = server.bills.get(server.bills.size() - 1);
        // The bill keeps P03, the project chosen after switching to 华东区, and expertid holds only
        // 1006, the id of 周八, who was the only expert ticked this time.
        assertEquals("P03|D02|1006|1003", String.join("|", bill.g("projectid"), bill.g("deptid"),
                bill.g("expertid"), bill.g("applyuser")));
    }

    @Test
    public void expertDetailsApplyAndSelectedExperts() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        // depId D10 together with ismainstart true opens the expert list directly, without the
        // department screen.
        ExpertListActivity list = open(ExpertListActivity.class,
                new Intent().putExtra("depId", "D10").putExtra("ismainstart", true));
        ListView lv = list.findViewById(R.id.ext_lv_expert);
        TestBackend.waitUntil(() -> rows(lv, R.id.exitem_tv_name).size() == 3);
        click(lv, 0, 0);
        ExptDetailsActivity detail = open(ExptDetailsActivity.class, next(list, ExptDetailsActivity.class));
        // The phone field fills only once the details have loaded.
        TestBackend.waitUntil(() -> text(detail.findViewById(R.id.expt_tv_tel), 0).length() > 0);
        int[] ids = {R.id.expt_tv_name, R.id.expt_tv_tel, R.id.expt_tv_profession, R.id.expt_tv_experience,
                R.id.expt_tv_pay, R.id.expt_tv_status, R.id.expt_tv_stime, R.id.expt_tv_endtime, R.id.expt_tv_summary};
        List<String> shown = new ArrayList<String>();
        for (int id : ids) {
            shown.add(text(detail.findViewById(id), 0));
        }
        // The dates are today and five days ahead, the span of 赵六's current project.
        assertEquals(List.of("赵六", "13800000004", "财务系统实施", "8年", "1200元/天", "在项", today,
                LocalDate.now().plusDays(5).toString(), "总账与报表模块实施"), shown);

        detail.findViewById(R.id.top_tv_button).performClick();// 申请
        // Applying from the details screen preselects that expert.
        ApplyActivity apply = open(ApplyActivity.class, next(detail, ApplyActivity.class));
        assertEquals("赵六", text(apply.findViewById(R.id.apply_tv_names), 0));
        android.view.KeyEvent back = new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit_apply toast; the second press finishes the
        // activity.
        apply.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);// 按两次返回才离开
        assertEquals(apply.getString(R.string.exit_apply), ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        apply.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(apply.isFinishing());

        // The selection outlives the finished ApplyActivity: a fresh ExpertSelectActivity still
        // lists 赵六.
        ExpertSelectActivity selected = open(ExpertSelectActivity.class, new Intent());
        assertEquals(List.of("赵六"), rows(selected.findViewById(R.id.selectext_lv_expert), R.id.exitem_tv_name));
        selected.findViewById(R.id.top_img_back).performClick();
        assertTrue(selected.isFinishing());
    }
}
