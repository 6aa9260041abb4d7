/*
 * Checks the courier home screen: enabling the courier, keeping its tabs and pager pages in step,
 * and handling a push. shownImage reads which banner the home page's GifView was made from. tap
 * drives the pager's smooth scroll, which Robolectric does not animate, so that leaving the home
 * page and coming back recreates its view. The push test checks that exactly one ring receiver is
 * registered and that the sound waits for its load. It also checks that tapping the animation
 * finishes the screen and opens MainActivity on its order tab.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ant.liao.GifView;
import com.baidu.android.pushservice.PushConstants;
import com.mirafen.TestBackend;
import com.mirafen.receiver.RingBroadcastReceiver;
import com.mirafen.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CourierMainActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();

    private static int shownImage(CourierMainActivity activity) {
        // The banner is the first child of gif_show, and its drawable records the resource it was
        // created from.
        GifView gif = (GifView) ((ViewGroup) activity.findViewById(R.id.gif_show)).getChildAt(0);
        return shadowOf(gif.getDrawable()).getCreatedFromResId();
    }

    /** Taps a tab and runs the pager's smooth scroll out: Robolectric draws no frames to do it. */
    private static void tap(CourierMainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        View pager = activity.findViewById(R.id.viewpager);
        // Two rounds of one second of main-looper time plus computeScroll step the scroller to its
        // end, standing in for drawn frames.
        for (int frame = 0; frame < 2; frame++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            pager.computeScroll();
        }
        // A final idle runs whatever the finished scroll posted, such as the page change.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enablesTheCourierAndKeepsTabsAndPagesInStep() throws Exception {
        Errands.courierLogin(backend, context, "13800138000");
        CourierMainActivity activity = Robolectric.buildActivity(CourierMainActivity.class).setup().get();
        // The courier is enabled asynchronously, and only then does the home page show bg_banner2.
        TestBackend.waitFor(() -> PreferencesUtil.isEnableCourier(context));
        assertEquals(R.drawable.bg_banner2, shownImage(activity));

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager);
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_order, R.id.main_tab_near, R.id.main_tab_my};
        // The order 1, 2, 3, 0 makes every click change the page, so each assertion checks a real
        // move.
        for (int page : new int[]{1, 2, 3, 0}) {
            activity.findViewById(tabs[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // Moving the pager directly must check the matching radio button.
        for (int page : new int[]{2, 3, 1, 0}) {
            pager.setCurrentItem(page);
            assertTrue(((RadioButton) activity.findViewById(tabs[page])).isChecked());
        }
    }

    @Test
    public void aPushRingsOnceAfterTheHomePageIsRecreatedAndItsAnimationOpensTheOrderTab() throws Exception {
        Errands.courierLogin(backend, context, "13800138000");
        CourierMainActivity activity = Robolectric.buildActivity(CourierMainActivity.class).setup().get();
        // away and back: the home page's view is made anew
        tap(activity, R.id.main_tab_my);
        tap(activity, R.id.main_tab_home);
        // The broadcast is limited to the app's own package and carries the push text as the
        // message extra.
        context.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "新订单"));
        // A push switches the home banner to bg_banner3.
        TestBackend.waitFor(() -> shownImage(activity) == R.drawable.bg_banner3);
        List<BroadcastReceiver> rings = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof RingBroadcastReceiver) {
                rings.add(w.broadcastReceiver);
            }
        }
        // Even though the home page was recreated, only one ring receiver is registered, so the
        // push rings once.
        assertEquals(1, rings.size());
        BroadcastReceiver ring = rings.get(0);
        SoundPool pool = ReflectionHelpers.getField(ring, "soundPool");
        // Playing waits for the sound to load, so nothing has played before notifyResourceLoaded.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.ring)); // the sound plays once loaded
        shadowOf(pool).notifyResourceLoaded(R.raw.ring, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ring));

        ((ViewGroup) activity.findViewById(R.id.gif_show)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        MainActivity main = Errands.next(activity, MainActivity.class);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_order)).isChecked());
    }
}
