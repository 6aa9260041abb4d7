/*
 * Shows the fee for a ShoppingDTO passed from ShoppingOrderActivity and publishes the order.
 * initView reads the DTO, fills the summary views and starts a price request whose reply lands in
 * ShoppingOrderConfirmHandler, which sets basePrice. Until a successful reply, basePrice stays
 * null, and the range-bar listener and submit button both do nothing with prices. Submit copies
 * the shown total, markup and payment choice into the nested order and publishes it.
 * PublishShoppingHandler then opens OrderTraceActivity, broadcasts the close action that
 * ShoppingOrderActivity listens for, and finishes.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.service.LocationService;
import com.mirafen.service.OrderService;
import com.mirafen.service.PriceService;
import com.mirafen.util.PreferencesUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 找帮购订单确认计价页面
 * 
 */
public class ShoppingOrderConfirmActivity extends ActionBarActivity implements View.OnClickListener {
    
    private final PriceService priceService = new PriceService();
    
    private final OrderService orderService = new OrderService();
    
    /**
     * Two decimals, e.g. 1234.5 gives 1234.50; values under one lose the leading zero, so 0.5
     * gives .50.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.00");
    
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    private ShoppingDTO shoppingDTO;
    
    /**
     * Service fee plus goods cost; null until ShoppingOrderConfirmHandler gets a success reply,
     * and the listener and submit both check for that null.
     */
    private Double basePrice;
    
    private Button confirmBtn;
    
    /**
     * Each step of its left thumb adds 5 to the total.
     */
    private RangeBar feePay;
    
    private TextView addPrice;
    
    private TextView realPrice;
    
    private RadioGroup payType;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopping_order_confirm);
        initView();
        initEvent();
    }
    
    private void initView() {
        TextView centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("计算费用");
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingOrderConfirmActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        // Must carry the shoppingDTO extra put by ShoppingOrderActivity; it is dereferenced right
        // after.
        shoppingDTO = (ShoppingDTO) intent.getSerializableExtra("shoppingDTO");
        ((TextView) findViewById(R.id.tv_distance_title)).setText(decimalFormat
                .format(shoppingDTO.getDistance()) + "米");
        ((TextView) findViewById(R.id.tv_weight_title)).setText(shoppingDTO.getItemWeight() + "千克");
        ((TextView) findViewById(R.id.tv_sender)).setText(PreferencesUtil.getUsername(this));
        ((TextView) findViewById(R.id.tv_sender_telnum)).setText(PreferencesUtil.getPhone(this));
        ((TextView) findViewById(R.id.tv_sender_address)).setText(shoppingDTO
                .getSepcifiedShopAddress());
        ((TextView) findViewById(R.id.tv_order_time)).setText(dateFormat.format(shoppingDTO
                .getBookTime()));
        confirmBtn = (Button) findViewById(R.id.btn_submit);
        feePay = (RangeBar) findViewById(R.id.fee_pay);
        addPrice = (TextView) findViewById(R.id.tv_add_price);
        realPrice = (TextView) findViewById(R.id.tv_real);
        payType = (RadioGroup) findViewById(R.id.rg_pay_type);
        // Passes distance, weight, a zero third amount and the city taken from the shop address;
        // the result arrives later through the handler, not as a return value.
        priceService.calculate(shoppingDTO.getDistance(), shoppingDTO.getItemWeight(), 0D,
                LocationService.getCity(shoppingDTO.getSepcifiedShopAddress()),
                new ShoppingOrderConfirmHandler());
    }
    
    private void initEvent() {
        confirmBtn.setOnClickListener(this);
        feePay.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
                    int rightThumbIndex) {
                // no price yet (it has not arrived, or the request failed): nothing to add to
                if (basePrice == null) {
                    return;
                }
                // e.g. a left thumb at index 3 adds 15, so a basePrice of 33.0 shows a total of
                // 48.0元.
                int add = leftThumbIndex * 5;
                addPrice.setText(add + "元");
                double real = basePrice + add;
                realPrice.setText(real + "元");
            }
        });
        
    }
    
    public class ShoppingOrderConfirmHandler extends Handler {
        
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            if (msgDTO.getCode() == 1) {
                // Success only on code 1: the returned service fee, which must be a Double, plus
                // unit price times quantity, e.g. 8.0 + 12.5 × 2 = 33.0, shown in three views.
                basePrice = (Double) msgDTO.getData()
                        + shoppingDTO.getItemPrice() * shoppingDTO.getItemNum();
                ((TextView) findViewById(R.id.tv_pay_title)).setText(basePrice + "元");
                ((TextView) findViewById(R.id.tv_base_pay)).setText(basePrice + "元");
                realPrice.setText(basePrice + "元");
            } else {
                // On failure basePrice stays null, so submit keeps refusing.
                Toast.makeText(ShoppingOrderConfirmActivity.this, msgDTO.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    
    public class PublishShoppingHandler extends Handler {
        
        @SuppressWarnings({"unchecked" })
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Enabled again on any reply, success or failure, because onClick disabled it before
            // publishing.
            confirmBtn.setClickable(true);
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            // Code 0 is failure; any other code is taken as success, with data read as a map
            // holding orderId and count.
            if (msgDTO.getCode() == 0) {
                Toast.makeText(ShoppingOrderConfirmActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG)
                        .show();
            } else {
                Map<String, Integer> resultMap = (Map<String, Integer>) msgDTO.getData();
                Intent traceIntent = new Intent();
                Bundle bundle = new Bundle();
                // The Integer map values are widened to long for the trace screen.
                bundle.putLong("orderId", resultMap.get("orderId"));
                bundle.putLong("count", resultMap.get("count"));
                traceIntent.setClass(ShoppingOrderConfirmActivity.this, OrderTraceActivity.class);
                traceIntent.putExtras(bundle);
                startActivity(traceIntent);
                // Signals ShoppingOrderActivity, which registered for this action, that the order
                // is published; this screen then closes as well.
                Intent closeIntent = new Intent();
                closeIntent.setAction("CLOSE_ACTION_SHOPPING_ORDER");
                sendBroadcast(closeIntent);
                ShoppingOrderConfirmActivity.this.finish();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // no price yet: there is no fee to pay or publish
                if (basePrice == null) {
                    Toast.makeText(this, "费用还没有算出来哦。", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Stays disabled until PublishShoppingHandler replies. Fee and markup are parsed
                // back from the view text after stripping 元, so both views must show a plain
                // number followed by 元.
                confirmBtn.setClickable(false);
                // 提交订单
                shoppingDTO.getOrder().setFee(
                        Double.parseDouble(realPrice.getText().toString().replaceAll("元", "")));
                shoppingDTO.getOrder().setMarkUp(
                        Double.parseDouble(addPrice.getText().toString().replaceAll("元", "")));
                // A payment option must be checked; its label text becomes the order's payment.
                RadioButton checkRadio = (RadioButton) findViewById(payType
                        .getCheckedRadioButtonId());
                shoppingDTO.getOrder().setPayment(checkRadio.getText().toString());
                orderService.publishShopping(ShoppingOrderConfirmActivity.this, shoppingDTO,
                        new PublishShoppingHandler());
                break;
            default:
                break;
        }
    }
    
}
