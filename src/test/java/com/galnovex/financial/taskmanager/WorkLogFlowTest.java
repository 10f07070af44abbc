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

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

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

/** Jobs 13-17: write a log, quick sign-in, my history, approve logs, logs by department. */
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

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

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
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogBuilder
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(R.id.message)).getText().toString();
        d.findViewById(R.id.button1).performClick();
        return msg;
    }

    private static void loaded() {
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
        shadowOf((Geocoder) ReflectionHelpers.getField(daily.mLocationClient, "geocoder")).setFromLocation(List.of(a));
    }

    private static BackendServer.Rec lastWork(BackendServer server) {
        return server.works.get(server.works.size() - 1);
    }

    @Test
    public void writeLogWithTaskStatusAndLocation() throws Exception {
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
        Intent pick = next(daily);
        assertEquals(List.of("考勤", "华北电网财务共享(华北区)"), pick.getStringArrayListExtra("abulist"));
        ABUListActivity abu = open(ABUListActivity.class, pick);
        ((EditText) abu.findViewById(R.id.abulist_search_et)).setText("电网");
        ListView lv = (ListView) abu.findViewById(R.id.abulist_lv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getCount());
        shadowOf(lv).performItemClick(0);
        assertTrue(abu.isFinishing());
        shadowOf(daily).receiveResult(pick, shadowOf(abu).getResultCode(), shadowOf(abu).getResultIntent());
        assertEquals("华北电网财务共享(华北区)", text(daily, R.id.daily_tv_abu));
        assertEquals("需求规划阶段", ((Spinner) daily.findViewById(R.id.daily_sp_projectstatus)).getSelectedItem());
        ((EditText) daily.findViewById(R.id.daily_edt_note)).setText("核对总账科目映射");

        click(daily, R.id.daily_btn_submit);
        assertEquals("定位信息未获取成功，正在重新获取位置信息，请稍后提交", toast());
        locate(daily);
        click(daily, R.id.daily_img_refresh);
        TestBackend.waitUntil(() -> text(daily, R.id.daily_tv_location).equals("河北省石家庄市长安区中山东路1号"));
        ((EditText) daily.findViewById(R.id.daily_edt_location)).setText("客户财务部");
        click(daily, R.id.daily_btn_submit);
        assertEquals("确定提交日志", confirm());
        TestBackend.waitUntil(daily::isFinishing);
        assertEquals("提交成功", toast());
        BackendServer.Rec w = lastWork(server);
        assertEquals("1004", w.g("userid"));
        assertEquals("B1", w.g("taskbillid"));
        assertEquals("需求规划阶段", w.g("projectstatus"));
        assertEquals("河北省石家庄市长安区中山东路1号", w.g("gprsinfo"));
        assertEquals("客户财务部", w.g("workplace"));
        assertEquals("1003", w.g("approver"));

        // 历史：我的日志里有这一条
        click(daily, R.id.top_tv_button);
        WorkListActivity mine = open(WorkListActivity.class, next(daily));
        ListView works = (ListView) mine.findViewById(R.id.worklist_lv_works);
        TestBackend.waitUntil(() -> works.getCount() == 1);
    }
    @Test
    public void quickSignInFromHomeSubmitsAttendanceLog() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        DailyWorkActivity daily = openDaily(new Intent().putExtra("from", "main"));
        assertEquals("考勤", text(daily, R.id.daily_edt_note));
        locate(daily);// 定位每秒一次（scanSpan），位置到了就弹出确认
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("确定提交日志", confirm());
        TestBackend.waitUntil(daily::isFinishing);
        BackendServer.Rec w = lastWork(server);
        assertEquals("1001", w.g("userid"));
        assertEquals("考勤", w.g("workdesc"));
        assertEquals("考勤", w.g("area_name"));
        assertEquals("1002", w.g("approver"));
    }
}
