/*
 * Shows a pickup-verification screen for the order carried in the launching intent, and checks a
 * typed code against the SMS code carried in the same intent. On a match it forwards the order to
 * GoodsConfirmedActivity. onCreate runs initView before initEvent because initView fills the
 * labels, reads the extras and sets the fields that initEvent uses: the submit button and the
 * takeTime read by the timer. initEvent attaches the click listeners, starts an elapsed-time label
 * that updates once a minute and registers a close-order receiver. onDestroy cancels the timer and
 * unregisters the receiver.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SendVerifyActivity extends ActionBarActivity implements
		OnClickListener {
	private TextView calculateTime;
	/**
	 * Runs task on its own background thread; it is cancelled in onDestroy, and a cancelled Timer
	 * cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	private EditText verifyCode;
	private Button btnSendSubmit;
	/**
	 * Start of the elapsed time shown by task; it stays null unless the order is a DeliveryDTO,
	 * and then the label is never updated.
	 */
	private Date takeTime;
	private String smsCode;
	private CloseOrderBroadcastReceiver broadcastReceiver;
	private Serializable orderDetail;

	private String telNumber;

	/**
	 * Called on the timer thread, so it posts the work to the UI thread, the only thread allowed
	 * to touch views.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (takeTime != null) {
						// Worked example: 3,725,000 ms since takeTime gives second 3725, minutes
						// 62 and hours 1, so the label reads 01 : 02; minutes % 60 keeps the
						// minute field within 0 to 59.
						long diff = System.currentTimeMillis()
								- takeTime.getTime();
						long second = diff / 1000;
						long minutes = second / 60;
						long hours = minutes / 60;
						calculateTime.setText(String.format("计时： %02d : %02d",
								hours, minutes % 60));
					}
				}

			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_verify);
		initView();
		initEvent();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText("取件验证");

		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendVerifyActivity.this.finish();
			}
		});

		btnSendSubmit = (Button) findViewById(R.id.btn_send_submit);
		verifyCode = (EditText) findViewById(R.id.verify_code);
		calculateTime = (TextView) findViewById(R.id.calculate_time);

		Intent intent = getIntent();

		// 短信验证码
		Bundle bundle = intent.getExtras();
		// The two-argument getString returns its default when the key is missing, which keeps
		// smsCode non-null for the equals call in onClick.
		this.smsCode = bundle.getString("SMS_CODE", "");

		// 订单类型决定显示样式
		this.orderDetail = intent.getSerializableExtra("orderDetail");
		// Only a DeliveryDTO fills the views and sets takeTime and telNumber; any other order
		// leaves the layout's own text in place and telNumber null.
		if (orderDetail instanceof DeliveryDTO) {
			DeliveryDTO deliveryDTO = (DeliveryDTO) orderDetail;
			if (deliveryDTO != null) {
				takeTime = deliveryDTO.getTakeTime();
				OrderDTO orderDTO = deliveryDTO.getOrder();
				TextView orderInfo = (TextView) findViewById(R.id.order_info);
				orderInfo.setText(String.format("￥%s / %s米 / %s公斤",
						orderDTO.getFee(), deliveryDTO.getDistance(),
						deliveryDTO.getItemWeight()));

				TextView orderSendAddress = (TextView) findViewById(R.id.order_send_address);
				orderSendAddress.setText(deliveryDTO.getShipperAddress());

				TextView sender = (TextView) findViewById(R.id.tv_sender_title);
				sender.setText(String.format("寄件人： %s",
						deliveryDTO.getShipperName()));

				Button telSender = (Button) findViewById(R.id.btn_tel_sender);
				this.telNumber = deliveryDTO.getShipperContact();
				// The call button shares this activity's onClick and is wired only in this branch.
				telSender.setOnClickListener(this);

				TextView orderNo = (TextView) findViewById(R.id.order_no);
				orderNo.setText(String.format("单号：%s", orderDTO.getOrderNo()));

				TextView requirement = (TextView) findViewById(R.id.tv_special_req);
				requirement.setText(String.format("备注：%s",
						deliveryDTO.getRequirement()));

				TextView detailType = (TextView) findViewById(R.id.order_detail_type);
				detailType.setText(String.format("物品：%s",
						deliveryDTO.getItemType()));

				TextView payType = (TextView) findViewById(R.id.tv_pay_type);
				payType.setText(String.format("付款方式：%s", orderDTO.getPayment()));
			}
		} else if (orderDetail instanceof ShoppingDTO) {

		}
	}

	private void initEvent() {
		btnSendSubmit.setOnClickListener(this);
		// The first update comes after one second and then every 60 seconds, matching the minute
		// resolution of the label.
		timer.schedule(task, 1000, 60 * 1000);
		// This registration must be matched by the unregisterReceiver in onDestroy, or the
		// registered receiver outlives the activity.
		broadcastReceiver = new CloseOrderBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send_submit:
			// Exact, case-sensitive match of the typed text; any difference, including extra
			// spaces, shows the error toast and keeps the user on this screen.
			if (!this.smsCode.equals(verifyCode.getText().toString())) {
				Toast.makeText(SendVerifyActivity.this, "取件验证码不正确",
						Toast.LENGTH_LONG).show();
			} else {
				Bundle bundle = new Bundle();

				if (orderDetail instanceof DeliveryDTO) {
					DeliveryDTO deliveryDTO = (DeliveryDTO) orderDetail;
					if (deliveryDTO != null) {
						// Stamps the current time on the same object that goes into the bundle, so
						// GoodsConfirmedActivity receives it with the delivery time set.
						deliveryDTO.setReallyDeliveryTime(new Date());
					}
					bundle.putSerializable("orderDetail", deliveryDTO);
				} else {
					bundle.putSerializable("orderDetail", orderDetail);
				}

				Intent intent = new Intent();
				intent.setClass(SendVerifyActivity.this,
						GoodsConfirmedActivity.class);
				intent.putExtras(bundle);
				// This activity is not finished here, so it stays in the back stack and its timer
				// keeps ticking until it is destroyed.
				startActivity(intent);
			}
			break;
		case R.id.btn_tel_sender:
			// Calls only when the number is non-empty and all digits; a number with +, spaces or
			// dashes is ignored without feedback. ACTION_CALL places the call directly rather than
			// opening the dialer.
			if (!TextUtils.isEmpty(this.telNumber)
					&& TextUtils.isDigitsOnly(this.telNumber)) {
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
		timer.cancel();
		unregisterReceiver(broadcastReceiver);// 取消广播注册
	}
}
