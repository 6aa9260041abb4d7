/*
 * Checks the buy-for-me flow with Robolectric. The row picked in the type list decides the DTO's
 * shopping type: row 1 gives 买水果 and row 0 gives 我饿了. The form starts the confirm screen with a
 * ShoppingDTO extra, and the confirm screen adds the goods cost to the service fee and publishes
 * an order of type 2. The second test walks every form check in order, then shows that a future
 * time passes and that an unpicked receive address falls back to the profile address.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.edmodo.rangebar.RangeBar;
import com.mirafen.TestBackend;
import com.mirafen.dto.ShoppingDTO;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 找帮购: type list, form, confirm screen and publish. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingOrderTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** 首页 → 找帮购 → the type at that row, started with a fix near 人民广场. */
    private ShoppingOrderActivity form(int row) throws Exception {
        return Forms.pickType(Forms.fromHome(backend, R.id.ll_shopping, ShoppingTypeListActivity.class),
                row, ShoppingOrderActivity.class);
    }

    @Test
    public void shoppingIsPricedWithTheGoodsPublishedAndTraced() throws Exception {
        ShoppingOrderActivity form = form(1);
        type(form, R.id.et_goods_name, "苹果");
        type(form, R.id.et_goods_weight, "6");
        // A price of 12.5 and a quantity of 2 make 25 of goods, which the confirm screen adds to
        // the service fee.
        type(form, R.id.et_unit_price, "12.5");
        type(form, R.id.et_quantity, "2");
        pickTime(form, R.id.tv_delivery_time, 1, 10, 15);
        pickAddress(form, R.id.sender_address, "人民广场", "人民大道");
        pickAddress(form, R.id.tv_receive_address, "东方明珠", "世纪大道");
        form.findViewById(R.id.btn_calculate_fee).performClick();
        Intent sent = shadowOf(form).getNextStartedActivity();
        ShoppingDTO shopping = (ShoppingDTO) sent.getSerializableExtra("shoppingDTO");
        assertEquals("买水果", shopping.getShoppingType());
        assertEquals("上海市浦东新区世纪大道1号", shopping.getReceiverAddress());

        Forms.refusesWithoutAPrice(ShoppingOrderConfirmActivity.class, sent);
        ShoppingOrderConfirmActivity confirm = Robolectric.buildActivity(ShoppingOrderConfirmActivity.class, sent).setup().get();
        // The confirm screen shows the shop address that was picked in the sender field.
        assertEquals("上海市黄浦区人民大道120号", text(confirm, R.id.tv_sender_address));
        // Only the clock part of the order time is checked, since the date depends on today.
        assertTrue(text(confirm, R.id.tv_order_time).endsWith(" 10:15"));
        // service fee: 上海 15 (under 3 km) + 1 for the kg over 5; goods 12.5 × 2
        TestBackend.waitFor(() -> "41.0元".equals(text(confirm, R.id.tv_real)));
        ((RangeBar) confirm.findViewById(R.id.fee_pay)).setThumbIndices(1, 2);
        // Thumbs at 1 and 2 add 5元, so 41.0 becomes 46.0, the fee that is published.
        assertEquals("46.0元", text(confirm, R.id.tv_real));
        confirm.findViewById(R.id.btn_submit).performClick();
        TestBackend.waitFor(confirm::isFinishing);
        Map<String, Object> published = publishedOrders(form).get(0);
        tracesTheOrder(confirm, published);
        Map<String, Object> order = order(published);
        // Shopping orders are published with type 2.
        assertEquals("2", order.get("orderType"));
        assertEquals(46.0, ((Number) order.get("fee")).doubleValue(), 1e-9);
        // The shopping type and item name sit on the published entry itself, outside its nested
        // order map.
        assertEquals("买水果", published.get("shoppingType"));
        assertEquals("苹果", published.get("itemName"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachCheckShowsItsToastInOrder() throws Exception {
        ShoppingOrderActivity form = form(0);
        // Zero is refused for unit price and quantity with the negative message, and the weight
        // check is shown with -1. The row with a null value is the shop-address step: it picks a
        // shop and empties both receiver fields, so the next toast is the empty-receiver one.
        Object[][] steps = {
            {R.id.et_goods_name, "", "物品名称不能为空哦。"},
            {R.id.et_goods_name, "苹果", "物品重量不能为空哦。"},
            {R.id.et_goods_weight, ".", "物品重量格式不对。"},
            {R.id.et_goods_weight, "-1", "物品重量不能是负数哦。"},
            {R.id.et_goods_weight, "1", "物品单价不能为空哦。"},
            {R.id.et_unit_price, ".", "物品单价格式不对。"},
            {R.id.et_unit_price, "0", "物品单价不能是负数哦。"},
            {R.id.et_unit_price, "3", "物品数量不能为空哦。"},
            {R.id.et_quantity, "0", "物品数量不能是负数哦。"},
            {R.id.et_quantity, "1", "商店地址不能为空哦。"},
            {0, null, "收件人不能为空哦。"},
            {R.id.et_receiver, "李4", "请输入收件人的正确名称。"},
            {R.id.et_receiver, "李四", "收件人联系方式不能为空哦。"},
            {R.id.et_receiver_contact, "139001390", "收件人联系方式格式不对。"},
            {R.id.et_receiver_contact, "13900139000", "送达时间应该晚于当前时间。"},
        };
        for (Object[] step : steps) {
            if (step[1] == null) {
                pickAddress(form, R.id.sender_address, "火车站", "秣陵路");
                type(form, R.id.et_receiver, "");
                type(form, R.id.et_receiver_contact, "");
            } else {
                type(form, (Integer) step[0], (String) step[1]);
            }
            form.findViewById(R.id.btn_calculate_fee).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(form).getNextStartedActivity());
        }
        // Two days ahead at midnight is later than now, so the time check passes and the confirm
        // screen starts.
        pickTime(form, R.id.tv_delivery_time, 2, 0, 0);
        form.findViewById(R.id.btn_calculate_fee).performClick();
        ShoppingDTO shopping = (ShoppingDTO) shadowOf(form).getNextStartedActivity().getSerializableExtra("shoppingDTO");
        assertEquals("我饿了", shopping.getShoppingType());
        // The receive address was never picked, so the profile address is used.
        assertEquals("上海市黄浦区人民大道120号", shopping.getReceiverAddress());
    }
}
