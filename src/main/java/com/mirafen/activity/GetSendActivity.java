/*
 * Screen for the pickup-and-deliver step, shared by delivery, shopping and agency orders. It takes
 * the order DTO passed under orderDetail, fills the views by its runtime type, and records a phone
 * number for the call button for delivery and shopping only. The ready button forwards the same
 * DTO onward. Delivery goes to SendVerifyActivity after an SMS code is sent, while shopping and
 * agency go to SendingActivity. A receiver for CLOSE_ACTION_REQUEST_ORDER is registered in
 * initEvent and removed in onDestroy.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.service.SmsService;

import java.io.Serializable;
import java.util.Date;

/**
 * 取件 送件通用
 */
public class GetSendActivity extends ActionBarActivity implements
		OnClickListener {
    /**
     * The DTO received from the previous screen; its runtime type decides every branch in initView
     * and onClick.
     */
    private Serializable orderDetail;
	private ImageView fromLogo;

	private ImageView orderTypeLogo;
	private TextView orderInfo;
	private TextView orderSendAddress;

	private TextView sender;
	private Button telSender;

	private TextView orderNo;
	private TextView requirement;
	private TextView detailType;
	private TextView payType;

	private Button btnReady;

    private SmsService smsService = new SmsService();
    private CloseOrderBroadcastReceiver broadcastReceiver;
	
	/**
	 * Set only for delivery (the shipper's phone) and shopping (the receiver's phone).
	 * Agency orders leave it null and never attach the call listener.
	 */
	private String telNumber;//发包人、 送达人电话号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_send);
		
		initView();
		initEvent();
	}
	
	private void initView() {
        TextView title = (TextView) findViewById(R.id.center_title);
        title.setText("取件");
        
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetSendActivity.this.finish();
			}
		});
        
        fromLogo = (ImageView) findViewById(R.id.from_logo);
        
        orderTypeLogo = (ImageView) findViewById(R.id.order_type_logo);
        orderInfo = (TextView) findViewById(R.id.order_info);
        orderSendAddress = (TextView) findViewById(R.id.order_send_address);
        
        sender = (TextView) findViewById(R.id.tv_sender_title);
        telSender = (Button) findViewById(R.id.btn_tel_sender);
        
        orderNo = (TextView) findViewById(R.id.order_no);//订单编号
        requirement = (TextView) findViewById(R.id.tv_special_req);//备注
        detailType = (TextView) findViewById(R.id.order_detail_type);//物品类型
        
        payType = (TextView) findViewById(R.id.tv_pay_type);
        
        btnReady = (Button) findViewById(R.id.btn_ready_send);
        
        // If this extra is missing or of another type, none of the branches below runs and the
        // views keep their layout defaults.
        orderDetail = this.getIntent().getSerializableExtra("orderDetail");
        
        //初始化界面
    	if(orderDetail instanceof DeliveryDTO) {
    		DeliveryDTO deliveryDTO = (DeliveryDTO) orderDetail;
    		
    		if(deliveryDTO != null) {
    			OrderDTO orderDTO = deliveryDTO.getOrder();
    			
    			// Puts fee, distance and weight on one line: fee 12, distance 800 and weight 2.5
    			// give "￥12 / 800米 / 2.5公斤".
    			orderInfo.setText(String.format("￥%s / %s米 / %s公斤", orderDTO.getFee(), deliveryDTO.getDistance(), deliveryDTO.getItemWeight()));
    			orderTypeLogo.setImageResource(R.drawable.delivery_mini_logo);
    	
    			orderSendAddress.setText(deliveryDTO.getShipperAddress());
    			
    			sender.setText(String.format("寄件人： %s", deliveryDTO.getShipperName()));
    			telNumber = deliveryDTO.getShipperContact();
    			// The call listener is attached only once a number is known; the agency branch
    			// never attaches it, so the call button does nothing there.
    			telSender.setOnClickListener(this);
    			
    			orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));
    			requirement.setText(String.format("备注：%s", deliveryDTO.getRequirement()));
    			detailType.setText(String.format("物品：%s", deliveryDTO.getItemType()));
    			
    			payType.setText(String.format("付款方式：%s", orderDTO.getPayment()));
    		}
    	} else if(orderDetail instanceof ShoppingDTO) {
    		ShoppingDTO shoppingDTO = (ShoppingDTO) orderDetail;
    		if(shoppingDTO != null) {
    			OrderDTO orderDTO = shoppingDTO.getOrder();
    			
    			orderInfo.setText(String.format("￥%s / %s米 / %s公斤", orderDTO.getFee(), shoppingDTO.getDistance(), shoppingDTO.getItemWeight()));
    			orderTypeLogo.setImageResource(R.drawable.shopping_mini_logo);
    			
    			orderSendAddress.setText(shoppingDTO.getSepcifiedShopAddress());
    			
    			sender.setText(String.format("下单人： %s", shoppingDTO.getReceiverName()));
    			telNumber = shoppingDTO.getReceiverContact();
    			telSender.setOnClickListener(this);
    			
    			orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));
    			requirement.setText(String.format("备注：%s", shoppingDTO.getRequirement()));
    			detailType.setText(String.format("物品：%s", shoppingDTO.getItemType()));
    			
    			payType.setText(String.format("付款方式：%s", orderDTO.getPayment()));
    			
    			// Only the shopping branch relabels the ready button.
    			btnReady.setText("我已购买");
    		}
    	} else if(orderDetail instanceof AgencyDTO) {
    		// Agency changes the screen title through the title view bound at the top of initView.
    		title.setText("去帮忙");
    		
    		AgencyDTO agencyDTO = (AgencyDTO) orderDetail;
    		if(agencyDTO != null) {
    			OrderDTO orderDTO = agencyDTO.getOrder();
    			
    			orderInfo.setText(String.format("￥%s ", orderDTO.getFee()));
    			orderTypeLogo.setImageResource(R.drawable.agency_mini_logo);
    			
    			fromLogo.setImageResource(R.drawable.end_logo);
    			
    			orderSendAddress.setText(agencyDTO.getAgencyAddress());
    			
    			// Agency shows its type in the sender slot, indented with spaces, and hides the
    			// item row; the remark text is not filled for this type.
    			sender.setText("    " + agencyDTO.getAgencyType());
    			
    			detailType.setVisibility(View.INVISIBLE);
    			
    			orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));
    			
    	
    			payType.setText(String.format("付款方式：%s", orderDTO.getPayment()));
    			
    		}
    	}
        
	}
	
	private void initEvent() {
		btnReady.setOnClickListener(this);

		//订单关闭广播
        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
        registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_tel_sender:
			//打电话给发包人或者下单人
			if(!TextUtils.isEmpty(telNumber) && TextUtils.isDigitsOnly(telNumber)){
				Uri uri = Uri.parse("tel:" + telNumber);
				intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
			break;
			
		case R.id.btn_ready_send:
			bundle = new Bundle();
			
			intent = new Intent();
			if(orderDetail instanceof DeliveryDTO){
				// A missing or non-digit number skips the SMS step, and SMS_CODE is then absent
				// from the bundle sent to SendVerifyActivity.
				if(!TextUtils.isEmpty(telNumber) && TextUtils.isDigitsOnly(telNumber)){
					// getSms supplies the code, takeSms receives it along with the shipper's
					// number, and the same code travels on under SMS_CODE.
					String code = smsService.getSms();
					smsService.takeSms(telNumber, code);
					
					bundle.putString("SMS_CODE", code);
				}
				
				intent.setClass(this, SendVerifyActivity.class);
			} else if(orderDetail instanceof ShoppingDTO) {
				ShoppingDTO shoppingDTO = (ShoppingDTO) orderDetail;
				// Sets the actual delivery time to now on the object held here, before it is
				// serialized into the next intent.
				shoppingDTO.setReallyDeliveryTime(new Date());
				
				intent.setClass(this, SendingActivity.class);
			} else if(orderDetail instanceof AgencyDTO) {
				intent.setClass(this, SendingActivity.class);
			}
			
			bundle.putSerializable("orderDetail", orderDetail);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
        // Pairs with the registration in initEvent.
        unregisterReceiver(broadcastReceiver);
    }

}
