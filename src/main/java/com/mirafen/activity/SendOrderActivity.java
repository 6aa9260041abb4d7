/*
 * Collects a delivery request on a form, checks it, and hands it as one DeliveryDTO to
 * SendOrderConfirmActivity. onCreate calls initView and then initEvent. initView fills the
 * spinners and the pick-time label and sets defaults from PreferencesUtil. initEvent wires the
 * clicks and registers a receiver for the CLOSE_ACTION_SEND_ORDER broadcast, which the confirm
 * screen sends after publishing. All clicks go through onClick: the time and address labels open
 * popups, and the fee button validates the fields, fills deliveryDTO with the form values, the
 * distance and a new OrderDTO, and starts the confirm screen. onDestroy unregisters the receiver.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.DistanceDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.UserDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.ui.AddressSelector;
import com.mirafen.ui.DateSelector;
import com.mirafen.ui.NewLocationSelector;
import com.mirafen.util.Constant;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;
import com.mirafen.util.ValidateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, serves the
 * pick-time label, both address labels and the fee button wired in initEvent. The back arrow has
 * its own listener.
 */
public class SendOrderActivity extends ActionBarActivity implements View.OnClickListener{
    
    /**
     * Formats the default pick time that follows the prefix 今天-. At 14:05 the label reads
     * 今天-14点-05分, and DateSelector.toDate later reads that label text back into a date.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH点-mm分");
    
    private final DateSelector dateSelector = new DateSelector();
    /**
     * Shared by both address labels; onClick tells the two popups apart by passing LOCATION_FROM
     * or LOCATION_TO together with the matching label.
     */
    private final NewLocationSelector locationSelector = new NewLocationSelector();
    private final AddressSelector addressSelector = new AddressSelector();
    
    /**
     * One DeliveryDTO lives for the whole activity. The address popups receive it, and the fee
     * button fills in the rest before sending it on, so values set on one press remain on the
     * object for the next press.
     */
    private final DeliveryDTO deliveryDTO = new DeliveryDTO();
    
    private Spinner goodsType;
    private Spinner transTools;
    private TextView tvPickTime;
    private TextView tvSendAddress;
    private TextView tvReceiveAddress;
    private Button btnCalculateFee;
    
    private EditText etGoodsWeight;
    private EditText etSender;
    private EditText etSenderContact;
    private EditText etReceiver;
    private EditText etReceiverContact;
    
    /**
     * Created with a reference to this activity and registered in initEvent, and unregistered in
     * onDestroy.
     */
    private CloseOrderBroadcastReceiver broadcastReceiver;

    /**
     * initView must run before initEvent, because initEvent attaches listeners to the views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_send_order);
        
        initView();
        initEvent();
    }
    
    private void initView() {
        //设置导航栏标题 
        final TextView tvTitle=(TextView) findViewById(R.id.center_title);
        tvTitle.setText("找帮送");
        final ImageView leftBtn=(ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
     
        goodsType = (Spinner) findViewById(R.id.sp_goods_type);
        ArrayAdapter<CharSequence> goodsTypeAdapter = ArrayAdapter.createFromResource(this,
                R.array.select_dialog_items_goodstype, android.R.layout.simple_spinner_item);
        goodsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        goodsType.setAdapter(goodsTypeAdapter);
        goodsType.setVisibility(View.VISIBLE);
        
        transTools = (Spinner) findViewById(R.id.sp_trans_tools);
        ArrayAdapter<CharSequence> transToolsAdapter = ArrayAdapter.createFromResource(this,
                R.array.select_dialog_items_trans_tools, android.R.layout.simple_spinner_item);
        transToolsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transTools.setAdapter(transToolsAdapter);
        transTools.setVisibility(View.VISIBLE);
        
        tvPickTime = (TextView) findViewById(R.id.tv_cpdate);
        // Starts with the current time, so a user who never opens the time popup still has a pick
        // time in the format that toDate reads.
        tvPickTime.setText("今天-"+dateFormat.format(new Date()));
        
        //默认发件地址为个人中心地址
        tvSendAddress = (TextView) findViewById(R.id.tv_send_address);
        // Both address labels start with the same stored location. deliveryDTO stays blank until a
        // popup is used, and the fee step then copies this location and its coordinates into it.
        tvSendAddress.setText(PreferencesUtil.getLocation(this));
        //默认收件地址为个人中心地址
        tvReceiveAddress = (TextView) findViewById(R.id.tv_receive_address);
        tvReceiveAddress.setText(PreferencesUtil.getLocation(this));
        
        btnCalculateFee = (Button) findViewById(R.id.btn_calculate_fee);
        etGoodsWeight = (EditText) findViewById(R.id.et_goods_weight);
        // 默认发件人为个人中心用户名
        etSender = (EditText) findViewById(R.id.et_sender);
        // Sender name and phone are prefilled from stored profile values. The receiver fields
        // start empty and must be typed in before the fee step passes.
        etSender.setText(PreferencesUtil.getUsername(this));
        // 默认发件人联系方式为个人中心电话
        etSenderContact = (EditText) findViewById(R.id.et_sender_contact);
        etSenderContact.setText(PreferencesUtil.getPhone(this));
        // 收件人
        etReceiver = (EditText) findViewById(R.id.et_receiver);
        etReceiverContact = (EditText)findViewById(R.id.et_receiver_contact);
    }
    
    private void initEvent() {
        tvPickTime.setOnClickListener(this);
        tvSendAddress.setOnClickListener(this);
        tvReceiveAddress.setOnClickListener(this);
        btnCalculateFee.setOnClickListener(this);
        //注册关闭订单的广播接收器
        broadcastReceiver = new CloseOrderBroadcastReceiver(SendOrderActivity.this);
        // The confirm screen broadcasts this exact action string after a successful publish, so
        // the two strings must stay identical.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_SEND_ORDER");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Screen size and the form layout are gathered on every click, including the fee button.
        // Width and height size the popups, and the layout anchors them.
        Display display = this.getWindowManager().getDefaultDisplay();
        //获取屏幕宽和高
        int width = display.getWidth(); 
        int height = display.getHeight(); 
        LinearLayout send_order_layout = (LinearLayout) findViewById(R.id.send_order_layout);
        // 获取send_order_layout子控件在手机屏幕的位置
        int[] xy = new int[2];   
        send_order_layout.getLocationOnScreen(xy);
        // 获取输入法,关闭输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED); 
        // Removes the soft keyboard from the clicked view's window before any popup opens or any
        // toast appears.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
        
        switch (v.getId()) {
        case R.id.tv_cpdate:
            // The date popup is handed tvPickTime, whose text is later parsed into the order's
            // pick time.
            PopupWindow popWin = dateSelector.makePopupWindow(this, tvPickTime, width ,height);
            popWin.showAtLocation(send_order_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;
        case R.id.tv_send_address:
            // The popup is given deliveryDTO and LOCATION_FROM. The fee step below treats a blank
            // shipper address on deliveryDTO as no choice made and falls back to the stored
            // location.
            popWin = locationSelector.makePopupWindow(this, width ,height, deliveryDTO, Constant.LOCATION_FROM, tvSendAddress);
            popWin.showAtLocation(send_order_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;
        case R.id.tv_receive_address:
            popWin = locationSelector.makePopupWindow(this, width ,height, deliveryDTO, Constant.LOCATION_TO, tvReceiveAddress);
            popWin.showAtLocation(send_order_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
            break;
        case R.id.btn_calculate_fee:
            // Checks run in a fixed order: weight, sender name, sender contact present, receiver
            // name, receiver contact present, then both phone formats. The first failure shows a
            // toast and returns, leaving deliveryDTO untouched.
            if(etGoodsWeight.getText().length() == 0) {
                Toast.makeText(this, "物品重量不能为空哦。", Toast.LENGTH_SHORT).show();
                return;
            }
            
            String weightStr = etGoodsWeight.getText().toString();
            if (!ValidateUtil.isNumber(weightStr)) {
                Toast.makeText(this, "物品重量格式不对。", Toast.LENGTH_SHORT).show();
                return;
            }
            // isNumber has already passed at this point. A weight that parses to 0 or below is
            // then rejected by the <= 0 check.
            Double weight = Double.parseDouble(weightStr);
            if(weight <= 0) {
                Toast.makeText(this, "物品重量不能是负数哦。", Toast.LENGTH_SHORT).show();
                return;
            }
            
            if(etSender.getText().length() == 0) {
                Toast.makeText(this, "发件人不能为空哦。", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ValidateUtil.isLetterOrChinese(etSender.getText().toString())) {
                Toast.makeText(this, "请输入发件人的正确名称。", Toast.LENGTH_SHORT).show();
                return;
            }
            if(etSenderContact.getText().length() == 0) {
                Toast.makeText(this, "发件人联系方式不能为空哦。", Toast.LENGTH_SHORT).show();
                return;
            }
            if(etReceiver.getText().length() == 0) {
                Toast.makeText(this, "收件人不能为空哦。", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ValidateUtil.isLetterOrChinese(etReceiver.getText().toString())) {
                Toast.makeText(this, "请输入收件人的正确名称。", Toast.LENGTH_SHORT).show();
                return;
            }
            if(etReceiverContact.getText().length() == 0) {
                Toast.makeText(this, "收件人联系方式不能为空哦。", Toast.LENGTH_SHORT).show();
                return;
            }
            // Phone formats are checked only after all required fields are present, so an empty
            // receiver contact is reported as missing rather than as malformed.
            if (!ValidateUtil.isMobile(etSenderContact.getText().toString())) {
                Toast.makeText(this, "发件人联系方式格式不对。", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ValidateUtil.isMobile(etReceiverContact.getText().toString())) {
                Toast.makeText(this, "收件人联系方式格式不对。", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The button is unclickable only while the DTO is built and the confirm screen is
            // started, because the end of this branch re-enables it.
            btnCalculateFee.setClickable(false);
            
            //如果未选择地址，默认使用个人中心中地址
            if (StringUtil.isBlank(deliveryDTO.getShipperAddress())) {  
                // Shipper fields fall back to the stored location and coordinates only when no
                // address was chosen. The receiver block below does the same, so if neither
                // address was chosen, both ends share one point.
                deliveryDTO.setShipperAddress(PreferencesUtil.getLocation(this));
                deliveryDTO.setFromLatitude(PreferencesUtil.getLatitude(this));
                deliveryDTO.setFromLongitude(PreferencesUtil.getLongitude(this));
            }
            if (StringUtil.isBlank(deliveryDTO.getReceiverAddress())) {
                deliveryDTO.setReceiverAddress(PreferencesUtil.getLocation(this));
                deliveryDTO.setToLatitude(PreferencesUtil.getLatitude(this));
                deliveryDTO.setToLongitude(PreferencesUtil.getLongitude(this));
            }
            
            Bundle bundle =new Bundle();  
            // Item name is set to empty here and then copied into the order description below, so
            // the description set in this branch is always empty.
            deliveryDTO.setItemName("");
            deliveryDTO.setItemWeight(Double.parseDouble(etGoodsWeight.getText().toString()));
            deliveryDTO.setItemType(goodsType.getSelectedItem().toString());
            // The label text is either the default 今天-HH点-mm分 string or whatever the date popup
            // put there.
            deliveryDTO.setPickTime(DateSelector.toDate(tvPickTime.getText().toString()));
            deliveryDTO.setVehicleType(transTools.getSelectedItem().toString());
            deliveryDTO.setShipperName(etSender.getText().toString());
            deliveryDTO.setShipperContact(etSenderContact.getText().toString());
            deliveryDTO.setReceiverName(etReceiver.getText().toString());
            deliveryDTO.setReceiverContact(etReceiverContact.getText().toString());
            //备注
            TextView requirement = (TextView) findViewById(R.id.et_special_req);
            deliveryDTO.setRequirement(requirement.getText().toString());
            
            // 计算发送点到收货点的距离，设置距离属性
            DistanceDTO distanceDTO = new DistanceDTO();
            // Distance is computed from the coordinates now on deliveryDTO, so the fallbacks above
            // must run first. When both addresses fell back, from and to are the same LatLng.
            distanceDTO.setFrom(new LatLng(deliveryDTO.getFromLatitude(), deliveryDTO.getFromLongitude()));
            distanceDTO.setTo(new LatLng(deliveryDTO.getToLatitude(), deliveryDTO.getToLongitude()));
            deliveryDTO.setDistance(distanceDTO.getDistance());
            
            // 设置订单地址、订单类型等信息
            OrderDTO orderDTO = new OrderDTO();
            // The order carries the customer id, type "1", status NEW and the stored profile
            // position, not the shipper coordinates.
            orderDTO.setDescription(deliveryDTO.getItemName());
            UserDTO customer = new UserDTO();
            // The stored uid must be a decimal number. Otherwise Long.parseLong throws and the
            // click fails before the confirm screen starts.
            customer.setId(Long.parseLong(PreferencesUtil.getUid(this)));
            orderDTO.setCustomer(customer);
            orderDTO.setOrderType("1");
            orderDTO.setOrderStatus("NEW");
            orderDTO.setLongitude(PreferencesUtil.getLongitude(this));
            orderDTO.setLatitude(PreferencesUtil.getLatitude(this));
            deliveryDTO.setOrder(orderDTO);
            
            // The key "deliveryDTO" must match the extra that SendOrderConfirmActivity reads in
            // its initView. The DTO travels as a Serializable extra.
            bundle.putSerializable("deliveryDTO", deliveryDTO);
            Intent intent=new Intent();
            intent.setClass(SendOrderActivity.this, SendOrderConfirmActivity.class);
            intent.putExtras(bundle);
            SendOrderActivity.this.startActivity(intent);
            btnCalculateFee.setClickable(true);
        default:
            break;
        }
    }
    
    /**
     * Unregisters the receiver registered through initEvent during onCreate. Unregistering a
     * receiver that was never registered throws, so the two calls must stay paired.
     */
    protected void onDestroy() {
        super.onDestroy();
        addressSelector.destroy();
        this.unregisterReceiver(broadcastReceiver);
    }

}
