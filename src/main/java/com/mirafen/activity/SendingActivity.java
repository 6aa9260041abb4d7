/*
 * Shows an in-progress order that may be a delivery, shopping or agency order, filling one shared
 * layout differently for each kind. The screen offers a button to call the recipient and a button
 * to report arrival. The arrived button generates a code through SmsService and sends it to the
 * recipient's number. It then passes the order, plus the code under SMS_CODE, to
 * ArrivedVerifyActivity. initView must run before initEvent, because initEvent uses the buttons it
 * looks up and the timer reads the takeTime it sets; onDestroy cancels the timer and unregisters
 * the close-order receiver that initEvent created.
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
import java.util.Timer;
import java.util.TimerTask;

public class SendingActivity extends ActionBarActivity implements
		OnClickListener {
	private TextView calculateTime;
	private Timer timer = new Timer();
	/**
	 * Start of the elapsed time; it comes from getTakeTime, getDeliveryTime or getInPlaceTime
	 * depending on the order kind.
	 */
	private Date takeTime;
	private TextView orderInfo;

	private ImageView orderTypeLogo;
	private TextView orderReceiveAddress;
	private TextView receive;
	private TextView orderNo;
	private TextView requirement;
	private TextView detailType;
	private TextView payType;
	private Button arrived;
	private Button telReceive;

	/**
	 * Used only in onClick, both to create the arrival code and to send it.
	 */
	private SmsService smsService = new SmsService();
	private CloseOrderBroadcastReceiver broadcastReceiver;

	private String telNumber;
	private Serializable orderDetail;

	/**
	 * Runs on the timer thread and posts to the UI thread; takeTime must already be set by
	 * initView when the first tick arrives one second after scheduling.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Worked example: 90 minutes elapsed gives diff 5,400,000 ms, minutes 90 and
					// hours 1, so the label shows 01 : 30.
					long diff = System.currentTimeMillis()
							- takeTime.getTime();
					long second = diff / 1000;
					long minutes = second / 60;
					long hours = minutes / 60;
					calculateTime.setText(String.format("计时： %02d : %02d",
							hours, minutes % 60));
				}

			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sending);
		initView();
		initEvent();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText("派送中");

		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendingActivity.this.finish();
			}
		});

		this.arrived = (Button) findViewById(R.id.btn_arrived);
		this.calculateTime = (TextView) findViewById(R.id.calculate_time);
		this.orderTypeLogo = (ImageView) findViewById(R.id.order_type_logo);
		this.orderInfo = (TextView) findViewById(R.id.order_info);
		this.orderReceiveAddress = (TextView) findViewById(R.id.order_receive_address);
		this.receive = (TextView) findViewById(R.id.tv_receive_title);

		this.telReceive = (Button) findViewById(R.id.btn_tel_receive);

		this.orderNo = (TextView) findViewById(R.id.order_no);
		this.requirement = (TextView) findViewById(R.id.tv_special_req);
		this.detailType = (TextView) findViewById(R.id.order_detail_type);
		this.payType = (TextView) findViewById(R.id.tv_pay_type);

		Intent intent = getIntent();

		// 订单类型决定显示样式
		this.orderDetail = intent.getSerializableExtra("orderDetail");
		// Each branch sets the logo, start time, phone number and labels from its own type; an
		// order matching none of the three leaves takeTime and telNumber null.
		if (orderDetail instanceof DeliveryDTO) {
			this.orderTypeLogo.setImageResource(R.drawable.delivery_mini_logo);
			DeliveryDTO deliveryDTO = (DeliveryDTO) orderDetail;
			if (deliveryDTO != null) {
				takeTime = deliveryDTO.getTakeTime();
				OrderDTO orderDTO = deliveryDTO.getOrder();
				this.orderInfo.setText(String.format("￥%s / %s米 / %s公斤",
						orderDTO.getFee(), deliveryDTO.getDistance(),
						deliveryDTO.getItemWeight()));
				this.orderReceiveAddress
						.setText(deliveryDTO.getReceiverAddress());
				this.receive.setText(String.format("收件人： %s",
						deliveryDTO.getReceiverName()));
				this.telNumber = deliveryDTO.getReceiverContact();
				this.orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));
				this.requirement.setText(String.format("备注：%s",
						deliveryDTO.getRequirement()));
				this.detailType.setText(String.format("物品：%s",
						deliveryDTO.getItemType()));
				this.payType.setText(String.format("付款方式：%s",
						orderDTO.getPayment()));
			}
		} else if (orderDetail instanceof ShoppingDTO) {
			this.orderTypeLogo.setImageResource(R.drawable.shopping_mini_logo);
			ShoppingDTO shoppingDTO = (ShoppingDTO) orderDetail;
			if (shoppingDTO != null) {
				takeTime = shoppingDTO.getDeliveryTime();
				OrderDTO orderDTO = shoppingDTO.getOrder();
				// Shopping orders use the same fee, distance and weight format as delivery orders.
				this.orderInfo.setText(String.format("￥%s / %s米 / %s公斤",
						orderDTO.getFee(), shoppingDTO.getDistance(),
						shoppingDTO.getItemWeight()));
				this.orderReceiveAddress.setText(shoppingDTO
						.getReceiverAddress());
				this.receive.setText(String.format("收件人： %s",
						shoppingDTO.getReceiverName()));
				this.telNumber = shoppingDTO.getReceiverContact();
				this.orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));
				this.requirement.setText(String.format("备注：%s",
						shoppingDTO.getRequirement()));
				this.detailType.setText(String.format("物品：%s",
						shoppingDTO.getItemType()));
				this.payType.setText(String.format("付款方式：%s",
						orderDTO.getPayment()));
			}
		} else if (orderDetail instanceof AgencyDTO) {
			this.orderTypeLogo.setImageResource(R.drawable.agency_mini_logo);
			// Agency orders also rename the header, and their summary line shows only the fee.
			title.setText("帮忙中");

			AgencyDTO agencyDTO = (AgencyDTO) orderDetail;
			if (agencyDTO != null) {
				takeTime = agencyDTO.getInPlaceTime();
				OrderDTO orderDTO = agencyDTO.getOrder();
				this.orderInfo.setText(String.format("￥%s", orderDTO.getFee()));
				this.orderReceiveAddress.setText(agencyDTO.getAgencyAddress());
				// Prefixed with four spaces instead of the name label used by the other kinds.
				this.receive.setText("    " + agencyDTO.getAgencyType());
				this.telNumber = agencyDTO.getReceiverContact();
				this.orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));
				this.requirement.setText(String.format("备注：%s",
						agencyDTO.getRequirement()));
				// INVISIBLE keeps the view's space in the layout, so the rows below it do not
				// shift.
				this.detailType.setVisibility(View.INVISIBLE);
				this.payType.setText(String.format("付款方式：%s",
						orderDTO.getPayment()));
			}
		}
	}

	private void initEvent() {
		this.arrived.setOnClickListener(this);
		this.telReceive.setOnClickListener(this);

		// The first tick comes after one second and then every minute.
		timer.schedule(task, 1000, 60 * 1000);
		// This must be paired with the unregisterReceiver in onDestroy.
		broadcastReceiver = new CloseOrderBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_arrived:
			// 获取验证码并自动接收验证码
			Bundle bundle = new Bundle();
			// The order is forwarded unchanged, whether or not a code is added.
			bundle.putSerializable("orderDetail", this.orderDetail);

			// A code is created and sent only for a non-empty, all-digit number; otherwise the
			// bundle lacks SMS_CODE and the next screen starts without it.
			if (!TextUtils.isEmpty(this.telNumber)
					&& TextUtils.isDigitsOnly(this.telNumber)) {
				String sms = smsService.getSms();
				// The same generated value is handed to receiveSms with the number and also stored
				// in the bundle, so the next screen has exactly what was sent.
				smsService.receiveSms(this.telNumber, sms);
				bundle.putString("SMS_CODE", sms);
			}

			Intent intent = new Intent();
			intent.setClass(SendingActivity.this, ArrivedVerifyActivity.class);
			intent.putExtras(bundle);
			// This activity is not finished, so it remains beneath the next screen with its timer
			// still running.
			startActivity(intent);

			break;

		case R.id.btn_tel_receive:
			if (!TextUtils.isEmpty(this.telNumber)
					&& TextUtils.isDigitsOnly(this.telNumber)) {
				// ACTION_CALL places the call directly rather than opening the dialer, and it runs
				// only for the same non-empty, all-digit number check.
				Intent dialIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + this.telNumber));
				startActivity(dialIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further UI posts from the timer thread after the views are gone.
		timer.cancel();
		unregisterReceiver(broadcastReceiver);// 取消广播注册
	}
}
