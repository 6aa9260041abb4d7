/*
 * Plays the backend's other parties for courier tests: it signs and sends service calls, makes a
 * user an approved courier, and publishes delivery, shopping and agency orders. It also drives
 * MainActivity's order tab to grab an order. Every signed request carries a uid, a pubDate and a
 * token built as MD5 of the uid, a fixed string and the pubDate. Every reply must have code 1.
 * next and nextScreen build the screen a given activity last started, and the flow tests chain
 * them from one screen to the next.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirafen.TestBackend;
import com.mirafen.dto.MsgDTO;
import com.mirafen.util.BitmapUtil;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.PreferencesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the other side of a courier test does against the backend: couriers apply and stand somewhere, customers publish. */
final class Errands {
    static final String URL = "http://www.service.example/service/service/";
    /**
     * The courier stands at this point, and orders are placed 0.001 degrees away in both axes.
     */
    static final double LNG = 121.4737, LAT = 31.2304;

    /** A call with uid, pubDate and token as the app's services send them; it must succeed. */
    static MsgDTO call(String path, String uid, Map<String, Object> params) throws Exception {
        // The same pubDate string goes into the token, so both are built from one timestamp.
        String pubDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        params.put("uid", uid);
        params.put("pubDate", pubDate);
        params.put("token", MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
        MsgDTO msg = HttpUtil.request(URL + path, params);
        // Any code other than 1 fails the test, with the server's message as the reason.
        assertEquals(msg.getMsg(), 1, msg.getCode());
        return msg;
    }

    /**
     * Takes alternating keys and values; keys must be Strings, a later duplicate key overwrites an
     * earlier one, and an odd count throws on the missing value. For example, params("a", 1, "b",
     * 2) gives {a=1, b=2}.
     */
    static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Makes the user an approved courier through courier/apply (three photos) standing at lng/lat; returns its courier id. */
    static long applyAt(Context context, String uid, String phone, String skill, double lng, double lat) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String[] f : new String[][]{{"uid", uid}, {"username", "王五"}, {"idcard", "310101199001011234"},
                {"phone", phone}, {"address", "上海市黄浦区"}, {"emergency", "赵六"}, {"emergencyContact", "13900000000"},
                {"skill", skill}}) {
            fields.put(f[0], f[1]);
        }
        Map<String, File> files = new HashMap<String, File>();
        // The photos are copied from the app's resources to files, and the ID card image is sent
        // twice, as the card and as the hand-held shot.
        files.put("photoImg", BitmapUtil.copyFileFromRes(context, "avatar.png"));
        files.put("idcardImg", BitmapUtil.copyFileFromRes(context, "bg_idcard.png"));
        files.put("holdIdImg", BitmapUtil.copyFileFromRes(context, "bg_idcard.png"));
        MsgDTO msg = HttpUtil.requestWithFile(URL + "courier/apply", fields, files);
        assertEquals(msg.getMsg(), 1, msg.getCode());
        // After applying, courier/enable places the courier at lng/lat, which is where the order
        // tab looks for nearby orders.
        call("courier/enable", uid, params("longitude", lng, "latitude", lat));
        // The courier id is read from the apply reply's data map.
        return ((Number) ((Map<?, ?>) msg.getData()).get("id")).longValue();
    }

    /** Logs the app in as an approved courier, stored as MainActivity stores it. */
    static String courierLogin(TestBackend backend, Context context, String phone) throws Exception {
        String uid = backend.login(context, phone);
        // Status "1" marks the courier as approved; the id and position are stored beside it.
        PreferencesUtil.setCourierStatus(context, "1");
        PreferencesUtil.setCourierId(context, applyAt(context, uid, phone, "跑腿", LNG, LAT));
        PreferencesUtil.setLongitude(context, LNG);
        PreferencesUtil.setLatitude(context, LAT);
        return uid;
    }

    static Map<String, Object> order(String description) {
        // A fee of 12.0 gives the 12.0 income and the 12 points the flow tests expect.
        return params("description", description, "fee", 12.0, "payment", "现金", "longitude", LNG + 0.001,
                "latitude", LAT + 0.001);
    }

    /** delivery/publish by that customer: the shipper and receiver phones get the codes. */
    static long publishDelivery(String uid, String description, String shipper, String receiver) throws Exception {
        // The shipper and receiver names, 张三 and 李四, are what the GetSend and Sending screens
        // show.
        Map<String, Object> dto = params("order", order(description), "itemType", "文件", "itemWeight", 2.0,
                "pickTime", System.currentTimeMillis(), "shipperName", "张三", "shipperContact", shipper,
                "shipperAddress", "黄浦区人民广场", "fromLongitude", LNG + 0.001, "fromLatitude", LAT + 0.001,
                "receiverName", "李四", "receiverContact", receiver, "receiverAddress", "徐汇区徐家汇", "distance", 800.0);
        return orderId(call("delivery/publish", uid, params("delivery", dto)));
    }

    static long publishShopping(String uid, String description, String receiver) throws Exception {
        Map<String, Object> dto = params("order", order(description), "itemType", "食品", "itemWeight", 1.0,
                "bookTime", System.currentTimeMillis(), "sepcifiedShopAddress", "南京东路超市",
                "receiverName", "李四", "receiverContact", receiver, "receiverAddress", "静安区南京西路", "distance", 600.0);
        return orderId(call("shopping/publish", uid, params("shopping", dto)));
    }

    /** agency/publishWithFile (multipart, no attachment) as OrderService.publishAgency sends it. */
    static long publishAgency(String uid, String description, String contact) throws Exception {
        return publishAgency(uid, order(description), contact);
    }

    /** The same with the order's own fields, such as its position. */
    static long publishAgency(String uid, Map<String, Object> order, String contact) throws Exception {
        long now = System.currentTimeMillis();
        // The agency window runs one hour, 3600000 ms, from now.
        Map<String, Object> dto = params("order", order, "agencyType", "居家 保洁",
                "agencyAddress", "长宁区中山公园", "startTime", now, "endTime", now + 3600000L,
                "receiverName", "李四", "receiverContact", contact, "requirement", "带工具");
        // The signing is the same as in call, but here the fields travel as multipart form data,
        // with the agency serialized to JSON and an empty file map.
        String pubDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("uid", uid);
        fields.put("pubDate", pubDate);
        fields.put("token", MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
        fields.put("agency", new ObjectMapper().writeValueAsString(dto));
        MsgDTO msg = HttpUtil.requestWithFile(URL + "agency/publishWithFile", fields, new HashMap<String, File>());
        assertEquals(msg.getMsg(), 1, msg.getCode());
        return orderId(msg);
    }

    /** The rows of a list, without PullToRefreshListView's loading rows. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // PullToRefreshListView wraps its adapter with loading rows, so the inner adapter is
        // returned to count only the orders.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** MainActivity on its order tab (page 1), once that lists n rows. */
    static ListView orderTab(MainActivity activity, final int n) {
        // The tab click shows page 1, and the wait holds until its list has an adapter listing
        // exactly n rows.
        activity.findViewById(R.id.main_tab_order).performClick();
        View page = Forms.page(activity, 1);
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        TestBackend.waitFor(() -> rows(list) != null && rows(list).getCount() == n);
        return list;
    }

    /** Clicks the 抢单 button of row i. */
    static void grab(ListView list, int i) {
        // The row is built through getView with no recycled view, and its own 抢单 button is
        // clicked.
        rows(list).getView(i, null, list).findViewById(R.id.btn_req_order).performClick();
    }

    /** The order tab's 抢单 on the row titled so (n rows shown), then 抢单 on RequestOrderActivity: the GainActivity that follows. */
    static GainActivity gain(int n, String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = orderTab(main, n);
        // Every row with a matching title is clicked, and next() then takes the first screen
        // started.
        for (int i = 0; i < n; i++) {
            if (title.equals(((Map<?, ?>) rows(list).getItem(i)).get("title"))) {
                grab(list, i);
            }
        }
        RequestOrderActivity request = next(main, RequestOrderActivity.class);
        request.findViewById(R.id.btn_req_order).performClick();
        // The grab request is asynchronous, and RequestOrderActivity starts GainActivity when it
        // finishes.
        TestBackend.waitFor(request::isFinishing);
        return next(request, GainActivity.class);
    }

    /** The activity the given one started last, built from that Intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextScreen(from, type).get();
    }

    /** The same, with its controller, to take it through to onDestroy. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        // Reading the next started Intent removes it from the shadow's list, so each call moves on
        // to the following screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from that exact Intent, so its extras, such as orderDetail, reach
        // it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static long orderId(MsgDTO msg) {
        // Publish replies carry the new order's id under orderId in their data map.
        return ((Number) ((Map<?, ?>) msg.getData()).get("orderId")).longValue();
    }
}
