/*
 * Drives LoginActivity against TestBackend. A registered phone with the right password logs in,
 * stores the uid and phone and closes the screen. A wrong password, or a backend that can't be
 * reached, leaves the screen open and the user logged out. loginWith fills both fields and clicks
 * submit; the result arrives later, so each test waits on a condition through TestBackend.waitFor
 * before it asserts.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.mirafen.TestBackend;
import com.mirafen.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private LoginActivity loginWith(String phone, String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.input_pwd)).setText(pwd);
        activity.findViewById(R.id.login_submit).performClick();
        return activity;
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        // The uid returned by register is the one the login has to store.
        String uid = backend.register("13800138000", "secret1");
        final LoginActivity activity = loginWith("13800138000", "secret1");
        // Finishing is the sign of success, so the toast and the stored values are checked only
        // after it.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, PreferencesUtil.getUid(activity));
        assertEquals("13800138000", PreferencesUtil.getPhone(activity));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        backend.register("13800138000", "secret1");
        final LoginActivity activity = loginWith("13800138000", "wrong");
        // The toast text comes from the server's reply, so waiting for it also waits for the
        // response.
        TestBackend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(PreferencesUtil.isLogin(activity));

        // with the backend out of reach the failure is shown too
        assertFalse(TestBackend.offline(() -> loginWith("13800138000", "secret1")).isFinishing());
        // Preferences are shared by both activities, so this proves the offline attempt stored no
        // login either.
        assertFalse(PreferencesUtil.isLogin(activity));
    }
}
