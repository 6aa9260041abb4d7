/*
 * Tests the order tab, page 1 of MainActivity, which lists nearby orders from other users. Each
 * row is a map of display strings keyed by field name. Logos and labels are chosen per order type,
 * and the grab button routes by the stored courier status. The category spinner filters the list
 * and pull-to-refresh reloads it. showOrders sets the activity and page fields, so each test calls
 * it before using them.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.mirafen.TestBackend;
import com.mirafen.dto.NearOrderDTO;
import com.mirafen.util.PreferencesUtil;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View page;

    /** MainActivity on its order tab, once n rows arrive. */
    private ListView showOrders(int n) {
        // Builds a new activity on every call and replaces the shared fields; Errands.orderTab
        // returns the list once n rows are present.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = Errands.orderTab(activity, n);
        page = Forms.page(activity, 1);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListView list, int i) {
        // Adapter items are row maps, so the cast is unchecked.
        return (Map<String, Object>) Errands.rows(list).getItem(i);
    }

    @Test
    public void listsOthersNearOrdersPerTypeAndGrabOpensRequest() throws Exception {
        String customer = backend.register("13700000001", "secret1");
        Errands.publishDelivery(customer, "送文件", "13700000002", "13700000003");
        Errands.publishAgency(customer, "打扫", "13700000001");
        Errands.publishShopping(customer, "买菜", "13700000003");
        String me = Errands.courierLogin(backend, context, "13800138000");
        // The courier's own order must be left out, so three rows are expected, not four.
        Errands.publishDelivery(me, "我自己的单", "13700000002", "13700000003");

        ListView list = showOrders(3);
        // Rows are keyed by their unique titles so the checks do not depend on the list's sort
        // order.
        Map<String, Map<String, Object>> byTitle = new java.util.HashMap<String, Map<String, Object>>();
        for (int i = 0; i < 3; i++) {
            byTitle.put((String) row(list, i).get("title"), row(list, i));
        }
        Map<String, Object> delivery = byTitle.get("送文件"), agency = byTitle.get("打扫");
        assertEquals(R.drawable.delivery_logo, delivery.get("orderTypeLogo"));
        assertEquals(R.drawable.shopping_logo, byTitle.get("买菜").get("orderTypeLogo"));
        assertEquals(R.drawable.agency_logo, agency.get("orderTypeLogo"));
        assertEquals("12.0元", delivery.get("price"));
        assertTrue(((String) delivery.get("pickTime")).startsWith("取件时间： "));
        assertEquals("起： 黄浦区人民广场", delivery.get("sendAddress"));
        assertEquals("到： 徐汇区徐家汇", delivery.get("receiveAddress"));
        // Distance is whole metres printed with one decimal, such as 35.0; the digits are not
        // fixed because they depend on the seeded positions.
        assertTrue(((String) delivery.get("distance")).matches("距离： \\d+\\.0米"));
        // Agency rows reuse the pickTime and sendAddress keys for their start and end time labels.
        assertTrue(((String) agency.get("pickTime")).startsWith("开始时间： "));
        assertTrue(((String) agency.get("sendAddress")).startsWith("结束时间： "));
        assertTrue(((String) agency.get("distance")).matches("距离： \\d+\\.0米"));

        for (int i = 0; i < 3; i++) {
            // Identity comparison finds the delivery row's current position to grab.
            if (row(list, i) == delivery) {
                Errands.grab(list, i);
            }
        }
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestOrderActivity.class.getName(), request.getComponent().getClassName());
        NearOrderDTO chosen = (NearOrderDTO) request.getSerializableExtra("nearOrderDTO");
        assertEquals("送文件", chosen.getOrder().getDescription());
        // The DTO carries the raw shipper address, without the label prefix the row shows.
        assertEquals("黄浦区人民广场", chosen.getShipperAddress());
    }

    @Test
    public void spinnersQueryTheFilterAndPullReloads() throws Exception {
        String customer = backend.register("13700000001", "secret1");
        Errands.publishDelivery(customer, "送文件", "13700000002", "13700000003");
        Errands.publishAgency(customer, "打扫", "13700000001");
        Map<String, Object> beijing = Errands.order("北京打扫");
        // These coordinates put the order far from the user's position, so it stays out of the
        // near list and only two rows are expected.
        beijing.put("longitude", 116.3976);
        beijing.put("latitude", 39.9055);
        Errands.publishAgency(customer, beijing, "13700000001");
        Errands.courierLogin(backend, context, "13800138000");
        final ListView list = showOrders(2);
        Thread.sleep(500); // the spinners' first queries answer after the near list
        ShadowLooper.idleMainLooper();
        assertEquals(2, Errands.rows(list).getCount());

        ((Spinner) page.findViewById(R.id.category_spinner)).setSelection(1); // 居家
        // Selection 1 narrows the list to the single agency order in range.
        TestBackend.waitFor(() -> Errands.rows(list).getCount() == 1 && "打扫".equals(row(list, 0).get("title")));

        // This shopping order is published after loading, so it appears only once the list
        // reloads.
        Errands.publishShopping(customer, "买菜", "13700000003");
        View pull = page.findViewById(R.id.pull_to_refresh_listview);
        float[] ys = {50, 120, 140, 700, 700}; // down, start dragging, pull a little, pull past the header, let go
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events are 50 ms apart at a fixed x of 100; the moves to 700 drag past the header,
            // so releasing there starts a refresh.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
        // Three rows come back although the spinner still shows the agency category, so the pull
        // reload returns the whole near list.
        TestBackend.waitFor(() -> Errands.rows(list).getCount() == 3);
    }

    @Test
    public void grabFollowsTheCourierStatus() throws Exception {
        String customer = backend.register("13700000001", "secret1");
        Errands.publishDelivery(customer, "送文件", "13700000002", "13700000003");
        // A plain login, not a courier login, so grabbing sends the user to ApplyCourierActivity.
        backend.login(context, "13800138000");
        ListView list = showOrders(1);

        Errands.grab(list, 0);
        assertEquals(ApplyCourierActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // While the application is under review, grabbing only shows a toast and starts nothing.
        PreferencesUtil.setCourierStatus(context, "USER_PARAMS_COURIER_STATUS_DOING");
        Errands.grab(list, 0);
        assertEquals("您申请会员的请求正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Status 0 shows the rejection toast and still opens the application screen again.
        PreferencesUtil.setCourierStatus(context, "0");
        Errands.grab(list, 0);
        assertEquals("非常抱歉，您申请会员的请求未通过，请重新申请", ShadowToast.getTextOfLatestToast());
        assertEquals(ApplyCourierActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
