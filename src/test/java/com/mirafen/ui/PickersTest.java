/*
 * Exercises two popup pickers directly on a bare Robolectric activity, with no form screen, along
 * with the parser that turns picker labels back into dates. show() sets the first text view as
 * content so that a popup can be anchored at the bottom, then returns a wheel found in the popup's
 * own view. Wheels are turned with Forms.turn and the OK buttons clicked. The location lists fill
 * after the popup is built, so the test waits for a wheel's text before turning it.
 */
package com.mirafen.ui;

import static com.mirafen.activity.Forms.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirafen.TestBackend;
import com.mirafen.activity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The two pickers no screen opens yet, and the time labels every picker writes. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * These fields are built per test instance, so each test gets its own activity and text views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextView first = new TextView(activity);
    private final TextView second = new TextView(activity);

    private WheelView show(PopupWindow window, int wheel) {
        activity.setContentView(first);
        window.showAtLocation(first, Gravity.BOTTOM, 0, 0);
        return (WheelView) window.getContentView().findViewById(wheel);
    }

    /**
     * Builds the instant that is days ahead of today at hour:minute, with seconds and milliseconds
     * zeroed so it compares equal to the pickers' dates.
     */
    private static Date at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void queryDatePutsTheChosenRangeIntoTheCallersMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        PopupWindow window = new QueryDate().makePopupWindow(activity, second, params, 480, 800);
        // Only the first wheel is reached through show; the others are found in the same content
        // view once it is showing.
        turn(show(window, R.id.date_from_hour), 8);
        turn((WheelView) window.getContentView().findViewById(R.id.date_to_day), 1);
        turn((WheelView) window.getContentView().findViewById(R.id.date_to_hour), 18);
        turn((WheelView) window.getContentView().findViewById(R.id.date_to_minute), 30);
        window.getContentView().findViewById(R.id.date_select_btn_ok).performClick();
        // OK writes the range label into the text view passed in, puts the two Dates into the
        // caller's map under from and to, and dismisses the popup.
        assertEquals("从今天-08点-00分到明天-18点-30分", second.getText().toString());
        assertEquals(at(0, 8, 0), params.get("from"));
        assertEquals(at(1, 18, 30), params.get("to"));
        assertFalse(window.isShowing());
    }

    @Test
    public void locationSelectorListsProvincesThenThatProvincesCities() {
        LocationSelector selector = new LocationSelector();
        PopupWindow provinces = selector.makePopupWindow(activity, first, second, 480, 800, null);
        WheelView wheel = show(provinces, R.id.location_select_item);
        // A second selector is clicked before its list has loaded; OK then writes nothing.
        PopupWindow early = new LocationSelector().makePopupWindow(activity, first, second, 480, 800, null);
        early.getContentView().findViewById(R.id.location_select_btn_ok).performClick(); // before the list arrives
        assertEquals("", first.getText().toString());
        TestBackend.waitFor(() -> "北京市".equals(wheel.getText().toString()));
        // A city is placed in the second view so that turning the province wheel can be seen to
        // clear it. Index 4 is 广东省, and it goes into the first view on turning, before any OK.
        second.setText("上海市");
        turn(wheel, 4);
        assertEquals("广东省", first.getText().toString());
        assertEquals("", second.getText().toString());
        provinces.getContentView().findViewById(R.id.location_select_btn_ok).performClick();
        assertFalse(provinces.isShowing());

        // The same selector given a province lists that province's cities; index 1 is 深圳市, which
        // is written into the second view on OK.
        PopupWindow cities = selector.makePopupWindow(activity, first, second, 480, 800, "广东省");
        WheelView cityWheel = show(cities, R.id.location_select_item);
        TestBackend.waitFor(() -> "广州市".equals(cityWheel.getText().toString()));
        turn(cityWheel, 1);
        cities.getContentView().findViewById(R.id.location_select_btn_ok).performClick();
        assertEquals("深圳市", second.getText().toString());

        // An unknown province fails its fetch with a toast, and OK then leaves the chosen city as
        // it was.
        PopupWindow mars = selector.makePopupWindow(activity, first, second, 480, 800, "火星");
        TestBackend.waitFor(() -> "未知的省份".equals(ShadowToast.getTextOfLatestToast()));
        mars.getContentView().findViewById(R.id.location_select_btn_ok).performClick(); // its fetch failed
        assertEquals("深圳市", second.getText().toString());
    }

    @Test
    public void toDateReadsTheLabelsThePickersWrite() {
        // An empty label is tomorrow at 00:00. A missing minute becomes 59, and a missing hour
        // gives 23:59. A label whose hour is not in digits gives the current time, checked to
        // within one second.
        assertEquals(at(1, 0, 0), DateSelector.toDate(""));
        assertEquals(at(0, 13, 59), DateSelector.toDate("今天-13点"));
        assertEquals(at(2, 23, 59), DateSelector.toDate("后天"));
        assertEquals(at(1, 7, 5), DateSelector.toDate("明天-07点-05分"));
        long now = System.currentTimeMillis();
        assertEquals(now, DateSelector.toDate("明天-七点").getTime(), 1000);
    }
}
