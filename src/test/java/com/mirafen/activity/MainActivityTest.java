/*
 * Tests MainActivity's start and navigation against TestBackend. Covered are the four tabs, the
 * page chosen by extras, tab switching that requires a login, and storing the last known fix
 * together with the address found for it. The start also fetches the courier status and enables an
 * approved courier on a later start, and it binds push once; each push message then vibrates and
 * rings. Start-up work finishes later, so the tests wait on stored preferences or backend state
 * with TestBackend.waitFor. Between starts within one test, state carries over through the
 * application's preferences.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.android.pushservice.PushConstants;
import com.mirafen.TestBackend;
import com.mirafen.util.Constant;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.PushUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsWithItsFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and texts are parallel arrays in pager order: near 0, order 1, home 2, my 3.
        int[] ids = {R.id.main_tab_near, R.id.main_tab_order, R.id.main_tab_home, R.id.main_tab_my};
        String[] texts = {"附近", "订单", "首页", "我的"};
        for (int i = 0; i < ids.length; i++) {
            RadioButton tab = (RadioButton) activity.findViewById(ids[i]);
            assertEquals(texts[i], tab.getText().toString());
            assertTrue(tab.isShown());
        }
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
    }

    /** Makes the user an approved courier through courier/apply, as ApplyCourierActivity does. */
    private void applyCourier(String uid) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // Three bytes are enough for the upload to be accepted; the same file is sent for all
        // three images.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Map<String, String> params = new HashMap<String, String>();
        // Flattened key and value pairs, read two at a time by the loop below.
        String[] fields = {"uid", uid, "username", "张三", "idcard", "110101199001011234", "phone", "13800138000",
                "address", "上海市黄浦区", "emergency", "李四", "emergencyContact", "13900139000"};
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        Map<String, File> files = new HashMap<String, File>();
        files.put("photoImg", photo);
        files.put("idcardImg", photo);
        files.put("holdIdImg", photo);
        // Code 1 is the backend's success reply; without it the courier status checked below would
        // never become 1.
        assertEquals(1, HttpUtil.requestWithFile(
                "http://www.service.example/service/service/courier/apply", params, files).getCode());
    }

    @Test
    public void storesTheLocationAndTheCourierStatusThenEnablesTheApprovedCourier() throws Exception {
        String uid = backend.login(app, "13800138000");
        applyCourier(uid);
        // The old city and location are seeded so that their replacement by the fix's address can
        // be seen.
        PreferencesUtil.setCity(app, "旧城市");
        PreferencesUtil.setLocation(app, "旧地址");
        Forms.fixNearPeoplesSquare();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for status 1 shows that the start's backend work has come back.
        TestBackend.waitFor(() -> "1".equals(PreferencesUtil.getCourierStatus(app)));
        assertEquals(1L, PreferencesUtil.getCourierId(app));
        // Both coordinates come from the seeded fix and are compared within 1e-4 degrees.
        assertEquals(121.4737, PreferencesUtil.getLongitude(app), 1e-4);
        assertEquals(31.2304, PreferencesUtil.getLatitude(app), 1e-4);
        // the fix lies by 人民广场: its address parts replace the old ones
        assertEquals("上海市", PreferencesUtil.getProvince(app));
        assertEquals("上海市", PreferencesUtil.getCity(app));
        assertEquals("黄浦区", PreferencesUtil.getDistrict(app));
        assertEquals("上海市黄浦区人民大道120号", PreferencesUtil.getLocation(app));
        // Status 1 alone does not enable the courier during this same start.
        assertFalse(PreferencesUtil.isEnableCourier(app));

        // the next start enables the approved courier at the stored position
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.waitFor(() -> PreferencesUtil.isEnableCourier(app));
        // The backend's user record now holds the longitude that was stored from the fix.
        assertEquals(121.4737, (Double) backend.server.user(uid).get("longitude"), 1e-4);
    }

    @Test
    public void tabsSwitchPagesOnlyWhenLoggedIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_my).performClick();
        assertEquals("亲，您还没有登录哦。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // While logged out, the 我的 tab starts LoginActivity and the pager stays on page 0.
        assertEquals(0, activity.viewPager.getCurrentItem());

        // A login made after the start needs no restart; the same activity now follows each tab.
        backend.login(app, "13800138000");
        activity.findViewById(R.id.main_tab_my).performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_my)).isChecked());
        activity.findViewById(R.id.main_tab_order).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.main_tab_home).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(activity.tabHome.isChecked());
        activity.findViewById(R.id.main_tab_near).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // None of the logged-in tab clicks started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void extrasPickThePage() throws Exception {
        backend.login(app, "13800138000");
        // The int extra fragment selects the page and checks the matching tab.
        MainActivity my = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", 3)).setup().get();
        assertEquals(3, my.viewPager.getCurrentItem());
        assertTrue(((RadioButton) my.findViewById(R.id.main_tab_my)).isChecked());

        MainActivity order = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", 1)).setup().get();
        assertEquals(1, order.viewPager.getCurrentItem());

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(Constant.GOTO_ORDER, true)).setup().get();
        assertEquals(2, home.viewPager.getCurrentItem());
        assertTrue(home.tabHome.isChecked());
    }

    @Test
    public void bindsPushOnceAndAMessageVibratesAndRings() throws Exception {
        String uid = backend.login(app, "13800138000");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.waitFor(() -> PushUtil.hasBind(app));
        String apiKey = app.getString(R.string.push_api_key);
        // The stored app id is "app" followed by the hex hashCode of the push API key, so a
        // different key gives a different id.
        assertEquals("app" + Integer.toHexString(apiKey.hashCode()), PreferencesUtil.getPreferences(app)
                .getString(Constant.BAIDU_PUSH_BIND_APP_ID, null));
        String clientId = PushUtil.getClientId(app);
        // The client id starts with "channel", and the bind sends it to the backend as the user's
        // channelId.
        assertTrue(clientId.startsWith("channel"));
        TestBackend.waitFor(() -> clientId.equals(backend.server.user(uid).get("channelId")));

        // already bound: the next start does not start the push work again
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // A repeated bind would show up as an ACTION_RECEIVE broadcast from the second start.
            assertFalse(PushConstants.ACTION_RECEIVE.equals(sent.getAction()));
        }

        shadowOf(app).clearBroadcastIntents();
        // setPackage limits delivery to the app's own receivers.
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "新订单"));
        TestBackend.waitFor(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Vibrates for 1000 ms, and the ring shows up as a broadcast with Constant.RING_ACTION.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        boolean rang = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The or-assignment keeps rang true once any broadcast has matched.
            rang |= Constant.RING_ACTION.equals(sent.getAction());
        }
        assertTrue(rang);
    }
}
