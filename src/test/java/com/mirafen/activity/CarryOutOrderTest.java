/*
 * Walks a courier through carrying out grabbed orders screen by screen, against the test backend.
 * Errands publishes the orders and logs the courier in, and Errands.gain grabs the order. Each
 * later screen is built from the Intent the one before it started. callCustomer covers the phone
 * call that leads to choosing a vehicle. verify waits for the backend's SMS code, shows that a
 * wrong code is refused, then submits the real one. The delivery test goes through every step,
 * then checks that the last button finishes all nine screens and that the minute timers stop on
 * destroy. The second test covers the shorter shopping and agency branches.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mirafen.TestBackend;
import com.mirafen.dto.DeliveryDTO;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The courier carries a grabbed order out, from GainActivity to ArrivedActivity. */
@RunWith(RobolectricTestRunner.class)
public class CarryOutOrderTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Gain's 致电下单方, then TelSender's call to that number, whose result opens ChoiseVehicleActivity. */
    private static TelSenderActivity callCustomer(GainActivity gain, String number) {
        // Gain's button opens TelSenderActivity; there the call is started once for result, and
        // its answer makes TelSender go on.
        gain.findViewById(R.id.btn_tel_sender).performClick();
        TelSenderActivity tel = Errands.next(gain, TelSenderActivity.class);
        tel.findViewById(R.id.btn_tel_sender).performClick();
        Intent call = shadowOf(tel).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        // The call is recorded both as started for result and as started, and reading it from one
        // list does not empty the other.
        assertEquals(call, shadowOf(tel).getNextStartedActivity());
        assertNull(shadowOf(tel).getNextStartedActivity()); // the call starts once
        // Answering the call is what makes TelSenderActivity start ChoiseVehicleActivity.
        shadowOf(tel).receiveResult(call, Activity.RESULT_OK, null);
        return tel;
    }

    /** Types the code the backend sent to that phone into the screen and submits it, after a wrong one is refused. */
    private void verify(Activity screen, String phone, int submit, String refusal) {
        // The code is sent when the screen opens and arrives in the backend asynchronously, so the
        // test waits until one is recorded for that phone.
        TestBackend.waitFor(() -> backend.server.lastCode(phone) != null);
        ((EditText) screen.findViewById(R.id.verify_code)).setText("000000");
        // A wrong code must raise the refusal toast and start no further screen.
        screen.findViewById(submit).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.verify_code)).setText(backend.server.lastCode(phone));
        screen.findViewById(submit).performClick();
    }

    @Test
    public void deliveryGoesThroughEveryStepAndTheLastClosesThemAll() throws Exception {
        // The customer publishes with shipper 13700000002 and receiver 13700000003, and the pickup
        // and delivery codes go to those two numbers.
        String customer = backend.register("13700000001", "secret1");
        Errands.publishDelivery(customer, "送文件", "13700000002", "13700000003");
        Errands.courierLogin(backend, context, "13800138000");
        // The Timer- threads alive before any screen opens are recorded, so that the final wait
        // can show that every timer the screens started has ended.
        Set<Thread> timers = TestBackend.threads(t -> t.getName().startsWith("Timer-"));

        // The order tab lists exactly one row here, the delivery just published.
        GainActivity gain = Errands.gain(1, "送文件");
        // The order number loads asynchronously, and calling before it arrives would act on an
        // empty order.
        TestBackend.waitFor(() -> text(gain, R.id.order_no).length() > 0);
        TelSenderActivity tel = callCustomer(gain, "13700000002");
        ChoiseVehicleActivity vehicle = Errands.next(tel, ChoiseVehicleActivity.class);
        vehicle.findViewById(R.id.item_bicycle).performClick();
        vehicle.findViewById(R.id.btn_next_step).performClick();
        GetSendActivity getSend = Errands.next(vehicle, GetSendActivity.class);
        // Picking the bicycle travels on to GetSendActivity as the vehicle type inside the
        // orderDetail extra.
        assertEquals("bicycle", ((DeliveryDTO) getSend.getIntent().getSerializableExtra("orderDetail")).getVehicleType());
        assertEquals("寄件人： 张三", text(getSend, R.id.tv_sender_title));
        getSend.findViewById(R.id.btn_ready_send).performClick();
        // The controller is kept so that the screen can later be driven through onDestroy.
        ActivityController<SendVerifyActivity> sendVerifyScreen = Errands.nextScreen(getSend, SendVerifyActivity.class);
        SendVerifyActivity sendVerify = sendVerifyScreen.get();
        verify(sendVerify, "13700000002", R.id.btn_send_submit, "取件验证码不正确");
        assertTrue(backend.server.lastMessage("13700000002").startsWith("您的取件验证码是"));
        GoodsConfirmedActivity goods = Errands.next(sendVerify, GoodsConfirmedActivity.class);
        goods.findViewById(R.id.btn_confirmed_submit).performClick();
        ActivityController<SendingActivity> sendingScreen = Errands.nextScreen(goods, SendingActivity.class);
        SendingActivity sending = sendingScreen.get();
        assertEquals("收件人： 李四", text(sending, R.id.tv_receive_title));
        sending.findViewById(R.id.btn_arrived).performClick();
        ActivityController<ArrivedVerifyActivity> arrivedVerifyScreen = Errands.nextScreen(sending, ArrivedVerifyActivity.class);
        ArrivedVerifyActivity arrivedVerify = arrivedVerifyScreen.get();
        verify(arrivedVerify, "13700000003", R.id.btn_received_submit, "收货验证码不正确");
        assertTrue(backend.server.lastMessage("13700000003").startsWith("您的收件验证码是"));
        ArrivedActivity arrived = Errands.next(arrivedVerify, ArrivedActivity.class);
        // The income shown is the fee of 12.0 set by Errands.order, and the points of 12 are
        // loaded separately afterwards.
        assertEquals("帮送成功，收入：￥12.0元", text(arrived, R.id.order_info));
        TestBackend.waitFor(() -> "获得积分： 12".equals(text(arrived, R.id.points)));

        // One tap on the last screen must finish the whole chain from GainActivity on.
        arrived.findViewById(R.id.btn_received).performClick();
        ShadowLooper.idleMainLooper();
        for (Activity screen : Arrays.asList(gain, tel, vehicle, getSend, sendVerify, goods, sending, arrivedVerify, arrived)) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        // the three screens with a minute timer stop it when they are destroyed
        for (ActivityController<?> screen : Arrays.asList(sendVerifyScreen, sendingScreen, arrivedVerifyScreen)) {
            // Only destroying these screens makes them cancel their timers; finishing alone does
            // not run onDestroy.
            screen.pause().stop().destroy();
        }
        // The wait ends only once no Timer- thread remains that was not there at the start.
        TestBackend.waitFor(() -> timers.containsAll(TestBackend.threads(t -> t.getName().startsWith("Timer-"))));
    }

    @Test
    public void shoppingAndAgencyTakeTheirOwnBranches() throws Exception {
        String customer = backend.register("13700000001", "secret1");
        // Shopping is published before agency.
        Errands.publishShopping(customer, "买菜", "13700000003");
        Errands.publishAgency(customer, "打扫", "13700000004");
        Errands.courierLogin(backend, context, "13800138000");

        List<String[]> cases = Arrays.asList(
                // title, Gain's sender row title, number called, receiver, ready button, Arrived's text
                new String[]{"买菜", "物品类型：", "13700000003", "13700000003", "我已购买", "帮购成功，收入：￥12.0元"},
                new String[]{"打扫", "订单类型：", "13700000004", "13700000004", null, "帮忙成功，收入：￥12.0元"});
        for (int i = 0; i < cases.size(); i++) {
            String[] c = cases.get(i);
            // Two rows are listed on the first pass, and after the shopping order is grabbed only
            // one remains, so n goes 2 then 1.
            GainActivity gain = Errands.gain(2 - i, c[0]);
            TestBackend.waitFor(() -> text(gain, R.id.order_no).length() > 0);
            assertEquals(c[1], text(gain, R.id.tv_sender_title));
            // For these order types the sender's number is hidden on GainActivity.
            assertEquals(View.INVISIBLE, gain.findViewById(R.id.tv_sender_telnum).getVisibility());
            ChoiseVehicleActivity vehicle = Errands.next(callCustomer(gain, c[2]), ChoiseVehicleActivity.class);
            vehicle.findViewById(R.id.btn_next_step).performClick();
            GetSendActivity getSend = Errands.next(vehicle, GetSendActivity.class);
            // Only shopping names a ready button (我已购买). Agency has none and takes the else
            // branch.
            if (c[4] != null) {
                assertEquals(c[4], text(getSend, R.id.btn_ready_send));
                // the order's receiver, not the courier, is shown and called
                assertEquals("下单人： 李四", text(getSend, R.id.tv_sender_title));
                getSend.findViewById(R.id.btn_tel_sender).performClick();
                // GetSend starts the call to the receiver's number directly, without waiting for a
                // result.
                assertEquals("tel:" + c[2], shadowOf(getSend).getNextStartedActivity().getDataString());
            } else {
                assertEquals("去帮忙", text(getSend, R.id.center_title));
                assertEquals("下单人：", text(gain, R.id.tv_receiver_title));
            }
            getSend.findViewById(R.id.btn_ready_send).performClick();
            // Unlike a delivery, these orders skip the pickup code and goods confirmation, so
            // GetSend's button leads straight to SendingActivity.
            SendingActivity sending = Errands.next(getSend, SendingActivity.class);
            sending.findViewById(R.id.btn_arrived).performClick();
            ArrivedVerifyActivity arrivedVerify = Errands.next(sending, ArrivedVerifyActivity.class);
            // The receiving code goes to the order's receiver contact, c[3].
            verify(arrivedVerify, c[3], R.id.btn_received_submit, "收货验证码不正确");
            ArrivedActivity arrived = Errands.next(arrivedVerify, ArrivedActivity.class);
            assertEquals(c[5], text(arrived, R.id.order_info));
            TestBackend.waitFor(() -> "获得积分： 12".equals(text(arrived, R.id.points)));
        }
    }
}
