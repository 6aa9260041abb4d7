/*
 * Shows the delivery prepared by SendOrderActivity, fetches its base fee, lets the user add a
 * markup in steps of 5 and publishes the order. initView reads the DeliveryDTO extra, fills the
 * labels and asks PriceService for a price. SendOrderConfirmHandler stores the reply in basePrice,
 * which both the RangeBar listener and the submit button require. onClick copies the shown fee,
 * the markup and the payment choice onto the order and calls OrderService.publishDelivery, whose
 * reply reaches PublishDeliveryHandler. On success that handler opens OrderTraceActivity,
 * broadcasts the close action the form screen listens for, and finishes.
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
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.service.LocationService;
import com.mirafen.service.OrderService;
import com.mirafen.service.PriceService;

import java.text.DecimalFormat;
import java.util.Map;

public class SendOrderConfirmActivity extends ActionBarActivity  implements View.OnClickListener{

    /**
     * Formats the distance with two decimals and no forced leading digit: 1234.5 becomes 1234.50
     * and 0.5 becomes .50.
     */
    private static final DecimalFormat format = new DecimalFormat("#.00");
    
    private TextView addPrice;
    private RangeBar feePay;
    private TextView realPrice;
    private RadioGroup payType;
    private Button confirmBtn;
    /**
     * Null until a successful price reply arrives. The slider listener and the submit button both
     * check it before using any price.
     */
    private Double basePrice;
    
    private DeliveryDTO deliveryDTO;
    
    private PriceService priceService = new PriceService();
    private OrderService orderService = new OrderService();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_order_confirm);
        initView();
        initEvent();
    }

    private void initView() {
        //设置导航栏标题 
        final TextView tvTitle=(TextView) findViewById(R.id.center_title);
        tvTitle.setText("提交订单");
        final ImageView leftBtn=(ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Read with the same "deliveryDTO" key that SendOrderActivity uses. Its order was created
        // there, and onClick relies on that when it calls getOrder().
        deliveryDTO = (DeliveryDTO)getIntent().getSerializableExtra("deliveryDTO");
        TextView tvDistanceTitle = (TextView) findViewById(R.id.tv_distance_title);
        tvDistanceTitle.setText(format.format(deliveryDTO.getDistance())+"米");
        TextView tvWeightTitle= (TextView) findViewById(R.id.tv_weight_title);
        tvWeightTitle.setText(deliveryDTO.getItemWeight()+"千克");
        
        TextView tvSender = (TextView) findViewById(R.id.tv_sender);
        tvSender.setText(deliveryDTO.getShipperName());
        TextView tvSenderTelnum= (TextView) findViewById(R.id.tv_sender_telnum);
        tvSenderTelnum.setText(deliveryDTO.getShipperContact());
        TextView tvSenderAddress= (TextView) findViewById(R.id.tv_sender_address);
        tvSenderAddress.setText(deliveryDTO.getShipperAddress());
        
        TextView tvReceiver= (TextView) findViewById(R.id.tv_receiver);
        tvReceiver.setText(deliveryDTO.getReceiverName());
        TextView tvReceiverTelnum= (TextView) findViewById(R.id.tv_receiver_telnum);
        tvReceiverTelnum.setText(deliveryDTO.getReceiverContact());
        TextView tvReceiverAddress= (TextView) findViewById(R.id.tv_receiver_address);
        tvReceiverAddress.setText(deliveryDTO.getReceiverAddress());
        
        confirmBtn = (Button) findViewById(R.id.btn_submit);
        
        feePay = (RangeBar) findViewById(R.id.fee_pay);
        addPrice = (TextView) findViewById(R.id.tv_add_price);
        realPrice = (TextView) findViewById(R.id.tv_real);
        // After these lookups, the fee request passes distance, weight, 0.0 as its third argument
        // and the city taken from the shipper address. It answers through a new
        // SendOrderConfirmHandler.
        payType = (RadioGroup) findViewById(R.id.rg_pay_type);
        
        // 计算费用
        priceService.calculate(deliveryDTO.getDistance(), deliveryDTO.getItemWeight(), 0.0, 
                LocationService.getCity(deliveryDTO.getShipperAddress()), 
                new SendOrderConfirmHandler());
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
                // Each slider step adds 5元 to the base price. With the left thumb at index 3 the
                // added amount is 15元, and with a base of 20.0 the real price is 35.0元.
                int add = leftThumbIndex * 5;
                addPrice.setText(add+"元");
                double real = basePrice + add;
                realPrice.setText(real+"元");
            }
        });
    }
    
    
    /**
     * Handles the reply to the price request. It is created on the main thread in initView, so
     * handleMessage runs there and may update views.
     */
    public class SendOrderConfirmHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            // Code 1 means a price was computed, and its data is the Double fee. Any other code
            // shows the reply message and leaves basePrice null, which keeps submit blocked.
            if(msgDTO.getCode() == 1){
                // 获取计算出的价格
                basePrice = (Double) msgDTO.getData();
                
                // 传入参数--》数据渲染
                ((TextView) findViewById(R.id.tv_pay_title)).setText(String.valueOf(basePrice)+"元");
                ((TextView) findViewById(R.id.tv_base_pay)).setText(String.valueOf(basePrice)+"元");
                realPrice.setText(String.valueOf(basePrice)+"元");
            }else{
                Toast.makeText(SendOrderConfirmActivity.this, msgDTO.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Handles the publish reply. The button is re-enabled first, so a failed publish can be
     * retried.
     */
    public class PublishDeliveryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            confirmBtn.setClickable(true);
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            if(msgDTO.getCode() == 0){
                // 保存失败
                Toast.makeText(SendOrderConfirmActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
            }else{
                // On success the reply data is a map holding orderId and count, and both are
                // forwarded to OrderTraceActivity as long extras.
                Map<String, Integer> resultMap = (Map<String,Integer>)msgDTO.getData();
                // 保存成功，跳转到订单追踪
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("orderId", resultMap.get("orderId"));
                bundle.putLong("count", resultMap.get("count"));
                intent.setClass(SendOrderConfirmActivity.this, OrderTraceActivity.class);
                intent.putExtras(bundle);
                SendOrderConfirmActivity.this.startActivity(intent);
                // 通知下单页面关闭
                Intent closeIntent = new Intent();
                // This is the same action string SendOrderActivity registers its receiver for, so
                // the form screen is notified that the order was placed before this screen
                // finishes.
                closeIntent.setAction("CLOSE_ACTION_SEND_ORDER");
                SendOrderConfirmActivity.this.sendBroadcast(closeIntent);
                SendOrderConfirmActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // no price yet: there is no fee to pay or publish
            if (basePrice == null) {
                // Without a base price there is nothing to publish, so the click only shows a
                // toast and the button stays enabled.
                Toast.makeText(this, "费用还没有算出来哦。", Toast.LENGTH_SHORT).show();
                break;
            }
            // Stays disabled until PublishDeliveryHandler answers, which blocks a second submit
            // while the first is pending.
            confirmBtn.setClickable(false);
            // Fee and markup are parsed back from the label text after stripping 元. These labels
            // must therefore hold only a number plus that suffix, which is how the slider listener
            // and the price handler write them.
            deliveryDTO.getOrder().setFee(Double.parseDouble(realPrice.getText().toString().replaceAll("元","")));
            deliveryDTO.getOrder().setMarkUp(Double.parseDouble(addPrice.getText().toString().replaceAll("元","")));
            // Payment is stored as the text of the checked radio button, not as its id.
            RadioButton checkRadio=(RadioButton)findViewById(payType.getCheckedRadioButtonId()); 
            deliveryDTO.getOrder().setPayment(checkRadio.getText().toString());
            orderService.publishDelivery(this, deliveryDTO, new PublishDeliveryHandler());
        default:
            break;
        }
    }
}
