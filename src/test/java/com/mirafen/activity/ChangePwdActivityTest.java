/*
 * Tests the password change screen's local checks and its round trip to the backend. submit fills
 * the old, new and repeated fields and taps the button. logsIn tries a password on a fresh
 * LoginActivity and reports whether the login finished it. The screen must stay open after any
 * refusal. Only a successful change finishes it, after which only the new password logs in.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.mirafen.TestBackend;
import com.mirafen.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The fields are overwritten on each call, so one screen can be reused for every case.
     */
    private static void submit(ChangePwdActivity activity, String old, String pwd, String again) {
        ((EditText) activity.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) activity.findViewById(R.id.new_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.new_pwd_again)).setText(again);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    private static boolean logsIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(pwd);
        // Clearing the toasts first stops an earlier error toast from satisfying the wait below at
        // once.
        ShadowToast.reset();
        login.findViewById(R.id.login_submit).performClick();
        // The attempt ends either with the screen finishing or with the wrong-password toast,
        // whichever comes first.
        TestBackend.waitFor(() -> login.isFinishing() || "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        return login.isFinishing();
    }

    @Test
    public void emptyFieldsAndAMismatchAreRefused() {
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Each case fills every field but one, or mismatches the two new ones, so exactly one
        // check fires; the order is old, new, repeat, then equality.
        String[][] cases = {{"", "new1", "new1", "旧密码不能为空"}, {"secret1", "", "new1", "新密码不能为空"},
                {"secret1", "new1", "", "重复新密码不能为空"}, {"secret1", "new1", "new2", "新密码两次输入不一致"}};
        for (String[] c : cases) {
            submit(activity, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No refusal so far has finished the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessageAndTheRightOneChangesIt() throws Exception {
        backend.login(app, "13800138000"); // password secret1
        final ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        submit(activity, "wrong1", "newpass", "newpass");
        // The wrong old password is rejected by the server, and its message appears as the toast.
        TestBackend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The correct change is submitted inside TestBackend.offline, and the screen must stay
        // open afterwards.
        TestBackend.offline(() -> {
            submit(activity, "secret1", "newpass", "newpass");
            return activity;
        });
        assertFalse(activity.isFinishing());

        submit(activity, "secret1", "newpass", "newpass");
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The stored login flag is removed before the login attempts below.
        PreferencesUtil.removeLoginFlag(app);
        // After the change, the old password is refused and the new one logs in.
        assertFalse(logsIn("13800138000", "secret1"));
        assertTrue(logsIn("13800138000", "newpass"));
    }
}
