/*
 * Drives the login and home screens against a BackendServer started before each test and stopped
 * after it, with server_url pointed at it by TestBackend.start. Login requests go through Volley,
 * so the tests poll with TestBackend.waitUntil, which idles the main looper until a started
 * activity or a re-enabled button shows that the answer arrived. Robolectric only records started
 * screens, so a test builds the next activity itself from the recorded Intent. Some tests sign in
 * directly through TestBackend.signIn, which fills TaskApp's user without the login screen.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CStringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Log in, home, session guard, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private void typeAndLogin(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.login_edt_username)).setText(name);
        ((EditText) activity.findViewById(R.id.login_edt_password)).setText(password);
        activity.findViewById(R.id.login_btn_login).performClick();
    }

    @Test
    public void loginOpensHomeAndIsRemembered() {
        LoginActivity login = launch();
        login.findViewById(R.id.login_cb_autologin).performClick();// 自动登录
        typeAndLogin(login, "zhangsan", TestBackend.PASSWORD);
        // peek leaves the recorded Intent in place, so getNextStartedActivity below can still take
        // it.
        TestBackend.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The session key the app kept must match the one the server issued for user 1001.
        assertEquals(server.sessions.get("1001"), TaskApp.the().user.sessionkey);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home screen shows the user's display name, not the login name that was typed.
        assertEquals("张三", ((TextView) home.findViewById(R.id.main_tv_user)).getText().toString());

        // 下次启动：记住用户名和密码并自动登录
        TaskApp.the().user = new com.galnovex.financial.taskmanager.bean.UserDTO();
        // TaskApp's user was reset above, so this screen has no session; only the name, password
        // and auto-login flag saved by the first login can carry it on.
        LoginActivity again = launch();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.login_edt_username)).getText().toString());
        // No typing and no click happen here; the saved values alone lead to a started activity.
        TestBackend.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("1001", TaskApp.the().user.userid);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = launch();
        typeAndLogin(login, "zhangsan", "wrong");
        // No activity is started on failure, so the button being enabled again is the sign that
        // the refusal was handled.
        TestBackend.waitUntil(() -> login.findViewById(R.id.login_btn_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // A refused login leaves the user without a session key.
        assertNull(TaskApp.the().user.sessionkey);
    }

    @Test
    public void homeEntriesOpenTheirScreensAndLogOutTurnsAutoLoginOff() throws Exception {
        TestBackend.signIn(server, "zhangsan");
        // Auto login is switched on first, so the check after log out can see it turned to false.
        CStringUtils.createPrefereceFile(TaskApp.the(), "is_auto_login", "true");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.main_ly_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        android.widget.GridView grid = home.findViewById(R.id.main_gv_items);
        // Grid position 1 opens the list of the user's own applications.
        grid.performItemClick(null, 1, 1);
        assertEquals(MyApplyListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the exit prompt.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.main_ly_logout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logging out writes false to the auto-login preference, so the next login screen will not
        // sign in by itself.
        assertEquals("false", CStringUtils.getPrefereceFileKeyValue(home, "is_auto_login"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void listScreenWithoutUserGoesToLogin() {
        // There is no signIn here, so TaskApp's user has no session; the list screen sends the
        // user to login at once and finishes.
        MyApplyListActivity list = Robolectric.buildActivity(MyApplyListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
