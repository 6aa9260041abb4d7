/*
 * Shows an incoming order and lets the courier request it. initView reads the NearOrderDTO passed
 * in the Intent, fills in fee, distance, type logo, addresses and order number, and creates the
 * Handler. A tap on the round button checks the stored courier status: blank or "0" leads to the
 * courier application screen, the pending value shows a notice, and any other value asks
 * OrderService to request the order. OrderService is passed the Handler, which gets the MsgDTO
 * reply. Code 0 shows the reply's message; any other code opens GainActivity with the order id and
 * closes this screen.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.baidu.mapapi.model.LatLng;
import com.mirafen.dto.DistanceDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.NearOrderDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.service.OrderService;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

import java.text.DecimalFormat;

/**
 * request whether receive the order
 */
public class RequestOrderActivity extends ActionBarActivity implements OnClickListener {

	private CircleButton btnReqOrder;
	private TextView orderInfo, distanceToYou, orderNo, orderSendAddress, orderReceiveAddress;
	private ImageView orderTypeLogo, ivFrom;

	/**
	 * Two decimals with an optional integer part: 0.5 formats as .50 and 1234.567 as 1234.57.
	 */
	private static final DecimalFormat format = new DecimalFormat("#.00");

	/**
	 * Set from the Intent in initView; the click handler and the reply handler both read its order
	 * id.
	 */
	private NearOrderDTO nearOrderDTO;
	private OrderService orderService = new OrderService();

	private RequestOrderHandler requestOrderHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_request_order);

		this.initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.center_title)).setText("有新订单");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestOrderActivity.this.finish();
			}
		});
		btnReqOrder = (CircleButton) findViewById(R.id.btn_req_order);
		btnReqOrder.setOnClickListener(this);
		orderInfo = (TextView) findViewById(R.id.order_info);
		distanceToYou = (TextView) findViewById(R.id.distance_to_you);
		orderTypeLogo = (ImageView) findViewById(R.id.order_type_logo);

		orderSendAddress = (TextView) findViewById(R.id.order_send_address);
		orderReceiveAddress = (TextView) findViewById(R.id.order_receive_address);
		orderNo = (TextView) findViewById(R.id.order_no);

		ivFrom = (ImageView) findViewById(R.id.from_logo);

		// get the data from intent
		nearOrderDTO = (NearOrderDTO) getIntent().getSerializableExtra("nearOrderDTO");
		// The Intent must carry a NearOrderDTO under "nearOrderDTO", or this call throws and the
		// screen fails to open.
		OrderDTO orderDTO = nearOrderDTO.getOrder();
		orderInfo.setText(String.format("￥%s", orderDTO.getFee()));
		DistanceDTO distanceDTO = new DistanceDTO();
		// The courier's position comes from saved preferences rather than a live fix, so the
		// distance is only as current as the last stored coordinates.
		LatLng from = new LatLng(PreferencesUtil.getLatitude(this), PreferencesUtil.getLongitude(this));
		LatLng to = new LatLng(orderDTO.getLatitude(), orderDTO.getLongitude());
		distanceDTO.setFrom(from);
		distanceDTO.setTo(to);
		distanceToYou.setText(String.format("距你%s米", format.format(distanceDTO.getDistance())));

		// set order type logo resId
		String orderType = orderDTO.getOrderType();
		if ("1".equals(orderType)) {
			orderTypeLogo.setImageResource(R.drawable.delivery_mini_logo);
		} else if ("2".equals(orderType)) {
			orderTypeLogo.setImageResource(R.drawable.shopping_mini_logo);
		} else {
			// Any type other than "1" or "2", null included, gets this logo and hides the
			// from-logo, which the other two types leave visible.
			orderTypeLogo.setImageResource(R.drawable.agency_mini_logo);
			ivFrom.setVisibility(View.INVISIBLE);
		}

		orderSendAddress.setText(nearOrderDTO.getShipperAddress());
		orderReceiveAddress.setText(nearOrderDTO.getReceiveAddress());
		orderNo.setText(orderDTO.getOrderNo());
		// Created on the main thread during onCreate, so replies posted by OrderService are
		// handled on the UI thread.
		this.requestOrderHandler = new RequestOrderHandler();
	}

	/**
	 * handle the request order
	 */
	public class RequestOrderHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			MsgDTO msgDTO = (MsgDTO) data.getSerializable("MSG_KEY");
			// Only code 0 counts as a refusal; every other code is treated as the order being
			// granted.
			if (msgDTO.getCode() == 0) {
				Toast.makeText(RequestOrderActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(RequestOrderActivity.this, GainActivity.class);
				intent.putExtra("orderId", nearOrderDTO.getOrder().getId());
				startActivity(intent);
				// Closing here means Back from GainActivity does not return to this screen.
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_req_order: {
			String status = PreferencesUtil.getCourierStatus(this);
			// Blank means the user never applied to be a courier, so the application screen opens
			// instead of a request.
			if (StringUtil.isBlank(status)) {
				startActivity(new Intent(RequestOrderActivity.this, ApplyCourierActivity.class));
			} else if ("USER_PARAMS_COURIER_STATUS_DOING".equals(status)) {
				Toast.makeText(this, "您申请会员的请求正在审核中，请耐心等待", Toast.LENGTH_LONG).show();
			} else if ("0".equals(status)) {
				Toast.makeText(this, "非常抱歉，您申请会员的请求未通过，请重新申请", Toast.LENGTH_LONG).show();
				startActivity(new Intent(RequestOrderActivity.this, ApplyCourierActivity.class));
			} else {
				Toast.makeText(RequestOrderActivity.this, "抢单中...", Toast.LENGTH_SHORT).show();
				// The order id and the handler are passed on, and the handler later gets the
				// MsgDTO reply under MSG_KEY.
				orderService.requestOrder(this, nearOrderDTO.getOrder().getId(), requestOrderHandler);
			}
		}
			break;
		}
	}
}
