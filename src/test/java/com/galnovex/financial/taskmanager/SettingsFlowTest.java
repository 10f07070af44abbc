/*
 * Walks through the settings entries of the home screen: contacts with dial and call, password
 * change, feedback, version check and the About screen. setUp starts a BackendServer, signs in as
 * zhangsan through TestBackend.signIn and builds MainActivity, so every test begins signed in on
 * home, and tearDown stops the server. Screens are opened by clicking a home entry and building
 * the recorded Intent with open(). Server-side effects are read back from the server's users,
 * feedbacks and version records. Network answers come through the main looper, so the tests wait
 * with TestBackend.waitUntil, and dialogs are reached as the latest one Robolectric recorded.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Contacts, change password, feedback, about, check for update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private BackendServer server;
    /**
     * Built in setUp after signIn, so every test starts on a signed-in home screen.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.signIn(server, "zhangsan");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks a home entry and starts the screen it asks for. */
    private <T extends Activity> T open(int entry, Class<T> cls) {
        home.findViewById(entry).performClick();
        // getNextStartedActivity removes the Intent from Robolectric's record, so a later call
        // sees only newer starts.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building from the recorded Intent passes its extras on to the new screen.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String toast() {
        // getTextOfLatestToast is called twice so that no toast yet gives null instead of a
        // failing toString.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private static void confirmDialog() {
        // Answers the latest dialog by clicking its view with id button1; with no dialog shown,
        // getLatestDialog gives null and this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    @Test
    public void contactsListDialAndCall() {
        InterfacePeopleActivity contacts = open(R.id.main_ly_interface, InterfacePeopleActivity.class);
        ListView list = contacts.findViewById(R.id.lv_interface_people);
        // The list is filled from the server's answer, so the test waits until it holds one row
        // for each user the server has.
        TestBackend.waitUntil(() -> list.getAdapter().getCount() == server.users.size());

        ListAdapter adapter = list.getAdapter();
        // A null convertView makes each getView call build a fresh row, whether or not that row is
        // on screen.
        View row = adapter.getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.people_name)).getText().toString());
        assertEquals("华北区", ((TextView) row.findViewById(R.id.people_adpt)).getText().toString());
        // The round badge shows the name too.
        assertEquals("张三", ((TextView) row.findViewById(R.id.point_quan)).getText().toString());
        // 圆标颜色按位置轮换：五种各不相同，第六行又是第一种
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            colours.add(((GradientDrawable) adapter.getView(i, null, list).findViewById(R.id.point_quan)
                    .getBackground()).getColor().getDefaultColor());
        }
        assertEquals(5, new HashSet<>(colours.subList(0, 5)).size());
        assertEquals(colours.get(0), colours.get(5));

        row.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is the first contact's phone, passed as a tel: URI.
        assertEquals("tel:13800000001", dial.getDataString());

        // Clicking the row itself, not the phone icon, asks first; nothing is started until the
        // positive button is pressed.
        row.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(contacts).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the positive button posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // 未授权时先请求拨打电话权限，授权后再拨
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, and taking it here
        // also clears it from the record.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(contacts).getNextStartedActivity().getAction());
        shadowOf(contacts.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the same row click and confirmation lead straight to ACTION_CALL.
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    /**
     * Overwrites all three fields on every call so that no case carries values over, then taps the
     * title-bar button, which submits.
     */
    private static void type(ChangePwdActivity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.pwd_edt_old)).setText(old);
        ((EditText) screen.findViewById(R.id.pwd_edt_new1)).setText(new1);
        ((EditText) screen.findViewById(R.id.pwd_edt_new2)).setText(new2);
        screen.findViewById(R.id.top_tv_button).performClick();
    }

    @Test
    public void changePasswordThenLoginNeedsTheNewOne() {
        ChangePwdActivity screen = open(R.id.main_ly_changepwd, ChangePwdActivity.class);
        // The old password 123456 is the one signIn used and stored in TaskApp's user.
        type(screen, "123456", "abc123", "abc123");
        // The change goes through a confirmation dialog, which is answered here.
        confirmDialog();
        // The screen finishes once the answer has been handled, and it sends the user on to the
        // login screen.
        TestBackend.waitUntil(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server stores the new password Base64-encoded with NO_WRAP, so the expected value is
        // encoded the same way.
        assertEquals(Base64.encodeToString("abc123".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                server.users.get("1001").g("password"));

        // 旧密码不能再登录，新密码可以
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_edt_password)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        // A refused login enables the button again and starts nothing.
        TestBackend.waitUntil(() -> login.findViewById(R.id.login_btn_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_edt_password)).setText("abc123");
        login.findViewById(R.id.login_btn_login).performClick();
        TestBackend.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksSayTheirStrings() {
        ChangePwdActivity screen = open(R.id.main_ly_changepwd, ChangePwdActivity.class);
        // Each row holds old, new, repeat and the expected toast: empty old, empty new, an old
        // password other than the kept 123456, repeats that differ, then abcdef, which, unlike the
        // accepted abc123, has no digit.
        String[][] cases = {
                {"", "abc123", "abc123", screen.getString(R.string.old_no_msg)},
                {"123456", "", "abc123", screen.getString(R.string.new_no_msg)},
                {"654321", "abc123", "abc123", screen.getString(R.string.pwd_error)},
                {"123456", "abc123", "abc124", screen.getString(R.string.new_pwd_no_same)},
                {"123456", "abcdef", "abcdef", screen.getString(R.string.pwd_no_match)},
        };
        for (String[] c : cases) {
            type(screen, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // 旧密码本身合乎规则时才会走到“与旧密码相同”：登录时记下的密码为 abc123
        TaskApp.the().user.password = "abc123";
        // Old now matches the kept password and all three values agree, so only the check for a
        // new password equal to the old one is left to refuse it.
        type(screen, "abc123", "abc123", "abc123");
        assertEquals(screen.getString(R.string.new_pwd_same), toast());
        // No confirmation dialog opened, so none of these checks got as far as asking to submit.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("MTIzNDU2", server.users.get("1001").g("password"));
    }

    @Test
    public void feedbackEmptySaysSoAndSentOneIsStored() {
        FeedbackActivity screen = open(R.id.main_ly_feedback, FeedbackActivity.class);
        // An empty note is refused with a toast before any dialog appears.
        screen.findViewById(R.id.top_tv_button).performClick();
        assertEquals(screen.getString(R.string.fb_no_msg), toast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.fb_edt_note)).setText("希望增加消息提醒");
        screen.findViewById(R.id.top_tv_button).performClick();
        confirmDialog();
        TestBackend.waitUntil(screen::isFinishing);
        // The success text is a literal rather than a string resource, and it is read after the
        // screen finishes.
        assertEquals("提交成功", toast());
        // Exactly one feedback record, tied to the signed-in user 1001 and holding the typed note.
        assertEquals(1, server.feedbacks.size());
        assertEquals("1001", server.feedbacks.get(0).g("userid"));
        assertEquals("希望增加消息提醒", server.feedbacks.get(0).g("feedback"));
    }

    @Test
    public void updateOffersNewerVersionOrSaysNone() {
        home.findViewById(R.id.main_ly_update).performClick();
        // The answer arrives through the main looper; waiting for the app's own dialog type skips
        // any other dialog that is showing.
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogBuilder);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The title shows the offered version name 1.1, while verDto keeps the version code 2.
        assertEquals("1.1", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("2", TaskApp.the().verDto.version);
        // Accepting opens the server's installUrl in a VIEW intent and saves the changelog under
        // check_version_log.
        confirmDialog();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.version.g("installUrl"), open.getDataString());
        assertEquals("修复若干问题", CStringUtils.getPrefereceFileKeyValue(home, "check_version_log"));

        // 与本应用（versionCode 1）相同：没有新版本
        server.setLatestVersion(1, "1.0", "首个版本");
        // The server's latest code now equals the app's, so only a toast appears and no activity
        // starts.
        home.findViewById(R.id.main_ly_update).performClick();
        String noNew = home.getString(R.string.dmsg_no_new);
        TestBackend.waitUntil(() -> noNew.equals(toast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aboutShowsVersionLastChangelogAndCompany() {
        // The About screen shows what the last version check saved, so a check against version 1.0
        // runs first.
        server.setLatestVersion(1, "1.0", "首个版本");
        home.findViewById(R.id.main_ly_update).performClick();
        String noNew = home.getString(R.string.dmsg_no_new);
        TestBackend.waitUntil(() -> noNew.equals(toast()));

        AboutActivity about = open(R.id.main_ly_about, AboutActivity.class);
        // The version line is the version name after a label.
        assertEquals("版本号: 1.0", ((TextView) about.findViewById(R.id.about_tv_code)).getText().toString());
        assertEquals("首个版本", ((TextView) about.findViewById(R.id.about_tv_log)).getText().toString());
        String company = ((TextView) about.findViewById(R.id.tv_about_s)).getText().toString();
        // Only a part of the company text is checked, including its line breaks; the message
        // argument prints the whole text if it fails.
        assertTrue(company, company.contains("公司名称：示例企业\n\n纳税人识别号"));
        // The back image finishes the screen.
        about.findViewById(R.id.top_img_back).performClick();
        assertTrue(about.isFinishing());
    }
}
