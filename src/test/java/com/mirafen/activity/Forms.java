/*
 * Helpers shared by the activity tests that drive the app under Robolectric the way a user would.
 * They seed a last known GPS fix, log in through TestBackend, start MainActivity and tap its home
 * page to reach a form, then fill fields and work the popups. Every popup helper goes through
 * open, which clicks a view and then takes the application's latest PopupWindow, so each must run
 * right after the click that opens its popup. publishedOrders, order and tracesTheOrder read back
 * what a confirm screen sent to the backend, and uploaded fetches a stored file by its path.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.mirafen.TestBackend;
import com.mirafen.dto.MsgDTO;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.PreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.apache.commons.io.IOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the order forms: reach them from the launcher, fill a field, use the time and address pickers. */
public final class Forms {

    /** Android's last known position: near 人民广场, a place the app's start finds the address of. */
    static void fixNearPeoplesSquare() {
        // The fix carries the current time so it reads as recent; it has to be set before
        // MainActivity starts, because the start reads the last known GPS location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Errands.LAT);
        fix.setLongitude(Errands.LNG);
        fix.setTime(System.currentTimeMillis());
        // Setting it on the shadow LocationManager makes getLastKnownLocation return this fix for
        // the GPS provider.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The view of MainActivity's page at that position, as its FragmentPagerAdapter tags it. */
    static View page(MainActivity main, int position) {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>; if that fragment has not been added yet, findFragmentByTag returns null
        // and this line throws.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /** Taps MainActivity's 首页 tab: the home page's view. */
    static View homePage(MainActivity main) {
        main.findViewById(R.id.main_tab_home).performClick();
        // Clicking the tab moves the pager to position 2, which is the home page in MainActivity's
        // page order: near 0, order 1, home 2, my 3.
        return page(main, 2);
    }

    /** Taps the row of a type list (找帮购's or 找帮忙's): the form it opens. */
    static <T extends Activity> T pickType(Activity list, int row, Class<T> form) {
        ListView types = (ListView) list.findViewById(R.id.agency_type_list);
        // performItemClick needs the row's child view, and getChildAt only counts rows that are
        // laid out, so the row must be visible; row is passed as both position and id.
        types.performItemClick(types.getChildAt(row), row, row);
        return Errands.next(list, form);
    }

    /** A logged-in user named 张三 starts the app with a fix near 人民广场, taps 首页 and the entry: the screen it opens. */
    static <T extends Activity> T fromHome(TestBackend backend, int entry, Class<T> screen) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Order matters: the fix and the login must be in place before MainActivity is built,
        // because its start reads both.
        fixNearPeoplesSquare();
        backend.login(app, "13800138000");
        PreferencesUtil.setUsername(app, "张三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that MainActivity posted to the main looper while starting, so the home
        // page is settled before the entry is clicked.
        ShadowLooper.idleMainLooper();
        homePage(main).findViewById(entry).performClick();
        return Errands.next(main, screen);
    }

    /** Drags the wheel up or down, a row height for each item, until it shows the item at index. */
    public static void turn(WheelView wheel, int index) {
        // Dragging up scrolls forward. With current item 0, index 3 and a line height of 40, up is
        // 500 - 3*40 = 380, a 120-pixel drag upward; an index below the current item gives a
        // larger y and drags down.
        float down = 500, up = down - (index - wheel.getCurrentItem()) * wheel.getLineHeight();
        long t = SystemClock.uptimeMillis();
        // Down, move and up share down time t and a fixed x of 10, so the wheel sees one vertical
        // drag; the up event at the move's y ends it at the target.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, down, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, up, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, up, 0));
    }

    /**
     * Replaces the whole text of the EditText with that id; the cast fails if the view is not an
     * EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // Works for any TextView, EditText included, and returns its current text as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the label and returns the popup it opened. */
    static PopupWindow open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getLatestPopupWindow returns the newest popup shown in the app, so the click must be the
        // one that opened it; a stale, dismissed popup fails the assertion.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window;
    }

    /** DateSelector: turns the day, hour and minute wheels and presses 确定. */
    static void pickTime(Activity activity, int id, int day, int hour, int minute) {
        PopupWindow window = open(activity, id);
        View view = window.getContentView();
        // Indices are item positions within each wheel, and turn measures each drag from the
        // wheel's current item.
        turn((WheelView) view.findViewById(R.id.date_select_day), day);
        turn((WheelView) view.findViewById(R.id.date_select_hour), hour);
        turn((WheelView) view.findViewById(R.id.date_select_minute), minute);
        view.findViewById(R.id.date_select_btn_ok).performClick();
        // Pressing 确定 must close the popup; the assertion fails if it is still showing.
        assertFalse(window.isShowing());
    }

    /** Address picker: types the keyword, taps the hit that contains rowText and presses 确定. */
    static void pickAddress(Activity activity, int id, String keyword, String rowText) {
        PopupWindow window = open(activity, id);
        View view = window.getContentView();
        ((EditText) view.findViewById(R.id.address_select_address)).setText(keyword);
        // Lets the work started by the text change post its results to the list before the adapter
        // is read.
        ShadowLooper.idleMainLooper();
        ListView hits = (ListView) view.findViewById(R.id.address_select_result);
        for (int i = 0; i < hits.getAdapter().getCount(); i++) {
            // Matches on the item's toString, so the first hit that contains rowText wins and
            // later matches are never tried.
            if (hits.getAdapter().getItem(i).toString().contains(rowText)) {
                // getView(i, null, hits) builds a fresh row view for the click, so the item need
                // not be laid out on screen.
                hits.performItemClick(hits.getAdapter().getView(i, null, hits), i, i);
                view.findViewById(R.id.address_select_btn_ok).performClick();
                assertFalse(window.isShowing());
                return;
            }
        }
        // Reached when no item matched, an empty result list included.
        throw new AssertionError("no hit with " + rowText);
    }

    /** The confirm screen opened while pricing fails: its markup slider adds nothing and 确认 publishes nothing. */
    static void refusesWithoutAPrice(Class<? extends Activity> confirmScreen, Intent sent) {
        // TestBackend.offline runs the start while the backend is unreachable, so the price
        // request the screen makes fails.
        Activity confirm = TestBackend.offline(() -> Robolectric.buildActivity(confirmScreen, sent).setup().get());
        ((RangeBar) confirm.findViewById(R.id.fee_pay)).setThumbIndices(2, 2);
        // Both thumbs moved to index 2, yet the markup label must still read 0元, because no price
        // came back.
        assertEquals("0元", text(confirm, R.id.tv_add_price));
        confirm.findViewById(R.id.btn_submit).performClick();
        assertEquals("费用还没有算出来哦。", ShadowToast.getTextOfLatestToast());
        // The button stays clickable after the refusal, so the user can submit again once a price
        // exists.
        assertTrue(confirm.findViewById(R.id.btn_submit).isClickable());
    }

    /** The logged-in user's orders as the backend keeps them (order/queryOrderByUid), newest first. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> publishedOrders(Context context) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        String uid = PreferencesUtil.getUid(context);
        params.put("uid", uid);
        // The same fixed pubDate string goes into both the parameter and the token hash, which is
        // the MD5 of uid, a salt and that string; if the two differ, the token does not match.
        params.put("pubDate", "20240101120000");
        params.put("token", MD5.md5(uid + "YOUR_TOKEN_SALT" + "20240101120000"));
        MsgDTO msg = HttpUtil.request("http://www.service.example/service/service/order/queryOrderByUid", params);
        // Code 1 is success; on any other code the server's message becomes the assertion message.
        assertEquals(msg.getMsg(), 1, msg.getCode());
        // The unchecked cast assumes the data is a list of maps, each holding its order under the
        // key order.
        return (List<Map<String, Object>>) msg.getData();
    }

    /** The order part of a published DTO. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> order(Map<String, Object> published) {
        return (Map<String, Object>) published.get("order");
    }

    /** The closed confirm screen has opened the trace of the published order. */
    static void tracesTheOrder(Activity confirm, Map<String, Object> published) {
        // getNextStartedActivity removes and returns the oldest unread started intent, so earlier
        // starts from this activity must already have been read.
        Intent trace = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderTraceActivity.class.getName(), trace.getComponent().getClassName());
        // The JSON id may arrive as any Number, so it is compared as a long; -1 is returned only
        // when the extra is missing.
        assertEquals(((Number) order(published).get("id")).longValue(), trace.getLongExtra("orderId", -1));
        assertEquals(0L, trace.getLongExtra("count", -1)); // no courier near
    }

    /** A file the backend keeps, fetched as the app's images are (upload/getImage). */
    static byte[] uploaded(String path) throws Exception {
        // The path is URL-encoded as a query value, so slashes and non-ASCII names arrive intact.
        URL url = new URL("http://www.service.example/service/service/upload/getImage?path=" + URLEncoder.encode(path, "UTF-8"));
        InputStream in = url.openStream();
        try {
            return IOUtils.toByteArray(in);
        } finally {
            // Closed in finally, so the stream is released even when reading fails.
            in.close();
        }
    }

    private Forms() {
    }
}
