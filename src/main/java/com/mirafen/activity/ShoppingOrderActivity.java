/*
 * Collects a shopping-errand order: item name, type, weight, unit price, quantity, buyer gender,
 * vehicle, pick time, shop location and receiver details. Taps on the time and address fields open
 * popup selectors that are handed the target TextView and, for addresses, the shared deliveryDTO.
 * The fee step reads shop and receiver addresses and coordinates back from deliveryDTO, so the
 * shop address must be chosen through its popup first. The fee button validates fields in a fixed
 * order, stops at the first failure with a toast, then packs everything into a ShoppingDTO with a
 * nested OrderDTO for ShoppingOrderConfirmActivity. A broadcast receiver registered in initEvents
 * and released in onDestroy lets the confirm screen signal this screen after an order is
 * published.
 */
package com.mirafen.activity;

import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.DistanceDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.dto.UserDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.ui.DateSelector;
import com.mirafen.ui.NewLocationSelector;
import com.mirafen.util.Constant;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;
import com.mirafen.util.ValidateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 找帮购的订单信息
 */
public class ShoppingOrderActivity extends ActionBarActivity implements View.OnClickListener {
    
    /**
     * Formats hour and minute only, e.g. 14:05 becomes 14点-05分; the day part is prefixed
     * separately in initView.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH点-mm分");
    
    /**
     * Builds the pick-time popup; one instance serves every tap on tvPickTime.
     */
    private final DateSelector dateSelector = new DateSelector();
    
    /**
     * One selector serves both the shop and the receiver address popups; the LOCATION_FROM or
     * LOCATION_TO constant passed on each call tells them apart.
     */
    private final NewLocationSelector locationSelector = new NewLocationSelector();
    
    /**
     * Set once in initView, so the fee check compares the chosen time with the moment the screen
     * opened, not the moment of the tap.
     */
    private Date now;
    
    private Spinner goodsType;// 商品类型
    
    private Spinner transTools;// 运输工具
    
    private RadioGroup gender;// 性别
    
    private TextView tvPickTime;// 取货时间
    
    private TextView tvSendAddress;// 寄件地址
    
    private TextView tvReceiveAddress;// 收件地址
    
    private EditText etGoodsName;// 商品名称
    
    private EditText etGoodsWeight;// 商品重量
    
    private EditText etReceiver;// 收件人
    
    private EditText etReceiverContact;// 联系方式
    
    private EditText etUnitPrice;// 单价
    
    private EditText etQuantity; // 数量
    
    /**
     * Shared with the location popups; holds the shipper and receiver addresses and coordinates
     * that the fee step reads back. No setter for the shipper fields is called in this class, and
     * the receiver fields get a fallback in onClick.
     */
    private final DeliveryDTO deliveryDTO = new DeliveryDTO();
    
    private Button btnCalculateFee;
    
    /**
     * Kept as a field so onDestroy can unregister the same instance that initEvents registered.
     */
    private CloseOrderBroadcastReceiver broadcastReceiver;
    
    /**
     * Taken from the launching intent and copied into every ShoppingDTO built here.
     */
    private String shoppingType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopping_order);
        // initView must run first: initEvents attaches listeners to the views it looks up.
        initView();
        initEvents();
    }
    
    /**
     * 初始化组件
     */
    private void initView() {
        TextView centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("找帮购");
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShoppingOrderActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        // Falls back to 我饿了 when the extras hold no shoppingType entry; the intent must still
        // carry an extras bundle, since getExtras is dereferenced directly.
        shoppingType = intent.getExtras().getString("shoppingType", "我饿了");
        goodsType = (Spinner) findViewById(R.id.sp_goods_type);
        // Spinner choices come from string-array resources; the selected entry's text, not its
        // index, is what goes into the order.
        ArrayAdapter<CharSequence> goodsTypeAdapter = ArrayAdapter.createFromResource(this,
                R.array.select_dialog_items_goodstype, android.R.layout.simple_spinner_item);
        goodsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        goodsType.setAdapter(goodsTypeAdapter);
        transTools = (Spinner) findViewById(R.id.sp_trans_tools);
        ArrayAdapter<CharSequence> transToolsAdapter = ArrayAdapter.createFromResource(this,
                R.array.select_dialog_items_trans_tools, android.R.layout.simple_spinner_item);
        transToolsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transTools.setAdapter(transToolsAdapter);
        gender = (RadioGroup) findViewById(R.id.rg_gender);
        tvPickTime = (TextView) findViewById(R.id.tv_delivery_time);
        now = new Date();
        // Starts as today plus the current time, e.g. 今天-14点-05分 at 14:05; onClick later passes
        // this text to DateSelector.toDate, and the date popup is handed this same view.
        tvPickTime.setText("今天-" + dateFormat.format(now));
        tvSendAddress = (TextView) findViewById(R.id.sender_address);
        tvReceiveAddress = (TextView) findViewById(R.id.tv_receive_address);
        // 当前的地址
        tvReceiveAddress.setText(PreferencesUtil.getLocation(this));
        etGoodsName = (EditText) findViewById(R.id.et_goods_name);
        etGoodsWeight = (EditText) findViewById(R.id.et_goods_weight);
        etReceiver = (EditText) findViewById(R.id.et_receiver);
        // Receiver name and contact are prefilled from stored preferences and stay editable; they
        // are still validated on submit.
        etReceiver.setText(PreferencesUtil.getUsername(this));
        etReceiverContact = (EditText) findViewById(R.id.et_receiver_contact);
        etReceiverContact.setText(PreferencesUtil.getPhone(this));
        etUnitPrice = (EditText) findViewById(R.id.et_unit_price);
        etQuantity = (EditText) findViewById(R.id.et_quantity);
        btnCalculateFee = (Button) findViewById(R.id.btn_calculate_fee);
    }
    
    /**
     * 初始化事件
     */
    private void initEvents() {
        // All four clickable views share this activity's onClick, which branches on the view id.
        tvPickTime.setOnClickListener(this);
        tvSendAddress.setOnClickListener(this);
        tvReceiveAddress.setOnClickListener(this);
        btnCalculateFee.setOnClickListener(this);
        // Listens for CLOSE_ACTION_SHOPPING_ORDER, the action ShoppingOrderConfirmActivity
        // broadcasts after a successful publish; the receiver is built with this activity and must
        // be paired with the unregisterReceiver in onDestroy.
        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_SHOPPING_ORDER");
        registerReceiver(broadcastReceiver, intentFilter);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        // Screen size is read on every tap; width and height size the popups, which are anchored
        // on shoppingLayout at the bottom centre.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        LinearLayout shoppingLayout = (LinearLayout) findViewById(R.id.shopping_order_layout);
        int[] xy = new int[2];
        shoppingLayout.getLocationOnScreen(xy);
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The show call is followed at once by the hide call for the tapped view's window, so the
        // net effect is a closed keyboard before any popup or next screen appears.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.btn_calculate_fee:
                // Checks run top to bottom and return at the first failure, so each tap shows at
                // most one toast and builds no order.
                if (etGoodsName.getText().length() == 0) {
                    Toast.makeText(this, "物品名称不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etGoodsWeight.getText().length() == 0) {
                    Toast.makeText(this, "物品重量不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                String weightStr = etGoodsWeight.getText().toString();
                // Text that is not a number is refused. Zero is rejected as well as negatives.
                if (!ValidateUtil.isNumber(weightStr)) {
                    Toast.makeText(this, "物品重量格式不对。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // e.g. 2.5 passes; 0 and -1 parse fine but are refused by the check that follows.
                Double weight = Double.parseDouble(weightStr);
                if (weight <= 0) {
                    Toast.makeText(this, "物品重量不能是负数哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etUnitPrice.getText().length() == 0) {
                    Toast.makeText(this, "物品单价不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                String priceStr = etUnitPrice.getText().toString();
                if (!ValidateUtil.isNumber(priceStr)) {
                    Toast.makeText(this, "物品单价格式不对。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same rule as weight: price must be numeric and above zero, so 0 is refused.
                Double price = Double.parseDouble(priceStr);
                if (price <= 0) {
                    Toast.makeText(this, "物品单价不能是负数哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etQuantity.getText().length() == 0) {
                    Toast.makeText(this, "物品数量不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                String quantityStr = etQuantity.getText().toString();
                if (!ValidateUtil.isNumber(quantityStr)) {
                    Toast.makeText(this, "物品数量格式不对。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Quantity is parsed as a Double, so a fractional count such as 1.5 passes.
                Double quantity = Double.parseDouble(quantityStr);
                if (quantity <= 0) {
                    Toast.makeText(this, "物品数量不能是负数哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 寄件地址
                if (StringUtil.isBlank(deliveryDTO.getShipperAddress())) {
                    // Only deliveryDTO's shipper address counts here; whatever text tvSendAddress
                    // shows does not satisfy this check.
                    Toast.makeText(this, "商店地址不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 收件地址
                if (StringUtil.isBlank(deliveryDTO.getReceiverAddress())) {
                    // No receiver chosen in the popup: the stored current location and its
                    // coordinates are used, matching the text tvReceiveAddress showed at start.
                    // Unlike the shop address, a blank receiver address is not an error.
                    deliveryDTO.setReceiverAddress(PreferencesUtil.getLocation(this));
                    deliveryDTO.setToLatitude(PreferencesUtil.getLatitude(this));
                    deliveryDTO.setToLongitude(PreferencesUtil.getLongitude(this));
                }
                if (etReceiver.getText().length() == 0) {
                    Toast.makeText(this, "收件人不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name must pass the letters-or-Chinese check, so names with digits or
                // punctuation are refused.
                if (!ValidateUtil.isLetterOrChinese(etReceiver.getText().toString())) {
                    Toast.makeText(this, "请输入收件人的正确名称。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etReceiverContact.getText().length() == 0) {
                    Toast.makeText(this, "收件人联系方式不能为空哦。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ValidateUtil.isMobile(etReceiverContact.getText().toString())) {
                    Toast.makeText(this, "收件人联系方式格式不对。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The parsed pick time must be strictly later than now, the time captured when the
                // screen opened.
                Date bookDate = DateSelector.toDate(tvPickTime.getText().toString());
                if (bookDate.getTime() <= now.getTime()) {
                    Toast.makeText(this, "送达时间应该晚于当前时间。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled while the DTOs are built, and enabled again once startActivity has
                // returned.
                btnCalculateFee.setClickable(false);
                ShoppingDTO shoppingDTO = new ShoppingDTO();
                shoppingDTO.setShoppingType(shoppingType);
                shoppingDTO.setItemName(etGoodsName.getText().toString());
                shoppingDTO.setItemType(goodsType.getSelectedItem().toString());
                // The gender group must have a checked button, since the view found for the
                // checked id is used directly.
                RadioButton checkRadio = (RadioButton) findViewById(gender.getCheckedRadioButtonId());
                shoppingDTO.setGender(checkRadio.getText().toString());
                // Values are parsed again from the fields; they already passed the numeric and
                // positive checks above.
                shoppingDTO.setItemWeight(Double.parseDouble(etGoodsWeight.getText().toString()));
                Double unitPrice = Double.parseDouble(etUnitPrice.getText().toString());
                quantity = Double.parseDouble(etQuantity.getText().toString());
                shoppingDTO.setItemPrice(unitPrice);
                shoppingDTO.setItemNum(quantity);
                shoppingDTO.setBookTime(bookDate);
                // Book time and delivery time both come from the same pick-time text.
                shoppingDTO.setDeliveryTime(DateSelector.toDate(tvPickTime.getText().toString()));
                shoppingDTO.setVehicleType(transTools.getSelectedItem().toString());
                // The shop name is the sender view's display text, while the shop address is the
                // one stored in deliveryDTO.
                shoppingDTO.setSepcifiedShopName(tvSendAddress.getText().toString());
                shoppingDTO.setSepcifiedShopAddress(deliveryDTO.getShipperAddress());
                shoppingDTO.setReceiverName(etReceiver.getText().toString());
                shoppingDTO.setReceiverContact(etReceiverContact.getText().toString());
                shoppingDTO.setReceiverAddress(deliveryDTO.getReceiverAddress());
                TextView requirement = (TextView) findViewById(R.id.et_special_req);
                shoppingDTO.setRequirement(requirement.getText().toString());
                // Distance uses the shop (from) and receiver (to) coordinates in deliveryDTO,
                // after the receiver fallback above may have filled the latter.
                DistanceDTO distanceDTO = new DistanceDTO();
                distanceDTO.setFrom(new LatLng(deliveryDTO.getFromLatitude(), deliveryDTO
                        .getFromLongitude()));
                distanceDTO.setTo(new LatLng(deliveryDTO.getToLatitude(), deliveryDTO
                        .getToLongitude()));
                shoppingDTO.setDistance(distanceDTO.getDistance());
                // 设置OrderDTO
                OrderDTO orderDTO = new OrderDTO();
                orderDTO.setDescription(shoppingDTO.getItemName());
                UserDTO customer = new UserDTO();
                // The stored uid must be a numeric string; Long.parseLong throws
                // NumberFormatException otherwise.
                customer.setId(Long.parseLong(PreferencesUtil.getUid(this)));
                orderDTO.setCustomer(customer);
                orderDTO.setOrderType("2");
                orderDTO.setOrderStatus("NEW");
                // The order's position is the shop's coordinates, not the receiver's.
                orderDTO.setLongitude(deliveryDTO.getFromLongitude());
                orderDTO.setLatitude(deliveryDTO.getFromLatitude());
                shoppingDTO.setOrder(orderDTO);
                Bundle bundle = new Bundle();
                // Read back under the same key by ShoppingOrderConfirmActivity.
                bundle.putSerializable("shoppingDTO", shoppingDTO);
                Intent intent = new Intent();
                intent.setClass(this, ShoppingOrderConfirmActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                btnCalculateFee.setClickable(true);
                break;
            case R.id.tv_receive_address:
                // Receiver popup: handed deliveryDTO, LOCATION_TO and tvReceiveAddress.
                PopupWindow popWin = locationSelector.makePopupWindow(this, width, height,
                        deliveryDTO, Constant.LOCATION_TO, tvReceiveAddress);
                popWin.showAtLocation(shoppingLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
                break;
            case R.id.tv_delivery_time:
                // Date popup: handed tvPickTime, the view whose text the fee step parses.
                PopupWindow dateSelWin = dateSelector.makePopupWindow(this, tvPickTime, width,
                        height);
                dateSelWin.showAtLocation(shoppingLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
                break;
            case R.id.sender_address:
                // Sender popup: handed deliveryDTO, LOCATION_FROM and tvSendAddress.
                PopupWindow locationSelWin = locationSelector.makePopupWindow(this, width, height,
                        deliveryDTO, Constant.LOCATION_FROM, tvSendAddress);
                locationSelWin.showAtLocation(shoppingLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initEvents so it does not outlive this activity.
        unregisterReceiver(broadcastReceiver);
    }
    
}
