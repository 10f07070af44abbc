/*
 * Exercises the work-log screens against a BackendServer started before and stopped after each
 * test. They cover writing a log with task, status and location, the quick attendance sign-in from
 * home, a user's own history and detail, a manager approving and rejecting logs, and browsing logs
 * by department. Each test signs in as some user with TestBackend.signIn, then builds each next
 * screen from the Intent the previous one recorded, taken through next(). Server-side checks read
 * server.works, where addWorks appends copies of the first record and work(i) counts back from the
 * newest. Loading dialogs, confirmations, list rows and pull gestures all depend on idling the
 * main looper, which the helpers do before they touch views.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Write a log, quick sign-in, my history, approve logs, logs by department. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogFlowTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and resumes a screen from the given Intent, either one taken with next() or an empty
     * Intent for a screen opened on its own.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until the screen records a start, then removes that Intent, so a later call sees only
     * newer starts.
     */
    private static Intent next(Activity from) {
        TestBackend.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the confirmation dialog and answers it; returns its message. */
    private static String confirm() {
        // The type check skips dialogs of other types, and isShowing skips an earlier confirmation
        // that was already answered.
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogBuilder
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // The message is read before the click, which closes the dialog.
        String msg = ((TextView) d.findViewById(R.id.message)).getText().toString();
        d.findViewById(R.id.button1).performClick();
        return msg;
    }

    private static void loaded() {
        // Waits for the latest dialog to close; if no dialog was ever shown, getLatestDialog gives
        // null and this throws.
        TestBackend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the log screen; when the loading dialog closes its window gets the focus back (Robolectric leaves that to us). */
    private static DailyWorkActivity openDaily(Intent intent) {
        ActivityController<DailyWorkActivity> c = Robolectric.buildActivity(DailyWorkActivity.class, intent).setup();
        loaded();
        c.windowFocusChanged(true);
        return c.get();
    }

    /** The device's position: Android's last known location and the Geocoder's address for it. */
    private static void locate(DailyWorkActivity daily) {
        // Set as the network provider's last known fix; the tests check only the geocoded address
        // line, never these coordinates.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(38.04);
        here.setLongitude(114.51);
        LocationManager lm = (LocationManager) daily.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("河北省");
        a.setLocality("石家庄市");
        a.setSubLocality("长安区");
        a.setAddressLine(0, "河北省石家庄市长安区中山东路1号");
        // The Geocoder is the field named geocoder inside the activity's mLocationClient, reached
        // by reflection; every reverse lookup then returns this one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(daily.mLocationClient, "geocoder")).setFromLocation(List.of(a));
    }


    private static int rows(ListView lv) {
        // getCount includes header and footer views, such as the load-more footer clicked in
        // managerApprovesLogs, so these are subtracted to leave data rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The laid-out view of the list's row i (counting header rows). */
    private static View row(ListView lv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible position, so position i must be on screen;
        // otherwise getChildAt returns null.
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    /** A finger pulling from fromY to toY on the view. */
    private static void drag(View v, float fromY, float toY) {
        // Idling runs any pending layout before the touches.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 6; i++) {
            // Six evenly spaced moves 10 ms apart; from 100 to 400 they land at 150, 200, 250,
            // 300, 350 and 400.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 6, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 50, toY, 0));
        // Idling again runs the work that the release posted, such as a refresh or load request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** More of 张三's logs like W1 (pending for 李四), the last one newest. */
    private void addWorks(int n, String prefix) {
        for (int i = 0; i < n; i++) {
            BackendServer.Rec w = new BackendServer.Rec();
            w.putAll(server.works.get(0));
            // Each copy keeps every field of the first record but its id and text, which are the
            // prefix plus the index; prefix X with n of 2 gives X0 and X1.
            w.put("pk_workrecord", prefix + i);
            w.put("workdesc", prefix + i);
            server.works.add(w);
        }
    }

    private BackendServer.Rec work(int fromEnd) {
        // fromEnd 0 is the last record; with five works, work(1) is index 3.
        return server.works.get(server.works.size() - 1 - fromEnd);
    }

    @Test
    public void writeLogWithTaskStatusAndLocation() throws Exception {
        // zhaoliu is user 1004, and the log written below goes to approver 1003.
        TestBackend.signIn(server, "zhaoliu");
        DailyWorkActivity daily = openDaily(new Intent());
        // 三个检查：没有内容、没有日志类型、没有位置
        click(daily, R.id.daily_btn_submit);
        assertEquals("请输入工作内容", toast());
        ((EditText) daily.findViewById(R.id.daily_edt_note)).setText("核对总账科目映射");
        click(daily, R.id.daily_btn_submit);
        assertEquals("尚未选择日志类型，点击选择", toast());

        // 在ABUListActivity里搜索并选择任务
        click(daily, R.id.daily_tv_abu);
        // The pick screen receives the task list in the abulist extra.
        Intent pick = next(daily);
        assertEquals(List.of("考勤", "华北电网财务共享(华北区)"), pick.getStringArrayListExtra("abulist"));
        ABUListActivity abu = open(ABUListActivity.class, pick);
        ((EditText) abu.findViewById(R.id.abulist_search_et)).setText("电网");
        ListView lv = (ListView) abu.findViewById(R.id.abulist_lv);
        // Idling lets the search filter apply; of the two entries, only the one containing 电网
        // remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getCount());
        shadowOf(lv).performItemClick(0);
        assertTrue(abu.isFinishing());
        // Robolectric does not deliver the result by itself, so the pick screen's result is passed
        // back by hand, matched to the pick Intent.
        shadowOf(daily).receiveResult(pick, shadowOf(abu).getResultCode(), shadowOf(abu).getResultIntent());
        assertEquals("华北电网财务共享(华北区)", text(daily, R.id.daily_tv_abu));
        // Choosing the task also sets the project status spinner.
        assertEquals("需求规划阶段", ((Spinner) daily.findViewById(R.id.daily_sp_projectstatus)).getSelectedItem());
        ((EditText) daily.findViewById(R.id.daily_edt_note)).setText("核对总账科目映射");

        click(daily, R.id.daily_btn_submit);
        // With task and note set, only the missing location now blocks the submit.
        assertEquals("定位信息未获取成功，正在重新获取位置信息，请稍后提交", toast());
        locate(daily);
        // The refresh image asks for the location again, and this time it finds the fix and
        // address that locate set up.
        click(daily, R.id.daily_img_refresh);
        TestBackend.waitUntil(() -> text(daily, R.id.daily_tv_location).equals("河北省石家庄市长安区中山东路1号"));
        ((EditText) daily.findViewById(R.id.daily_edt_location)).setText("客户财务部");
        // 日志时间是24小时制：时区设在此刻为下午三点的地方
        TimeZone zone = TimeZone.getDefault();
        // The offset is (15 minus the current UTC hour) hours, so local time reads 15:xx; at 09:30
        // UTC the offset is +6 h and the log time is 15:30, while at 20:10 UTC it is -5 h, giving
        // 15:10.
        TimeZone.setDefault(new SimpleTimeZone((15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600000, "PM"));
        try {
            click(daily, R.id.daily_btn_submit);
            assertEquals("确定提交日志", confirm());
            TestBackend.waitUntil(daily::isFinishing);
        } finally {
            // The default time zone is shared by the whole JVM, so it is restored even when the
            // submit fails.
            TimeZone.setDefault(zone);
        }
        // Characters 11 to 13 of workdate must be 15 or 16, which allows for the UTC hour rolling
        // over between setting the zone and submitting; a 12-hour format would give 03 or 04.
        assertTrue(work(0).g("workdate").substring(11, 13).matches("1[56]"));
        assertEquals("提交成功", toast());
        BackendServer.Rec w = work(0);
        assertEquals("1004", w.g("userid"));
        assertEquals("B1", w.g("taskbillid"));
        assertEquals("需求规划阶段", w.g("projectstatus"));
        assertEquals("河北省石家庄市长安区中山东路1号", w.g("gprsinfo"));
        assertEquals("客户财务部", w.g("workplace"));
        assertEquals("1003", w.g("approver"));

        // 历史：我的日志里有这一条
        click(daily, R.id.top_tv_button);
        // The title-bar button opens the history of this user's logs.
        WorkListActivity mine = open(WorkListActivity.class, next(daily));
        ListView works = (ListView) mine.findViewById(R.id.worklist_lv_works);
        TestBackend.waitUntil(() -> works.getCount() == 1);
        // 王五（赵六的部门经理）的待审批日志里也有
        TestBackend.signIn(server, "wangwu");
        // Signing in again replaces TaskApp's user, so the approval screen loads the logs waiting
        // for wangwu.
        ListView pending = (ListView) open(DailyApproveActivity.class, new Intent()).findViewById(R.id.approve_lv_aplist);
        TestBackend.waitUntil(() -> rows(pending) == 1);
    }
    @Test
    public void quickSignInFromHomeSubmitsAttendanceLog() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        DailyWorkActivity daily;
        synchronized (server) {// 位置先于任务列表到达：等列表到了再弹出确认
            // The activity is built, located and refreshed while this thread holds server's
            // monitor; the wait for the confirmation starts only after the lock is released.
            ActivityController<DailyWorkActivity> c = Robolectric.buildActivity(DailyWorkActivity.class,
                    new Intent().putExtra("from", "main")).setup();
            // There is no loading-dialog wait here, unlike openDaily, so focus is given right
            // away.
            c.windowFocusChanged(true);
            daily = c.get();
            locate(daily);
            click(daily, R.id.daily_img_refresh);
            TestBackend.waitUntil(() -> text(daily, R.id.daily_tv_location).equals("河北省石家庄市长安区中山东路1号"));
        }
        // Started with from set to main, the screen fills the note with 考勤 by itself.
        assertEquals("考勤", text(daily, R.id.daily_edt_note));
        // Each round moves the looper clock on by a second so the periodic location updates fire;
        // the confirmation appears with no click once location and task list are both in.
        TestBackend.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));// 定位每秒一次（scanSpan）
            return ShadowDialog.getLatestDialog() instanceof MyDialogBuilder;
        });
        assertEquals("确定提交日志", confirm());
        TestBackend.waitUntil(daily::isFinishing);
        BackendServer.Rec w = work(0);
        assertEquals("1001", w.g("userid"));
        assertEquals("考勤", w.g("workdesc"));
        assertEquals("考勤", w.g("area_name"));
        // zhangsan (1001) gets approver 1002, and the attendance entry fills both workdesc and
        // area_name with 考勤.
        assertEquals("1002", w.g("approver"));
    }
    @Test
    public void myHistoryAndDetail() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        WorkListActivity mine = open(WorkListActivity.class, new Intent());
        ListView lv = (ListView) mine.findViewById(R.id.worklist_lv_works);
        // zhangsan starts with two logs in the server's data.
        TestBackend.waitUntil(() -> rows(lv) == 2);
        addWorks(1, "新日志");// 下拉刷新后出现
        // Pulling down 300 px on the refresh view reloads the list.
        drag(mine.findViewById(R.id.worklist_pv), 100, 400);
        TestBackend.waitUntil(() -> rows(lv) == 3);
        // The newly added log is listed first.
        assertEquals("新日志0", ((TextView) row(lv, 0).findViewById(R.id.works_tv_summary)).getText().toString());

        row(lv, 2).performClick();// W1
        WorkDetailActivity detail = open(WorkDetailActivity.class, next(mine));
        assertEquals("张三的工作日志", text(detail, R.id.top_tv_title));
        // W1 is still waiting for 李四, so the status reads as pending.
        assertEquals("待李四审批", text(detail, R.id.tv_status));
        assertEquals("拜访客户，确认需求", text(detail, R.id.work_tv_note));
        assertEquals("项目启动阶段", text(detail, R.id.work_tv_status));
        // The approve bar stays hidden when the detail is opened from the user's own history.
        assertEquals(View.GONE, detail.findViewById(R.id.ly_bottom).getVisibility());
        click(detail, R.id.top_img_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void managerApprovesLogs() throws Exception {
        addWorks(11, "X");// 12 条待审批
        TestBackend.signIn(server, "lisi");
        DailyApproveActivity appr = open(DailyApproveActivity.class, new Intent());
        ListView lv = (ListView) appr.findViewById(R.id.approve_lv_aplist);
        // The first page holds 10 of the 12 rows; the other two come from the load-more footer.
        TestBackend.waitUntil(() -> rows(lv) == 10);
        // Selecting the last position lays out the footer, so row() can find it among the
        // children.
        lv.setSelection(lv.getCount() - 1);// 滚到底部，点“查看更多”
        row(lv, lv.getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
        TestBackend.waitUntil(() -> rows(lv) == 12);
        addWorks(1, "Y");
        lv.setSelection(0);
        // Pulling down after Y0 is added reloads only the first page, so the rows drop back to 10
        // with Y0, the newest, at position 1 after the header.
        drag(lv, 100, 500);
        TestBackend.waitUntil(() -> rows(lv) == 10
                && "Y0".equals(((TextView) row(lv, 1).findViewById(R.id.works_tv_summary)).getText().toString()));

        // The first press enters approve mode, labelled 全选; the next selects all (label 全不选); the
        // one after clears the selection again.
        click(appr, R.id.top_tv_button);
        assertEquals("全选", text(appr, R.id.top_tv_button));
        click(appr, R.id.tv_pass);
        assertEquals("当前未有选中日志", toast());
        click(appr, R.id.top_tv_button);
        assertEquals("全不选", text(appr, R.id.top_tv_button));
        click(appr, R.id.top_tv_button);
        click(appr, R.id.tv_reject);
        assertEquals("当前未有选中日志", toast());
        row(lv, 1).findViewById(R.id.check_box).performClick();
        row(lv, 2).findViewById(R.id.check_box).performClick();
        // Rows 1 and 2 are the two newest logs, Y0 and X10, which is why work(0) and work(1) end
        // up approved.
        click(appr, R.id.tv_pass);
        assertEquals("确定日志审批通过？", confirm());
        // Approved logs leave the pending list; 13 pending minus 2 still fills a first page of 10.
        TestBackend.waitUntil(() -> "审批完成".equals(toast()) && rows(lv) == 10);
        assertEquals("1", work(0).g("approvedstatus"));
        assertEquals("1", work(1).g("approvedstatus"));
        // Row 1 is now work(2), the newest log still pending, which the rejection marks with
        // status 2.
        row(lv, 1).findViewById(R.id.check_box).performClick();
        click(appr, R.id.tv_reject);
        assertEquals("确定日志审批拒绝？", confirm());
        TestBackend.waitUntil(() -> "2".equals(work(2).g("approvedstatus")));

        click(appr, R.id.top_img_back);// 退出审批模式
        // Leaving approve mode restores the button label.
        assertEquals("审批", text(appr, R.id.top_tv_button));
        click(appr, R.id.tv_historylist);
        DailyHistoryActivity history = open(DailyHistoryActivity.class, next(appr));
        ListView done = (ListView) history.findViewById(R.id.approve_lv_aplist);
        TestBackend.waitUntil(() -> rows(done) == 4);// W2 与刚审批的三条
        click(history, R.id.top_img_back);
        assertTrue(history.isFinishing());

        TestBackend.waitUntil(() -> rows(lv) == 10);
        row(lv, 1).performClick();// 一条日志的详情里通过
        WorkDetailActivity detail = open(WorkDetailActivity.class, next(appr));
        // Opened from the approval list, the detail shows the approve bar that stays hidden in the
        // user's own history.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_bottom).getVisibility());
        click(detail, R.id.tv_pass);
        assertEquals("确定日志审批通过？", confirm());
        TestBackend.waitUntil(detail::isFinishing);
        assertEquals("审批完成", toast());
        // The detail opened row 1, which is now work(3), the newest log still pending.
        assertEquals("1", work(3).g("approvedstatus"));
    }

    @Test
    public void logsByDepartment() throws Exception {
        TestBackend.signIn(server, "lisi");
        RecordDeptActivity depts = open(RecordDeptActivity.class, new Intent());
        ListView dl = (ListView) depts.findViewById(R.id.rdep_lv_expert);
        // lisi sees two departments.
        TestBackend.waitUntil(() -> rows(dl) == 2);
        row(dl, 0).performClick();
        RecordListActivity list = open(RecordListActivity.class, next(depts));
        // The title is built from the chosen department's name.
        assertEquals("华北区的日志", text(list, R.id.top_tv_title));
        ListView lv = (ListView) list.findViewById(R.id.worklist_lv_works);
        TestBackend.waitUntil(() -> rows(lv) == 2);// 前天到今天：W1、W2

        addWorks(10, "Z");
        ((EditText) list.findViewById(R.id.records_et_name)).setText("张三");
        click(list, R.id.top_tv_button);
        // The ten added copies plus W1 and W2 make 12 logs for 张三; the search shows the first page
        // of 10.
        TestBackend.waitUntil(() -> rows(lv) == 10);
        View pv = list.findViewById(R.id.worklist_pv);
        lv.setSelection(9);
        // Dragging up from 300 to 20 at the last row loads the next page; a second pull at the end
        // finds no more rows and shows the last-page toast.
        drag(pv, 300, 20);
        TestBackend.waitUntil(() -> rows(lv) == 12);
        lv.setSelection(11);
        drag(pv, 300, 20);
        assertEquals("已是最后一页", toast());

        ((TextView) list.findViewById(R.id.records_tv_endtime)).setText(text(list, R.id.records_tv_stime));
        click(list, R.id.top_tv_button);// 只有前天：W2
        TestBackend.waitUntil(() -> rows(lv) == 1);
        ((EditText) list.findViewById(R.id.records_et_name)).setText("lisi");
        click(list, R.id.top_tv_button);
        // No log matches the name lisi.
        TestBackend.waitUntil(() -> rows(lv) == 0);
        ((TextView) list.findViewById(R.id.records_tv_stime)).setText("2099-01-01");
        click(list, R.id.top_tv_button);
        // A start date later than the end date is refused with a toast.
        assertEquals("结束时间不能小于开始时间", toast());
    }
}
