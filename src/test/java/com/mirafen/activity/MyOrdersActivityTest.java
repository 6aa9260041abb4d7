/*
 * Tests the screen listing a user's orders in two pages: orders the user published and orders the
 * user took as a courier. The backend is seeded through Errands with orders in several states,
 * then the activity is built. Each page's list is located by its on-screen position, and both
 * adapters are awaited before reading them. Row clicks are then checked per order status, and the
 * tab radio button and the pager are checked to follow each other.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirafen.TestBackend;
import com.mirafen.dto.DeliveryDTO;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Asks the adapter returned by Errands.rows for the row's view and clicks it with position and
     * id both set to the row index, so listeners see the same index the adapter uses.
     */
    private static void click(ListView list, int row) {
        list.performItemClick(Errands.rows(list).getView(row, null, list), row, row);
    }

    @Test
    public void listsOwnAndCourierOrdersWithTabsAndPagerInStep() throws Exception {
        String me = Errands.courierLogin(backend, context, "13800138000");
        Errands.publishAgency(me, "打扫", "13800138000");
        Errands.publishDelivery(me, "我寄的", "13800138000", "13700000003");
        String customer = backend.register("13700000001", "secret1");
        long done = Errands.publishDelivery(customer, "已送到", "13700000001", "13700000003");
        long cancelled = Errands.publishDelivery(customer, "被取消", "13700000001", "13700000003");
        long going = Errands.publishDelivery(customer, "送文件", "13700000001", "13700000003");
        // The courier requests all three customer orders, so the courier page gets three rows;
        // afterwards one is completed, one is cancelled by the customer, and the last stays in
        // progress.
        for (long id : new long[]{done, cancelled, going}) {
            Errands.call("order/requestOrder", me, Errands.params("orderId", id));
        }
        Errands.call("order/complete", me, Errands.params("orderId", done));
        Errands.call("order/cancel", customer, Errands.params("orderId", cancelled));

        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        // The pager's child order need not match page order, so the left edges decide which view
        // holds page 0.
        android.view.View a = activity.viewPager.getChildAt(0), b = activity.viewPager.getChildAt(1);
        boolean aFirst = a.getLeft() < b.getLeft(); // page 0 lies left of page 1
        final ListView own = (ListView) (aFirst ? a : b).findViewById(R.id.orders);
        final ListView courier = (ListView) (aFirst ? b : a).findViewById(R.id.orders);
        // Adapters appear only after the backend answers asynchronously; reading getCount before
        // that would hit a null adapter.
        TestBackend.waitFor(() -> own.getAdapter() != null && courier.getAdapter() != null);
        // Only the agency and the delivery published by this user count on the own page; the
        // customer's three orders appear only on the courier page.
        assertEquals(2, own.getAdapter().getCount());
        assertEquals(3, courier.getAdapter().getCount());

        // own page: newest first; the delivery row opens nothing, the agency row its detail
        click(own, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With newest first, row 1 is the agency order published first; its distance field carries
        // a status text instead of a distance.
        assertEquals("状态: 待联系", ((Map<?, ?>) own.getAdapter().getItem(1)).get("distance"));
        click(own, 1);
        OrderDetailActivity detail = Errands.next(activity, OrderDetailActivity.class);
        assertEquals("居家 保洁", ((TextView) detail.findViewById(R.id.agency_type)).getText().toString());

        // courier page: newest first (going, cancelled, done)
        click(courier, 2);
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
        click(courier, 1);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(courier, 0);
        TelSenderActivity tel = Errands.next(activity, TelSenderActivity.class);
        assertEquals("送文件", ((DeliveryDTO) tel.getIntent().getSerializableExtra("orderDetail")).getOrder().getDescription());

        // The same id names the tab radio button on the activity and the list inside each page, so
        // the lists are looked up per page and the activity-level lookup is expected to return the
        // radio button.
        activity.findViewById(R.id.request_orders).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(0);
        assertTrue(((RadioButton) activity.findViewById(R.id.orders)).isChecked());
    }
}
