/*
 * Drives OrderTraceActivity from its intent extras orderId and count. Helper counting is driven by
 * posting messages to a CountHandler built on the main looper. The notice is timed by advancing
 * the main looper's clock after the window is made visible. Cancelling goes through a confirmation
 * dialog whose positive button calls the backend. A CountThread snapshot taken before the screen
 * exists shows whether the screen's own thread stops on destroy.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.publishedOrders;
import static com.mirafen.activity.Forms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.mirafen.TestBackend;
import com.mirafen.dto.MsgDTO;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screen a published order lands on: helpers counted, the one-minute notice, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OrderTraceTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private static ActivityController<OrderTraceActivity> trace(long orderId, long count) {
        // Both extras are put as long, so the screen reads longs for orderId and count.
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("count", count);
        return Robolectric.buildActivity(OrderTraceActivity.class, intent).setup();
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper after the click runs work the button posted; the dialog is
        // returned so its message can still be read after it closes.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void countRisesToTheReturnedCountAndAfterOneMinuteTheOrdersAreShown() {
        // Snapshots the count threads already alive, so the last check can tell whether the thread
        // this screen starts has ended.
        Set<Thread> counters = TestBackend.threads(t -> t instanceof OrderTraceActivity.CountThread);
        ActivityController<OrderTraceActivity> screen = trace(7, 3);
        OrderTraceActivity trace = screen.get();
        // With a count of 3 the screen starts at 1.
        assertEquals("1位", text(trace, R.id.order_count));
        OrderTraceActivity.CountHandler helperFound = trace.new CountHandler(Looper.getMainLooper());
        // Six messages are sent, yet the text stops at 3, so counting never passes the count
        // extra.
        for (int i = 0; i < 6; i++) {
            helperFound.sendMessage(new Message());
        }
        ShadowLooper.idleMainLooper();
        assertEquals("3位", text(trace, R.id.order_count));

        // Robolectric's window never reports itself shown; the device's window manager would.
        trace.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // 59 seconds show no dialog and two more do, placing the notice at one minute after the
        // window became visible.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog notice = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("系统将在后台持续帮您呼叫附近帮友，您可以在“我的订单”中查看订单状态",
                shadowOf(notice).getMessage().toString());
        assertTrue(trace.isFinishing());
        assertEquals(MyOrdersActivity.class.getName(), shadowOf(trace).getNextStartedActivity().getComponent().getClassName());
        // the counting thread ends with the screen
        screen.pause().stop().destroy();
        // Passes once every live count thread was already in the snapshot, meaning the one started
        // by this screen has finished.
        TestBackend.waitFor(() -> counters.containsAll(TestBackend.threads(t -> t instanceof OrderTraceActivity.CountThread)));
    }

    @Test
    public void cancellingAsksFirstThenCancelsTheOrderOnce() throws Exception {
        // A bare activity only provides a context for logging in and for publishedOrders.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        String uid = backend.login(context, "13800138000");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("pubDate", "20240101120000");
        // The token is the MD5 of uid, a fixed string and pubDate, so it must use the same pubDate
        // as the parameter above.
        params.put("token", MD5.md5(uid + "YOUR_TOKEN_SALT20240101120000"));
        // An empty delivery map is enough for publish to return an orderId.
        params.put("delivery", new HashMap<String, Object>());
        MsgDTO published = HttpUtil.request("http://www.service.example/service/service/delivery/publish", params);
        long orderId = ((Number) ((Map<?, ?>) published.getData()).get("orderId")).longValue();

        OrderTraceActivity trace = trace(orderId, 0).get();
        trace.findViewById(R.id.btn_cancel).performClick();
        assertEquals("确认取消该订单？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Confirming while the backend is unreachable must leave the screen open, as the next
        // assertion checks.
        TestBackend.offline(() -> {
            trace.findViewById(R.id.btn_cancel).performClick();
            return answer(DialogInterface.BUTTON_POSITIVE);
        });
        assertFalse(trace.isFinishing());
        trace.findViewById(R.id.btn_cancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The cancel request is asynchronous, so finishing is awaited before reading the toast.
        TestBackend.waitFor(trace::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCEL", ((Map<?, ?>) publishedOrders(context).get(0).get("order")).get("orderStatus"));

        // A second screen for the already cancelled order gets the backend's refusal toast and
        // stays open.
        OrderTraceActivity again = trace(orderId, 0).get();
        again.findViewById(R.id.btn_cancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> "订单已完成或已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
