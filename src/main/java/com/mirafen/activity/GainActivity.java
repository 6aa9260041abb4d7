/*
 * Shows an order the courier has just grabbed. It loads the order by the id in the launching
 * intent and fills one shared layout differently for delivery, shopping and agency orders.
 * onCreate binds the views and then calls OrderService.getOrder, whose reply arrives in
 * GainHandler; that handler converts the payload to the matching DTO, fills the views and keeps
 * the DTO in orderDetail. The call button forwards orderDetail to TelSenderActivity, and the
 * cancel button asks OrderService to cancel by orderId. A receiver for CLOSE_ACTION_REQUEST_ORDER
 * stays registered from initEvent until onDestroy.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.service.OrderService;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;

//抢到了！
public class GainActivity extends ActionBarActivity implements OnClickListener {
	
	private TextView orderNo;
	private ImageView orderTypeLogo;
	private TextView senderTitle;
	private TextView sender;
	private TextView senderTelnumTitle;
	private TextView senderTelnum;
	private TextView senderAddress;
	private TextView senderAddressTitle;
	private TextView receiverTitle;
	private TextView receiver;
	private TextView receiverTelnum;
	private TextView receiverAddress;
	private TextView receiverAddressTitle;
	private TextView specialReq;
	private TextView payFee;
	private TextView payType;
	private Button btnTelSender;
	private Button btnCancelOrder;
	
	/**
	 * Read from the launching intent's orderId extra, and 0 when that extra is absent; the same id
	 * is used both to load and to cancel the order.
	 */
	private Long orderId;
	
    private OrderService orderService = new OrderService();
    private CloseOrderBroadcastReceiver broadcastReceiver;

    //地图
    private MapView mMapView = null;
	/**
	 * One Jackson mapper shared by all instances; convertValue turns the untyped data of a MsgDTO
	 * into a DeliveryDTO, ShoppingDTO or AgencyDTO.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Holds the DTO built by GainHandler. It is null until a successful reply arrives, and stays
	 * null if the type string matches none of the three known types.
	 */
	private Serializable orderDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gain);
		
		// initView must run before initEvent, because initEvent attaches listeners to the buttons
		// that initView looks up.
		initView();
		initEvent();
	}
	
	private void initView() {
        TextView title = (TextView) findViewById(R.id.center_title);
        title.setText("抢到了！");
        
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GainActivity.this.finish();
			}
        });
        
        //获取地图控件引用  
        mMapView = (MapView) findViewById(R.id.bmapView);
        
		btnTelSender = (Button) findViewById(R.id.btn_tel_sender);		
		btnCancelOrder = (Button) findViewById(R.id.btn_cancel_order);
		
		orderNo = (TextView) findViewById(R.id.order_no);
		orderTypeLogo = (ImageView) findViewById(R.id.order_type_logo);
		senderTitle = (TextView) findViewById(R.id.tv_sender_title);
		sender = (TextView) findViewById(R.id.tv_sender);
		
		senderTelnumTitle = (TextView) findViewById(R.id.tv_sender_telnum_title);
		senderTelnum = (TextView) findViewById(R.id.tv_sender_telnum);
		
		senderAddress = (TextView) findViewById(R.id.tv_sender_address);
		senderAddressTitle = (TextView) findViewById(R.id.tv_sender_address_title);
		
		receiverTitle = (TextView) findViewById(R.id.tv_receiver_title);
		receiver = (TextView) findViewById(R.id.tv_receiver);
		receiverTelnum = (TextView) findViewById(R.id.tv_receiver_telnum);
		receiverAddressTitle = (TextView) findViewById(R.id.tv_receiver_address_title);
		receiverAddress = (TextView) findViewById(R.id.tv_receiver_address);
		payFee = (TextView) findViewById(R.id.tv_pay_fee);
		payType = (TextView) findViewById(R.id.tv_pay_type);
		specialReq = (TextView) findViewById(R.id.tv_special_req);
		
		orderId = this.getIntent().getLongExtra("orderId", 0);
		
        // The request starts only after every view is bound, because GainHandler writes straight
        // into those fields when the reply arrives.
        orderService.getOrder(this, orderId, new GainHandler());
	}

	private void initEvent() {
		btnTelSender.setOnClickListener(this);
		btnCancelOrder.setOnClickListener(this);

		//订单关闭广播
        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
        // Registered here and unregistered in onDestroy; each activity instance owns its own
        // receiver.
        registerReceiver(broadcastReceiver, intentFilter);
	}
	

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_tel_sender:
			//打电话给发布人
			bundle = new Bundle();
			// If GainHandler has not yet filled orderDetail, this puts null under the key, so
			// TelSenderActivity receives no order.
			bundle.putSerializable("orderDetail", orderDetail);
			
			intent = new Intent();
			intent.setClass(this, TelSenderActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.btn_cancel_order:
			// 取消订单
			orderService.cancelOrder(this, orderId, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable(
							"MSG_KEY");

					// In this reply a code of 0 means the cancel did not happen: the server
					// message is shown and the screen stays open. Any other code counts as success
					// and closes the activity.
					if (msgDTO.getCode() == 0) {
						Toast.makeText(GainActivity.this, msgDTO.getMsg(),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(GainActivity.this, "订单已取消",
								Toast.LENGTH_LONG).show();
						GainActivity.this.finish();
					}
				}
			});
			break;

		default:
			break;
		}
	}
	
	@Override
    public void onDestroy() {
    	// super.onDestroy runs first, then the map is released and the receiver registered in
    	// initEvent is removed; without the unregister call, the receiver would leak with the
    	// finished activity.
    	super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理  
        mMapView.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理  
        mMapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理  
        mMapView.onPause();
    }
    
    
	/**
	 * Built with no looper argument inside initView, so it runs on the main thread. The Message
	 * carries a MsgDTO under MSG_KEY. Code 0 means the order could not be loaded, so the text is
	 * shown and the activity closes. Otherwise msg names the order type and data holds the order,
	 * which is mapped to that type's DTO.
	 */
	public class GainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable(
					"MSG_KEY");
			
			if (msgDTO.getCode() == 0) {
				Toast.makeText(GainActivity.this, msgDTO.getMsg(),
						Toast.LENGTH_LONG).show();
				GainActivity.this.finish();
			} else {
				String orderType = msgDTO.getMsg();

				// Delivery keeps the layout's default labels and fills the sender rows from the
				// shipper fields.
				if ("delivery".equals(orderType)) {
					DeliveryDTO deliveryDTO = mapper.convertValue(
							msgDTO.getData(), DeliveryDTO.class);

					// Stamps the local object with the current time as its take time; that copy is
					// what is later passed to TelSenderActivity.
					deliveryDTO.setTakeTime(new Date());

					orderNo.setText(deliveryDTO.getOrder().getOrderNo());
					orderTypeLogo
							.setImageResource(R.drawable.delivery_mini_logo);
					sender.setText(deliveryDTO.getShipperName());

					senderTelnum.setText(deliveryDTO.getShipperContact());
					senderAddress.setText(deliveryDTO.getShipperAddress());

					receiver.setText(deliveryDTO.getReceiverName());
					receiverTelnum.setText(deliveryDTO.getReceiverContact());
					receiverAddress.setText(deliveryDTO.getReceiverAddress());
					specialReq.setText(deliveryDTO.getRequirement());
					// The fee is shown with 元 appended, so a fee of 15 becomes "15元".
					payFee.setText(deliveryDTO.getOrder().getFee() + "元");
					payType.setText(deliveryDTO.getOrder().getPayment());
					
					orderDetail = deliveryDTO;
				} else if ("shopping".equals(orderType)) {
					ShoppingDTO shoppingDTO = mapper.convertValue(
							msgDTO.getData(), ShoppingDTO.class);

					shoppingDTO.setDeliveryTime(new Date());
					orderNo.setText(shoppingDTO.getOrder().getOrderNo());
					orderTypeLogo
							.setImageResource(R.drawable.shopping_mini_logo);
					// Shopping reuses the sender row for the item type and hides the sender phone
					// row; INVISIBLE keeps the row's space, so the layout does not shift.
					senderTitle.setText("物品类型：");
					sender.setText(shoppingDTO.getItemType());

					senderTelnumTitle.setVisibility(View.INVISIBLE);
					senderTelnum.setVisibility(View.INVISIBLE);
					senderAddressTitle.setText("商店地址:");
					senderAddress.setText(shoppingDTO.getSepcifiedShopAddress());

					receiver.setText(shoppingDTO.getReceiverName());
					receiverTelnum.setText(shoppingDTO.getReceiverContact());
					receiverAddress.setText(shoppingDTO.getReceiverAddress());
					specialReq.setText(shoppingDTO.getRequirement());
					payFee.setText(shoppingDTO.getOrder().getFee() + "元");
					payType.setText(shoppingDTO.getOrder().getPayment());
					
					orderDetail = shoppingDTO;
				} else if ("agency".equals(orderType)) {
					AgencyDTO agencyDTO = mapper.convertValue(
							msgDTO.getData(), AgencyDTO.class);

					agencyDTO.setInPlaceTime(new Date());
					orderNo.setText(agencyDTO.getOrder().getOrderNo());
					orderTypeLogo.setImageResource(R.drawable.agency_mini_logo);
					senderTitle.setText("订单类型：");
					sender.setText(agencyDTO.getAgencyType());

					senderTelnumTitle.setVisibility(View.INVISIBLE);
					senderTelnum.setVisibility(View.INVISIBLE);
					senderAddressTitle.setText("指定地址:");
					senderAddress.setText(agencyDTO.getAgencyAddress());

					// Agency relabels the receiver row as the person who placed the order and
					// hides the receiver address row.
					receiverTitle.setText("下单人：");
					receiver.setText(agencyDTO.getReceiverName());
					receiverTelnum.setText(agencyDTO.getReceiverContact());
					
					receiverAddressTitle.setVisibility(View.INVISIBLE);
					receiverAddress.setVisibility(View.INVISIBLE);
					specialReq.setText(agencyDTO.getRequirement());
					payFee.setText(agencyDTO.getOrder().getFee() + "元");
					payType.setText(agencyDTO.getOrder().getPayment());
					
					orderDetail = agencyDTO;
				}

			}

		}
	}
}
