/*
 * Shows nearby orders fetched through OrderService in a pull-to-refresh list, filtered by three
 * spinners. The first load, every pull and every complete spinner selection send a request, and
 * the reply arrives as a Message in OrderHandler. OrderHandler turns the payload into NearOrderDTO
 * objects, drops orders whose customer id matches the stored uid, and builds one row map per kept
 * order for OrderAdapter. nearOrderDTOList is rebuilt on every successful reply. OrderAdapter
 * reads it by row position when a row's button is tapped, so it must match the adapter rows one to
 * one.
 */
package com.mirafen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.NearOrderDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.service.OrderService;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as the item-selection listener of all three spinners, so one callback rebuilds the whole
 * filter from their current values.
 */
public class OrderFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Shared by every handler instance to turn the loosely typed reply data into lists and
     * NearOrderDTO objects.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Used for start and end times in the row text, giving output such as 2015-03-01 09:30:00.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private OrderService orderService = new OrderService();
    private OrderHandler orderHandler;
    private PullToRefreshListView pullToRefreshView;
    private ListView orderList;

    private TextView city;
    private Spinner queryCategory;
    private Spinner queryDistrict;
    private Spinner queryDay;
    /**
     * Index 0 of each array is a heading label, not a filter value. The selected text is sent as
     * is, so a spinner left at position 0 sends its heading.
     */
    private final String[] categoryArray = new String[] {"类型", "居家", "在外", "其他"};
    private final String[] districtArray = new String[] {"区域", "南汇区", "卢湾区", "嘉定区", "奉贤区", "宝山区", "崇明县", "徐汇区", "普陀区", "杨浦区", "松江区", "浦东新区", "虹口区", "金山区", "长宁区", "闵行区", "闸北区", "青浦区", "静安区", "黄浦区"};
    private final String[] dayArray = new String[] {"时间", "全部", "今天", "明天", "昨天"};
    /**
     * Reused across queries; all three keys are overwritten on each selection, so no stale filter
     * value survives.
     */
    private final Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Holds the DTOs in the same order as the rows now in the adapter, and is indexed by row
     * position in OrderAdapter.
     */
    private List<NearOrderDTO> nearOrderDTOList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View contentView = inflater.inflate(R.layout.activity_order, container, false);
        ((TextView)contentView.findViewById(R.id.center_title)).setText("订单");
        // initView must run first, since initEvent registers listeners on the spinners it assigns.
        initView(contentView);
        initEvent();
        return contentView;
    }

    private void initView(View contentView) {
        queryCategory = (Spinner) contentView.findViewById(R.id.category_spinner);
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryArray);
        categoryAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        queryCategory.setAdapter(categoryAdapter);

        queryDistrict = (Spinner) contentView.findViewById(R.id.district_spinner);
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, districtArray);
        districtAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        queryDistrict.setAdapter(districtAdapter);

        queryDay = (Spinner) contentView.findViewById(R.id.day_spinner);
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dayArray);
        dayAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        queryDay.setAdapter(dayAdapter);
        city = (TextView) contentView.findViewById(R.id.left_btn);
        // The city label keeps its layout text when no city is stored or the stored value is
        // blank.
        final String defaultCity = PreferencesUtil.getCity(getActivity());
        if(StringUtil.isNotBlank(defaultCity)) {
            city.setText(defaultCity);
        }
        // Created before the refresh listener and the first request, both of which pass it to
        // nearOrder.
        orderHandler = new OrderHandler();


        pullToRefreshView = (PullToRefreshListView)contentView.findViewById(R.id.pull_to_refresh_listview);
        // Pulling from either end calls the same nearOrder request, so both directions reload the
        // whole list rather than paging.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                orderService.nearOrder(getActivity(), orderHandler);
            }
        });
        // The adapter is set on this inner ListView, not on the pull-to-refresh wrapper.
        orderList = pullToRefreshView.getRefreshableView();
        // Starts the first load as soon as the view is built; the reply replaces any adapter
        // later.
        orderService.nearOrder(getActivity(), orderHandler);
    }

    private void initEvent() {
        queryCategory.setOnItemSelectedListener(this);
        queryDistrict.setOnItemSelectedListener(this);
        queryDay.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Queries only when a row view exists and all three spinners have a selection, then sends
        // all three values together.
        if(view != null && queryCategory.getSelectedItem() != null && queryDistrict.getSelectedItem() != null && queryDay.getSelectedItem() != null) {
            this.params.put("agencyType", queryCategory.getSelectedItem().toString());
            this.params.put("district", queryDistrict.getSelectedItem().toString());
            this.params.put("day", queryDay.getSelectedItem().toString());
            // Filtered replies go through a fresh OrderHandler but are handled just like nearOrder
            // replies, so they replace the list in the same way.
            orderService.queryOrder(getActivity(), params, new OrderHandler());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Runs on the thread that created it. It is the single place where the list contents and
     * nearOrderDTOList are replaced.
     */
    public class OrderHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends the refresh indicator before looking at the reply, so it stops on failure
            // replies as well as success.
            OrderFragment.this.pullToRefreshView.onRefreshComplete();

            Bundle data = msg.getData();
            MsgDTO msgDTO = (MsgDTO)data.getSerializable("MSG_KEY");
            // A code of 0 only shows the server message and leaves the current list and
            // nearOrderDTOList untouched.
            if(msgDTO.getCode() == 0) {
                Toast.makeText(OrderFragment.this.getActivity(), msgDTO.getMsg(),Toast.LENGTH_LONG).show();
            } else {
                // The payload is first converted to a plain List; each element is converted to
                // NearOrderDTO in the loop below.
                List<Object> list = mapper.convertValue(msgDTO.getData(), List.class);

                List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
                String pickTimeTitle = "取件时间： ";
                String sendAddressTitle = "起： ";
                String receiveAddressTitle = "到： ";
                String distanceTitle = "距离： ";
                // A new list replaces the old one, so positions from an earlier reply never mix
                // with the new rows.
                nearOrderDTOList = new ArrayList<NearOrderDTO>(list.size());
                for(Object obj : list) {
                    NearOrderDTO nearOrderDTO = mapper.convertValue(obj, NearOrderDTO.class);
                    OrderDTO order = nearOrderDTO.getOrder();
                    // 是否是自己创建的订单
                    if(order != null && (order.getCustomer() != null
                            && order.getCustomer().getId().toString().equals(PreferencesUtil.getUid(getActivity())))) {
                        // The customer id is compared as a string with the stored uid. For
                        // example, customer id 42 and uid "42" match, and that order gets no row.
                        continue;
                    }
                    // Entries without an order get no row either, and are also left out of
                    // nearOrderDTOList.
                    if(order != null) {
                        // keep list positions aligned with the adapter rows
                        nearOrderDTOList.add(nearOrderDTO);
                        Map<String, Object> item = new HashMap<String, Object>();
                        String orderType = order.getOrderType();
                        // Order type "1" gets the delivery logo and "2" the shopping logo. Any
                        // other value, including null, falls to the agency logo.
                        if("1".equals(orderType)) {
                            item.put("orderTypeLogo", R.drawable.delivery_logo);
                        } else if("2".equals(orderType)) {
                            item.put("orderTypeLogo", R.drawable.shopping_logo);
                        } else {
                            item.put("orderTypeLogo", R.drawable.agency_logo);
                        }
                        item.put("title", order.getDescription());
                        // The fee is joined to the currency word, so a fee of 15 shows as 15元.
                        item.put("price", order.getFee() + "元");
                        item.put("pickTime", pickTimeTitle + format.format(nearOrderDTO.getStartTime()));
                        item.put("receiveAddress", receiveAddressTitle + nearOrderDTO.getReceiveAddress());
                        // Type "3" rows reuse the sendAddress slot for the end time, overwrite the
                        // pickTime text with a start-time label, and take the distance from the
                        // order instead of the NearOrderDTO.
                        if("3".equals(orderType)) {
                            item.put("sendAddress", "结束时间： " + format.format(nearOrderDTO.getEndTime()));
                            item.put("distance", distanceTitle + order.getDistance() + "米");
                            item.put("pickTime", "开始时间： " + format.format(nearOrderDTO.getStartTime()));
                        } else {
                            item.put("sendAddress", sendAddressTitle + nearOrderDTO.getShipperAddress());
                            item.put("distance", distanceTitle + nearOrderDTO.getDistance() + "米");
                        }

                        orders.add(item);
                    }
                }

                // The from keys and to view ids pair by index. orderTypeLogo holds a drawable id,
                // which SimpleAdapter shows in the logo view.
                OrderAdapter adapter = new OrderAdapter(
                        OrderFragment.this.getActivity(),
                        orders,
                        R.layout.order_list_item,
                        new String[]{"orderTypeLogo", "title", "price", "pickTime", "sendAddress", "receiveAddress", "distance"},
                        new int[]{R.id.order_type_logo, R.id.order_title, R.id.order_price, R.id.order_pick_time, R.id.order_send_address, R.id.order_receive_address, R.id.order_distance}
                );
                // A new adapter on each reply swaps in the whole list at once.
                orderList.setAdapter(adapter);
            }
        }
    }

    /**
     * Extends SimpleAdapter's binding so the request button on each row knows its row position.
     */
    public class OrderAdapter extends SimpleAdapter {

        private Context context;
        public OrderAdapter(Context context, List<? extends Map<String, ?>> data,
                            int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // Kept so the click handler can read preferences and start activities.
            this.context = context;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh listener is set on each call because a recycled convertView may still carry
            // the listener of an earlier position.
            final View view = super.getView(position, convertView, parent);
            Button reqOrder = (Button) view.findViewById(R.id.btn_req_order);
            reqOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_req_order:
                            // A blank status opens the courier application.
                            // "USER_PARAMS_COURIER_STATUS_DOING" shows a pending notice. "0" shows
                            // a rejection and reopens the application. Any other value opens
                            // RequestOrderActivity for this row.
                            String courierStatus = PreferencesUtil.getCourierStatus(context);
                            if(StringUtil.isBlank(courierStatus)) {
                                context.startActivity(new Intent(context, ApplyCourierActivity.class));
                            } else {
                                if("USER_PARAMS_COURIER_STATUS_DOING".equals(courierStatus)) {
                                    Toast.makeText(OrderFragment.this.getActivity(), "您申请会员的请求正在审核中，请耐心等待", Toast.LENGTH_LONG).show();
                                } else if("0".equals(courierStatus)) {
                                    Toast.makeText(OrderFragment.this.getActivity(), "非常抱歉，您申请会员的请求未通过，请重新申请", Toast.LENGTH_LONG).show();
                                    context.startActivity(new Intent(context, ApplyCourierActivity.class));
                                } else {
                                    Bundle b = new Bundle();
                                    // position is a row index, valid here only because
                                    // nearOrderDTOList holds the same filtered entries in the same
                                    // order as the rows.
                                    b.putSerializable("nearOrderDTO", OrderFragment.this.nearOrderDTOList.get(position));
                                    Intent myIntent = new Intent();
                                    myIntent.setClass(context, RequestOrderActivity.class);
                                    myIntent.putExtras(b);
                                    OrderFragment.this.startActivity(myIntent);
                                }
                            }
                            break;
                    }
                }
            });
            return view;
        }
    }

}
