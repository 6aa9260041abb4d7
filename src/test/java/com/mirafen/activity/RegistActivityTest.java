/*
 * Tests registration. Submitting runs the field checks in a fixed order and refuses each bad value
 * with its toast. The SMS button asks the test server for a code, then counts down for a minute
 * while disabled. A wrong code is refused and the right code registers, after which the same phone
 * and password log in on the LoginActivity that opened the form.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mirafen.TestBackend;
import com.mirafen.util.PreferencesUtil;


import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Every field is overwritten on each call, so each refusal below tests one wrong value with
     * the others valid.
     */
    private static void fill(RegistActivity activity, String phone, String pwd, String again, String code) {
        ((EditText) activity.findViewById(R.id.input_account)).setText(phone);
        ((EditText) activity.findViewById(R.id.input_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.input_pwd_again)).setText(again);
        ((EditText) activity.findViewById(R.id.input_smscode)).setText(code);
    }

    private static void submitExpecting(RegistActivity activity, String toast) {
        activity.findViewById(R.id.reg_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachWrongFieldIsRefusedWithItsToast() {
        RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The agreement box is checked first, before any field is looked at.
        fill(activity, "13800138000", "secret1", "secret1", "123456");
        submitExpecting(activity, "必须同意并接受你我帮用户协议");
        ((CheckBox) activity.findViewById(R.id.reg_agree_tip)).setChecked(true);
        // Ten digits are refused as a phone number.
        fill(activity, "1380013800", "secret1", "secret1", "123456");
        submitExpecting(activity, "请输入正确的手机号");
        fill(activity, "13800138000", "", "secret1", "123456");
        submitExpecting(activity, "密码不能为空");
        // An empty repeat gets the same toast as an empty password.
        fill(activity, "13800138000", "secret1", "", "123456");
        submitExpecting(activity, "密码不能为空");
        fill(activity, "13800138000", "secret1", "secret2", "123456");
        submitExpecting(activity, "两次输入的密码不一致");
        fill(activity, "13800138000", "secret1", "secret1", "123456"); // no code sent yet
        submitExpecting(activity, "验证码错误");
        // A number starting with 2 is refused by the SMS button too, and no message reaches the
        // server.
        fill(activity, "2380013800", "", "", "");
        activity.findViewById(R.id.sms_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.sentMessages().isEmpty());

        // The agreement text opens ExceptionsActivity.
        activity.findViewById(R.id.reg_agree_info).performClick();
        assertEquals(ExceptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeRegistersAndTheNewUserLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.right_btn).performClick();
        // The intent LoginActivity starts is reused, so the form gets exactly what login passes
        // it.
        Intent toRegist = shadowOf(login).getNextStartedActivity();
        final RegistActivity activity = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();
        ((CheckBox) activity.findViewById(R.id.reg_agree_tip)).setChecked(true);
        fill(activity, "13800138000", "secret1", "secret1", "");
        Button smsButton = (Button) activity.findViewById(R.id.sms_code);
        smsButton.performClick();
        // The code is sent asynchronously; the server keeps the last code per phone.
        TestBackend.waitFor(() -> backend.server.lastCode("13800138000") != null);
        String code = backend.server.lastCode("13800138000");
        assertTrue(smsButton.getText().toString().endsWith("秒后重验证"));
        assertFalse(smsButton.isClickable());
        // Idling 61 seconds runs past the countdown, which restores the button's text and
        // clickability.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新验证", smsButton.getText().toString());
        assertTrue(smsButton.isClickable());

        ((EditText) activity.findViewById(R.id.input_smscode)).setText(code.equals("111111") ? "222222" : "111111");
        submitExpecting(activity, "验证码错误");
        ((EditText) activity.findViewById(R.id.input_smscode)).setText(code);
        // The progress toast shows at once, while registering finishes asynchronously and then
        // closes the form.
        submitExpecting(activity, "正在注册...");
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.input_pwd)).setText("secret1");
        login.findViewById(R.id.login_submit).performClick();
        TestBackend.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The uid stored by login must name a user the server knows.
        assertNotNull(backend.server.user(PreferencesUtil.getUid(login)));
    }
}
