/*
 * Checks the send-for-me flow end to end with Robolectric. The form is filled through the Forms
 * helpers, and the calculate button must start the confirm screen with a DeliveryDTO extra. That
 * same intent then builds the confirm screen, whose price the test waits for before publishing.
 * The second test walks the form's checks one field at a time, then shows which defaults fill the
 * addresses left unpicked. The form closes only once its confirm screen has published.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.order;
import static com.mirafen.activity.Forms.pickAddress;
import static com.mirafen.activity.Forms.pickTime;
import static com.mirafen.activity.Forms.publishedOrders;
import static com.mirafen.activity.Forms.text;
import static com.mirafen.activity.Forms.tracesTheOrder;
import static com.mirafen.activity.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.edmodo.rangebar.RangeBar;
import com.mirafen.TestBackend;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.util.PreferencesUtil;

import java.util.Calendar;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 找帮送: the form, its confirm screen and the publish. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** 首页 → 找帮送, started with a fix near 人民广场. */
    private SendOrderActivity form() throws Exception {
        return Forms.fromHome(backend, R.id.ll_send, SendOrderActivity.class);
    }

    @Test
    public void deliveryIsPricedPublishedAndTraced() throws Exception {
        SendOrderActivity form = form();
        type(form, R.id.et_goods_weight, "8");
        type(form, R.id.et_receiver, "李四");
        type(form, R.id.et_receiver_contact, "13900139000");
        // Picks a time one day ahead at 09:30; the label reads as tomorrow plus hour and minute,
        // and the DTO below must hold the same instant with seconds and milliseconds zeroed.
        pickTime(form, R.id.tv_cpdate, 1, 9, 30);
        assertEquals("明天-09点-30分", text(form, R.id.tv_cpdate));
        pickAddress(form, R.id.tv_send_address, "东方明珠", "世纪大道");
        pickAddress(form, R.id.tv_receive_address, "上海", "申贵路");

        form.findViewById(R.id.btn_calculate_fee).performClick();
        // getNextStartedActivity hands over the intent the click started and removes it, so it can
        // be read only once; it is null when no screen was started.
        Intent sent = shadowOf(form).getNextStartedActivity();
        DeliveryDTO delivery = (DeliveryDTO) sent.getSerializableExtra("deliveryDTO");
        Calendar pick = Calendar.getInstance();
        pick.add(Calendar.DAY_OF_MONTH, 1);
        pick.set(Calendar.HOUR_OF_DAY, 9);
        pick.set(Calendar.MINUTE, 30);
        pick.set(Calendar.SECOND, 0);
        pick.set(Calendar.MILLISECOND, 0);
        assertEquals(pick.getTime(), delivery.getPickTime());
        assertEquals("上海市浦东新区世纪大道1号", delivery.getShipperAddress());
        // The destination point is the position of the picked receive address.
        assertEquals(31.1942, delivery.getToLatitude(), 1e-9);
        assertEquals(121.3203, delivery.getToLongitude(), 1e-9);
        assertEquals(17823.5, delivery.getDistance(), 1.0); // 东方明珠 to 虹桥站, great circle

        Forms.refusesWithoutAPrice(SendOrderConfirmActivity.class, sent);
        SendOrderConfirmActivity confirm = Robolectric.buildActivity(SendOrderConfirmActivity.class, sent).setup().get();
        // The confirm screen prints the DTO's distance in metres with two decimals.
        assertEquals("17823.52米", text(confirm, R.id.tv_distance_title));
        // 上海 15 + 2 per km over 3 km + 1 per kg over 5 kg
        TestBackend.waitFor(() -> "47.6元".equals(text(confirm, R.id.tv_real)));
        ((RangeBar) confirm.findViewById(R.id.fee_pay)).setThumbIndices(2, 2);
        // Moving both thumbs to index 2 adds 10元, so 47.6 becomes 57.6, the fee that is published.
        assertEquals("10元", text(confirm, R.id.tv_add_price));
        assertEquals("57.6元", text(confirm, R.id.tv_real));
        confirm.findViewById(R.id.btn_submit).performClick();
        TestBackend.waitFor(confirm::isFinishing);
        // The first order the backend lists for this account is the one just published; its nested
        // order map carries fee, markUp and payment.
        Map<String, Object> published = publishedOrders(form).get(0);
        tracesTheOrder(confirm, published);
        Map<String, Object> order = order(published);
        assertEquals(57.6, ((Number) order.get("fee")).doubleValue(), 1e-9);
        assertEquals(10.0, ((Number) order.get("markUp")).doubleValue(), 1e-9);
        assertEquals("现金支付", order.get("payment"));
        // Publishing also closes the form that started the confirm screen.
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachCheckShowsItsToastInOrderThenTheProfileAddressIsUsed() throws Exception {
        SendOrderActivity form = form();
        // Emptying the sender fields first lets the sender checks in the table below be reached.
        type(form, R.id.et_sender, "");
        type(form, R.id.et_sender_contact, "");
        // Each row types one value, clicks calculate and expects that toast. Each row fixes the
        // field the previous toast named, so the toasts come out in the form's check order. A
        // weight of 0 is refused with the negative message. Both contacts are checked for presence
        // before either format, and the sender's format is checked first.
        Object[][] steps = {
            {R.id.et_goods_weight, "", "物品重量不能为空哦。"},
            {R.id.et_goods_weight, ".", "物品重量格式不对。"},
            {R.id.et_goods_weight, "0", "物品重量不能是负数哦。"},
            {R.id.et_goods_weight, "2", "发件人不能为空哦。"},
            {R.id.et_sender, "张3", "请输入发件人的正确名称。"},
            {R.id.et_sender, "张三", "发件人联系方式不能为空哦。"},
            {R.id.et_sender_contact, "1380013800", "收件人不能为空哦。"},
            {R.id.et_receiver, "Li 4", "请输入收件人的正确名称。"},
            {R.id.et_receiver, "LiSi", "收件人联系方式不能为空哦。"},
            {R.id.et_receiver_contact, "12900139000", "发件人联系方式格式不对。"},
            {R.id.et_sender_contact, "13800138000", "收件人联系方式格式不对。"},
        };
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            form.findViewById(R.id.btn_calculate_fee).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            // No failed check may start the confirm screen.
            assertNull(shadowOf(form).getNextStartedActivity());
        }

        // With a valid receiver contact every check passes. Neither address was picked, so both
        // fall back to the same profile address, the start point is the saved latitude and the
        // distance is 0.
        type(form, R.id.et_receiver_contact, "13900139000");
        form.findViewById(R.id.btn_calculate_fee).performClick();
        DeliveryDTO delivery = (DeliveryDTO) shadowOf(form).getNextStartedActivity().getSerializableExtra("deliveryDTO");
        assertEquals("上海市黄浦区人民大道120号", delivery.getShipperAddress());
        assertEquals("上海市黄浦区人民大道120号", delivery.getReceiverAddress());
        assertEquals(PreferencesUtil.getLatitude(form), delivery.getFromLatitude(), 1e-9);
        assertEquals(0.0, delivery.getDistance(), 1e-9);
        // Calculating alone never closes the form.
        assertFalse(form.isFinishing());
    }
}
