/*
 * Drives the courier side of an order through Robolectric against the TestBackend rule: a customer
 * publishes a delivery, a courier logs in, and the tests open the grab and gain screens on that
 * order. The first test checks that the gain screen shows the loaded order, and that cancelling
 * there puts the order back in the customer's nearby list. The second test checks two things: an
 * order another courier took first is refused without closing the request screen, and an unknown
 * order id closes the gain screen.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mirafen.TestBackend;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestOrderActivityTest {
    /**
     * JUnit builds a new instance of this class, and so of this rule, for every test, so each test
     * registers its own accounts and publishes its own order.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void grabbedOrderIsShownOnGainAndCancelGivesItBack() throws Exception {
        String customer = backend.register("13700000001", "secret1");
        long orderId = Errands.publishDelivery(customer, "送文件", "13700000002", "13700000003");
        Errands.courierLogin(backend, context, "13800138000");

        final GainActivity gain = Errands.gain(1, "送文件");
        assertEquals(orderId, gain.getIntent().getLongExtra("orderId", 0));
        // The fields fill only once the order has loaded, so the checks wait until the order
        // number is non-empty before reading any of them.
        TestBackend.waitFor(() -> text(gain, R.id.order_no).length() > 0);
        assertEquals("张三", text(gain, R.id.tv_sender));
        assertEquals("13700000002", text(gain, R.id.tv_sender_telnum));
        assertEquals("黄浦区人民广场", text(gain, R.id.tv_sender_address));
        assertEquals("李四", text(gain, R.id.tv_receiver));
        assertEquals("徐汇区徐家汇", text(gain, R.id.tv_receiver_address));
        assertEquals("12.0元", text(gain, R.id.tv_pay_fee));
        assertEquals("现金", text(gain, R.id.tv_pay_type));

        gain.findViewById(R.id.btn_cancel_order).performClick();
        TestBackend.waitFor(gain::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // After the cancel the order is open again: the customer's nearby query lists it first,
        // and its id is read from that entry's nested order map.
        List<?> open = (List<?>) Errands.call("order/nearOrder", customer,
                Errands.params("longitude", Errands.LNG, "latitude", Errands.LAT)).getData();
        assertEquals(orderId, ((Number) ((Map<?, ?>) ((Map<?, ?>) open.get(0)).get("order")).get("id")).longValue());
    }

    @Test
    public void orderTakenMeanwhileIsRefusedAndUnknownOrderClosesGain() throws Exception {
        String customer = backend.register("13700000001", "secret1");
        long orderId = Errands.publishDelivery(customer, "送文件", "13700000002", "13700000003");
        Errands.courierLogin(backend, context, "13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Errands.grab(Errands.orderTab(main, 1), 0);
        RequestOrderActivity request = Errands.next(main, RequestOrderActivity.class);
        assertEquals("￥12.0", text(request, R.id.order_info));
        // The label must give 100 to 199 whole metres with two decimals; the label itself is the
        // assert message, so a failure shows it.
        assertTrue(text(request, R.id.distance_to_you), text(request, R.id.distance_to_you).matches("距你1\\d\\d\\.\\d\\d米"));

        String other = backend.register("13900000001", "secret1");
        Errands.applyAt(context, other, "13900000001", "跑腿", Errands.LNG, Errands.LAT);
        // A second account, set up as a courier at the same point, takes the order straight
        // through the backend before this screen asks for it.
        Errands.call("order/requestOrder", other, Errands.params("orderId", orderId));
        request.findViewById(R.id.btn_req_order).performClick();
        TestBackend.waitFor(() -> "订单已被抢或已取消".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request shows the toast but leaves the request screen open.
        assertFalse(request.isFinishing());

        // Id 99 is never published in this test, so the gain screen closes itself with the
        // not-found toast.
        final GainActivity gain = Robolectric.buildActivity(GainActivity.class,
                new android.content.Intent(context, GainActivity.class).putExtra("orderId", 99L)).setup().get();
        TestBackend.waitFor(gain::isFinishing);
        assertTrue("订单不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
