/*
 * Shows two swipeable lists of orders: page 0 holds orders queried by user id, and page 1 holds
 * orders queried by courier id. initView inflates both pages and starts both queries through
 * OrderService. When a reply arrives, MyOrderHandler or RequestOrderHandler passes the decoded
 * list to initListView. That method turns each entry into a typed DTO, builds a display row for
 * it, and appends the DTO to orderList or requestOrderList, so a tapped row's position indexes
 * straight into that list. The radio buttons and the ViewPager are kept in step both ways.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.service.OrderService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class MyOrdersActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Holds the pages in listViews order, so index 0 is the order list and index 1 is the request
     * list; onClick and onPageSelected both rely on these indexes.
     */
    public ViewPager viewPager;
    public RadioButton orders;
    private RadioButton requestOrders;

    /**
     * The order of the add calls in initView fixes each page's index, and ViewPagerAdapter serves
     * pages straight from this list.
     */
    private List<View> listViews;

    private ListView orderListView;
    private ListView requestOrderListView;

    private OrderService orderService = new OrderService();

    /**
     * Formats the pick, book, start and end times shown in the rows.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Filled by initListView when flag is false, holding one DTO per row of orderListView and in
     * the same order; stays empty until the query reply arrives.
     */
    private List<Object> orderList = new ArrayList<Object>();
    /**
     * Filled by initListView when flag is true, and kept row-aligned with requestOrderListView in
     * the same way.
     */
    private List<Object> requestOrderList = new ArrayList<Object>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_orders);

        TextView mTitle = (TextView) findViewById(R.id.center_title);
        mTitle.setText("我的订单");

        ImageView back = (ImageView) findViewById(R.id.left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        initEvent();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        orders = (RadioButton) findViewById(R.id.orders);
        requestOrders = (RadioButton) findViewById(R.id.request_orders);

        listViews = new ArrayList<View>();

        View view1 = getLayoutInflater().inflate(R.layout.layout_order_list_my,
                null);
        orderListView = (ListView) view1.findViewById(R.id.orders);
        // The query replies later through MyOrderHandler; until then the list has no adapter and
        // no rows to tap.
        orderService.queryOrderByUid(this, new MyOrderHandler());
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on initListView adding exactly one DTO for each row it builds, so the row
                // position is also the list index.
                Object order = orderList.get(position);
                // Only agency orders open OrderDetailActivity; tapping a delivery or shopping row
                // on this page does nothing.
                if(order instanceof AgencyDTO) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderDetail", (Serializable)order);

                    Intent intent = new Intent();
                    intent.setClass(MyOrdersActivity.this, OrderDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        listViews.add(view1);

        View view2 = getLayoutInflater().inflate(R.layout.layout_order_list_my,
                null);
        requestOrderListView = (ListView) view2.findViewById(R.id.orders);
        // The reply arrives through RequestOrderHandler, which fills requestOrderList with flag
        // set to true.
        orderService.queryOrderByCourierId(this, new RequestOrderHandler());
        requestOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object request = requestOrderList.get(position);
                // For each of the three DTO types, a COMPLETE or CANCEL status shows a toast
                // ("order completed" or "order cancelled") and stops; any other status falls
                // through to open TelSenderActivity.
                if(request instanceof DeliveryDTO) {
                    DeliveryDTO deliveryDTO = (DeliveryDTO)request;
                    if("COMPLETE".equals(deliveryDTO.getOrder().getOrderStatus())) {
                        Toast.makeText(MyOrdersActivity.this, "订单已完成", Toast.LENGTH_LONG).show();
                        return;
                    }else if("CANCEL".equals(deliveryDTO.getOrder().getOrderStatus())) {
                        Toast.makeText(MyOrdersActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else if(request instanceof ShoppingDTO) {
                    ShoppingDTO shoppingDTO = (ShoppingDTO)request;
                    if("COMPLETE".equals(shoppingDTO.getOrder().getOrderStatus())) {
                        Toast.makeText(MyOrdersActivity.this, "订单已完成", Toast.LENGTH_LONG).show();
                        return;
                    }else if("CANCEL".equals(shoppingDTO.getOrder().getOrderStatus())) {
                        Toast.makeText(MyOrdersActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else if(request instanceof AgencyDTO) {
                    AgencyDTO agencyDTO = (AgencyDTO)request;
                    if("COMPLETE".equals(agencyDTO.getOrder().getOrderStatus())) {
                        Toast.makeText(MyOrdersActivity.this, "订单已完成", Toast.LENGTH_LONG).show();
                        return;
                    }else if("CANCEL".equals(agencyDTO.getOrder().getOrderStatus())) {
                        Toast.makeText(MyOrdersActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The DTO goes to TelSenderActivity as a Serializable under the same "orderDetail"
                // key that the own-orders page uses.
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderDetail", (Serializable)request);

                Intent intent = new Intent();
                intent.setClass(MyOrdersActivity.this, TelSenderActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        listViews.add(view2);

        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pageIndex) {
                // Keeps the radio selection matching the page after a swipe; page indexes other
                // than 0 and 1 are ignored.
                switch (pageIndex) {
                    case 0:
                        orders.setChecked(true);
                        break;
                    case 1:
                        requestOrders.setChecked(true);
                        break;
                }
            }

        });
        // Opens on the own-orders page, with index 0 matching the orders button.
        viewPager.setCurrentItem(0);
    }

    private void initEvent() {
        orders.setOnClickListener(this);
        requestOrders.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps each radio button to its page index; changing the page also fires onPageSelected,
        // which checks the same button again.
        switch (view.getId()) {
            case R.id.orders:
                viewPager.setCurrentItem(0);
                break;
            case R.id.request_orders:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Uses each page view as its own key: instantiateItem returns the view it adds, so
     * isViewFromObject only needs an identity check.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(listViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(listViews.get(arg1), 0);
            return listViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Receives the server list as maps, reads each map's "order" entry as an OrderDTO, and picks a
     * type by orderType: "1" is delivery, "2" is shopping, and any other value, null included, is
     * agency. The whole entry is then converted to that DTO. flag chooses which list receives the
     * DTOs: true for requestOrderList, false for orderList. The method ends by replacing the
     * list's adapter.
     */
    private void initListView(ListView list, List<Object> orders_, boolean flag) {
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

        String piktime = "取件时间： ";
        String sendAdd = "起： ";
        String receiveAdd = "到： ";
        String distance = "距离： ";
        String special = "特殊要求： ";

        for (Object obj : orders_) {
            // An entry with no usable order is skipped before any row or DTO is added, so
            // positions stay aligned.
            OrderDTO order = mapper.convertValue(((Map<String, Object>) obj).get("order"), OrderDTO.class);
            if(order == null) continue;

            Map<String, Object> map = new HashMap<String, Object>();
            String orderType = order.getOrderType();
            if ("1".equals(orderType)) {
                map.put("orderTypeLogo", R.drawable.delivery_logo);

                DeliveryDTO deliveryOrder = mapper.convertValue(obj, DeliveryDTO.class);

                map.put("title", order.getDescription());
                map.put("price", order.getFee() + "元");
                // Delivery rows put the pick time in the time slot; shopping rows use the book
                // time in the same slot.
                map.put("pickTime", piktime + format.format(deliveryOrder.getPickTime()));
                map.put("receiveAddress", receiveAdd + deliveryOrder.getReceiverAddress());
                map.put("sendAddress", sendAdd + deliveryOrder.getShipperAddress());
                map.put("distance", distance + deliveryOrder.getDistance());
                map.put("special", special + deliveryOrder.getRequirement());

                if (flag) {
                    requestOrderList.add(deliveryOrder);
                } else {
                    orderList.add(deliveryOrder);
                }
            } else if ("2".equals(orderType)) {
                map.put("orderTypeLogo", R.drawable.shopping_logo);
                ShoppingDTO shoppingOrder = mapper.convertValue(obj, ShoppingDTO.class);

                map.put("title", order.getDescription());
                map.put("price", order.getFee() + "元");
                map.put("pickTime", piktime + format.format(shoppingOrder.getBookTime()));
                map.put("receiveAddress", receiveAdd + shoppingOrder.getReceiverAddress());
                // For shopping orders, the "from" slot shows the specified shop address instead of
                // a shipper address.
                map.put("sendAddress", sendAdd + shoppingOrder.getSepcifiedShopAddress());
                map.put("distance", distance + shoppingOrder.getDistance());
                map.put("special", special + shoppingOrder.getRequirement());

                if (flag) {
                    requestOrderList.add(shoppingOrder);
                } else {
                    orderList.add(shoppingOrder);
                }
            } else {
                // Agency rows reuse the slots: the agency type is the title, the start time takes
                // the time slot, and the end time takes the send-address slot.
                map.put("orderTypeLogo", R.drawable.agency_logo);

                AgencyDTO agencyOrder = mapper.convertValue(obj, AgencyDTO.class);

                map.put("title", agencyOrder.getAgencyType());
                map.put("price", order.getFee() + "元");
                map.put("pickTime", "开始时间： " + format.format(agencyOrder.getStartTime()));
                map.put("receiveAddress", receiveAdd + agencyOrder.getAgencyAddress());
                map.put("special", special + agencyOrder.getRequirement());

               // Both branches write the same end-time text. On the request page, agency rows get
               // no distance entry.
               if (flag) {
                   map.put("sendAddress", "结束时间： " + format.format(agencyOrder.getEndTime()));
                   requestOrderList.add(agencyOrder);
               }else {
                   map.put("sendAddress", "结束时间： " + format.format(agencyOrder.getEndTime()));
                   orderList.add(agencyOrder);

                   // Status label in the distance slot: COMPLETE gives "completed", NEW gives
                   // "awaiting contact", and any other status, CANCEL included, stays "in
                   // service".
                   String statusTitle = "服务中";
                   if ("COMPLETE".equals(agencyOrder.getOrder().getOrderStatus())) {
                       statusTitle = "已完成";
                   } else if ("NEW".equals(agencyOrder.getOrder().getOrderStatus())) {
                       statusTitle = "待联系";
                   }

                   map.put("distance", "状态: " + statusTitle);

               }
            }

            listItem.add(map);
        }

        // Keys and view ids are paired by position in the two arrays; for example, "price" at
        // index 2 binds to order_price. The logo value is a drawable resource id for the image
        // view.
        SimpleAdapter mSchedule = new SimpleAdapter(this,
                listItem, R.layout.order_list_my,
                new String[]{"orderTypeLogo", "title", "price", "pickTime", "sendAddress", "receiveAddress", "distance", "special"},
                new int[]{R.id.order_type_logo, R.id.order_title, R.id.order_price, R.id.order_pick_time, R.id.order_send_address, R.id.order_receive_address, R.id.order_distance, R.id.order_special});

        list.setAdapter(mSchedule);
    }

    /**
     * Created in initView on the UI thread, so handleMessage runs there and can touch views. It
     * reads a MsgDTO stored under "MSG_KEY".
     */
    public class RequestOrderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            // A code of 0 means failure, and the server's message is shown as a toast; any other
            // code treats the data as the order list.
            if(msgDTO.getCode() == 0) {
                Toast.makeText(MyOrdersActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
            }else {
                // Converting to List gives a list of maps, which initListView casts entry by
                // entry.
                initListView(requestOrderListView, mapper.convertValue(msgDTO.getData(), List.class), true);
            }
        }
    }

    /**
     * Same flow as RequestOrderHandler, but it fills the own-orders page with flag set to false.
     */
    public class MyOrderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            if(msgDTO.getCode() == 0) {
                Toast.makeText(MyOrdersActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
            }else {
               initListView(orderListView, mapper.convertValue(msgDTO.getData(), List.class), false);
            }
        }
    }

}
