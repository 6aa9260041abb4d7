/*
 * Tests the 我的 page of MainActivity. With a login, each entry starts its own screen; the courier
 * application entry is refused once the stored courier status is 1; and logout clears the login
 * and finishes the activity. The second test logs a courier out and a second account in, then
 * checks that the first account's courier state does not stop the second from applying. Both tests
 * start MainActivity with the fragment extra set to 3, so the page is created and shown before it
 * is looked up.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
public class MyFragmentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context app = RuntimeEnvironment.getApplication();

    /** MainActivity started on its 我的 page (page 3). */
    private MainActivity startOnMyPage() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", 3)).setup().get();
    }

    @Test
    public void eachEntryOpensItsScreenAndLogoutClearsTheLogin() throws Exception {
        backend.login(app, "13800138000");
        MainActivity main = startOnMyPage();
        // Page 3 can be found because the extra made it the current page.
        View page = Forms.page(main, 3);
        assertTrue(page.isShown());
        assertEquals("13800138000", ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());

        // entries and screens are parallel arrays; ll_head and right_btn both open the profile,
        // and promat opens the courier application while the status is not 1.
        int[] entries = {R.id.ll_head, R.id.right_btn, R.id.share, R.id.my_orders, R.id.my_account, R.id.promat,
                R.id.modify_pwd, R.id.exceptions, R.id.about_us, R.id.suggestion};
        Class<?>[] screens = {MyProfileActivity.class, MyProfileActivity.class, ShareActivity.class,
                MyOrdersActivity.class, MyAccountActivity.class, ApplyCourierActivity.class, ChangePwdActivity.class,
                ExceptionsActivity.class, AboutUsActivity.class, SuggestionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            // Each start is read right after its click, so a click that started nothing fails here
            // on a null intent.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // A courier status of 1 in preferences turns promat into a refusal toast with no screen
        // started.
        PreferencesUtil.setCourierStatus(app, "1");
        page.findViewById(R.id.promat).performClick();
        assertEquals("您已经是会员了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        page.findViewById(R.id.logout).performClick();
        assertFalse(PreferencesUtil.isLogin(app));
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterACouriersLogoutTheNextAccountIsAskedForAndMayApply() throws Exception {
        Errands.courierLogin(backend, app, "13800138000");
        MainActivity courier = startOnMyPage();
        // Waiting until the courier is enabled makes the first account's courier state fully
        // stored before logout.
        TestBackend.waitFor(() -> PreferencesUtil.isEnableCourier(app));
        Forms.page(courier, 3).findViewById(R.id.logout).performClick();

        backend.login(app, "13900139000");
        MainActivity next = startOnMyPage();
        // Fails if the first account's courier status survived the logout and the new login,
        // because promat would then refuse.
        Forms.page(next, 3).findViewById(R.id.promat).performClick();
        assertEquals(ApplyCourierActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
