/*
 * Robolectric tests that drive the 找帮忙 order form against the backend replacement. Forms helpers
 * open popups, type text, pick times and addresses, and read what the server received. Each order
 * goes from the form to a confirm screen built from the started intent, then to submit. The tests
 * check the price the confirm screen fetches, the published order and attachment, and that online
 * payment publishes only after PayTask reports success. The last test checks that each missing or
 * malformed field raises its own toast in a fixed order and opens nothing.
 */
package com.mirafen.activity;

import static com.mirafen.activity.Forms.open;
import static com.mirafen.activity.Forms.order;
import static com.mirafen.activity.Forms.pickAddress;
import static com.mirafen.activity.Forms.pickTime;
import static com.mirafen.activity.Forms.publishedOrders;
import static com.mirafen.activity.Forms.text;
import static com.mirafen.activity.Forms.tracesTheOrder;
import static com.mirafen.activity.Forms.type;
import static com.mirafen.activity.Forms.uploaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.mirafen.TestBackend;
import com.mirafen.ui.tree.Node;
import com.mirafen.util.BitmapUtil;
import com.mirafen.util.PreferencesUtil;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 找帮忙: form with its category tree, times, address and photo; confirm screen; cash or online payment. */
@RunWith(RobolectricTestRunner.class)
public class AgencyOrderTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @After
    public void unpaidAgain() {
        // Clears the payment test result so a later test starts unpaid.
        PayTask.setTestResult(null);
    }

    /** 首页 → 找帮忙 → the category at that row, started with a fix near 人民广场. */
    private AgencyOrderActivity form(int row) throws Exception {
        return Forms.pickType(Forms.fromHome(backend, R.id.ll_agency, AgencyTypeListActivity.class),
                row, AgencyOrderActivity.class);
    }

    /**
     * Clicks the row through performItemClick with a view from the adapter, so the adapter's own
     * click listener runs as it does for a tap. Only rows that are currently visible can be found.
     */
    private static void tapNode(PopupWindow tree, String name) {
        ListView list = (ListView) tree.getContentView().findViewById(R.id.id_tree);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Node) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int rows(PopupWindow tree) {
        // Counts visible rows only, so folding a branch lowers the count.
        return ((ListView) tree.getContentView().findViewById(R.id.id_tree)).getAdapter().getCount();
    }

    @Test
    public void cashOrderIsPublishedWithThePlaceholderPicture() throws Exception {
        AgencyOrderActivity form = form(0); // 医院排队
        PopupWindow tree = open(form, R.id.id_agency_tree);
        assertEquals(18, rows(tree));
        tapNode(tree, "家电清洗"); // a branch folds and unfolds, picks nothing
        // Folding 家电清洗 drops the count from 18 to 15 by hiding the three rows under it, and
        // unfolding brings back 18.
        assertEquals(15, rows(tree));
        tapNode(tree, "家电清洗");
        assertEquals(18, rows(tree));
        assertTrue(tree.isShowing());
        // Clicks on a branch leave the field empty and the popup open. Only a leaf fills the field
        // and closes the popup.
        assertEquals("", text(form, R.id.id_agency_tree));
        tapNode(tree, "立式空调");
        assertEquals("立式空调", text(form, R.id.id_agency_tree));
        assertFalse(tree.isShowing());
        pickTime(form, R.id.tv_start_time, 1, 9, 0);
        // A 9:00 start and an 11:30 end give the 150 minutes the confirm screen shows.
        pickTime(form, R.id.tv_end_time, 1, 11, 30);
        pickAddress(form, R.id.tv_sender_address, "火车站", "秣陵路");
        form.findViewById(R.id.btn_calculate_fee).performClick();

        Intent sent = shadowOf(form).getNextStartedActivity();
        Forms.refusesWithoutAPrice(AgencyOrderConfirmActivity.class, sent);
        AgencyOrderConfirmActivity confirm = Robolectric.buildActivity(AgencyOrderConfirmActivity.class, sent).setup().get();
        // 150 minutes hold two whole hours, so the price expected below is 15 + 2 x 10 = 35.
        assertEquals("150分钟", text(confirm, R.id.tv_time_title));
        // 上海 15 + 10 per whole hour
        TestBackend.waitFor(() -> "35.0元".equals(text(confirm, R.id.tv_real)));
        confirm.findViewById(R.id.btn_submit).performClick();
        // With cash payment the submit publishes at once, and the screen finishing shows that the
        // publish answer came back.
        TestBackend.waitFor(confirm::isFinishing);
        Map<String, Object> published = publishedOrders(form).get(0);
        tracesTheOrder(confirm, published);
        assertEquals("现金支付", order(published).get("payment"));
        assertEquals(31.2494, ((Number) order(published).get("latitude")).doubleValue(), 1e-9);
        assertEquals("上海市静安区秣陵路303号", published.get("agencyAddress"));
        assertEquals("立式空调 医院排队", published.get("agencyType"));
        // No photo was taken, so the attachment must equal the bytes of the bg_idcard drawable as
        // copied by BitmapUtil.
        byte[] placeholder = FileUtils.readFileToByteArray(BitmapUtil.copyFileFromRes(form, "bg_idcard"));
        assertArrayEquals(placeholder, uploaded((String) published.get("attachPath")));
        // The form also finishes once the order is published.
        assertTrue(form.isFinishing());
    }

    @Test
    public void onlinePaymentPublishesOnlyWhenPaidAndSendsThePhoto() throws Exception {
        AgencyOrderActivity form = form(3); // 搬家
        type(form, R.id.et_agency_type, "挂号");
        pickTime(form, R.id.tv_end_time, 1, 0, 0);
        MediaProvider.install();
        form.findViewById(R.id.iv_agency_pic).performClick();
        ShadowActivity shadow = shadowOf(form);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera must not lead to the crop step.
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult after = shadow.peekNextStartedActivityForResult();
        assertFalse(after != null && "com.android.camera.action.CROP".equals(after.intent.getAction())); // no crop
        form.findViewById(R.id.iv_agency_pic).performClick();
        camera = shadow.getNextStartedActivityForResult().intent;
        // After a successful shot, the next activity started for a result is the crop, and its
        // result carries the bitmap in the "data" extra.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // A solid colour gives the saved photo file non-empty content that can be compared.
        photo.eraseColor(0xff336699);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        form.findViewById(R.id.btn_calculate_fee).performClick();

        Intent sent = shadow.getNextStartedActivity();
        // The confirm intent carries the path of the file the cropped photo was saved to.
        File photoFile = new File(sent.getStringExtra("agencyImgPath"));
        assertTrue(photoFile.length() > 0);
        AgencyOrderConfirmActivity confirm = Robolectric.buildActivity(AgencyOrderConfirmActivity.class, sent).setup().get();
        assertEquals(" 挂号", text(confirm, R.id.tv_agency_type));
        TestBackend.waitFor(() -> text(confirm, R.id.tv_real).endsWith("元"));
        confirm.findViewById(R.id.rb_pay_online).performClick();
        confirm.findViewById(R.id.btn_submit).performClick();
        // With no test result set, payment fails, the submit button stays clickable and nothing is
        // published.
        TestBackend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.findViewById(R.id.btn_submit).isClickable());
        assertTrue(publishedOrders(form).isEmpty());

        // 9000 is the success status, so the same submit now publishes the order with online
        // payment.
        PayTask.setTestResult("9000");
        confirm.findViewById(R.id.btn_submit).performClick();
        TestBackend.waitFor(confirm::isFinishing);
        Map<String, Object> published = publishedOrders(form).get(0);
        tracesTheOrder(confirm, published);
        assertEquals("在线支付", order(published).get("payment"));
        // The uploaded attachment must be the photo file, byte for byte.
        assertArrayEquals(FileUtils.readFileToByteArray(photoFile), uploaded((String) published.get("attachPath")));
    }

    @Test
    public void eachCheckShowsItsToastInOrder() throws Exception {
        // no address stored, only the city
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // The login goes through the backend. With no address picked yet, the first check to fail
        // is the address.
        backend.login(context, "13800138000");
        PreferencesUtil.setUsername(context, "张三");
        PreferencesUtil.setCity(context, "上海市");
        AgencyOrderActivity form = Robolectric.buildActivity(AgencyOrderActivity.class,
                new Intent().putExtra("agencyTypeId", 0)).setup().get();
        // Both fields are cleared so the checks after the address fail on empty input.
        type(form, R.id.et_receiver, "");
        type(form, R.id.et_receiver_contact, "");
        form.findViewById(R.id.btn_calculate_fee).performClick();
        assertEquals("代劳地址不能为空哦。", ShadowToast.getTextOfLatestToast());
        pickAddress(form, R.id.tv_sender_address, "人民广场", "人民大道");
        // Each row types a value into a field and names the toast of the next check that still
        // fails, so the rows must stay in this order. The last row fails only on the times.
        Object[][] steps = {
            {R.id.et_receiver, "", "代劳类型不能为空哦。"},
            {R.id.et_agency_type, "搬家", "下单人不能为空哦。"},
            {R.id.et_receiver, "张 三", "请输入下单人的正确名称。"},
            {R.id.et_receiver, "张三", "下单人联系方式不能为空哦。"},
            {R.id.et_receiver_contact, "23800138000", "下单人联系方式格式不对。"},
            {R.id.et_receiver_contact, "13800138000", "开始时间不能大于结束时间"},
        };
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            form.findViewById(R.id.btn_calculate_fee).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            // A refused form starts no activity.
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }
}
