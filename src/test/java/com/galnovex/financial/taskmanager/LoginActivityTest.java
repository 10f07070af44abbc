/*
 * Checks that LoginActivity's login button refuses an empty user name, then an empty password,
 * each with its own toast, and that the screen neither starts another activity nor changes its
 * title.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyNameOrPasswordIsRefusedAndStays() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        String login = RuntimeEnvironment.getApplication().getString(R.string.login);

        // With both fields empty, the user-name check is hit first.
        activity.findViewById(R.id.login_btn_login).performClick();
        assertEquals(activity.getString(R.string.toast_notnull_username), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.login_edt_username)).setText("zhangsan");
        activity.findViewById(R.id.login_btn_login).performClick();
        assertEquals(activity.getString(R.string.toast_notnull_password), ShadowToast.getTextOfLatestToast());
        // Nothing was started and the title still reads the login string, so the refused clicks
        // left the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(login, ((android.widget.TextView) activity.findViewById(R.id.top_tv_title)).getText().toString());
    }
}
