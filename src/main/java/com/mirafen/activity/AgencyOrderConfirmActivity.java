/*
 * Shows the last step of publishing a help request. It reads the AgencyDTO passed in the intent,
 * fills in its details and asks PriceService for a base price, then lets the user add a markup
 * with a range bar before submitting. Three Handler subclasses bring the asynchronous replies back
 * onto the UI thread, and the price reply sets basePrice, which both the range bar and the submit
 * button wait for. On submit, the fee, markup and payment are read from the screen; online payment
 * goes through AliPayService before publishing, while any other choice publishes at once. A
 * successful publish opens order tracking, sends a close broadcast and finishes this screen.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.service.AliPayService;
import com.mirafen.service.LocationService;
import com.mirafen.service.OrderService;
import com.mirafen.service.PriceService;
import com.mirafen.util.BitmapUtil;
import com.mirafen.util.PayResult;
import com.mirafen.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 找帮忙发单尾页
 */
public class AgencyOrderConfirmActivity extends ActionBarActivity implements
		View.OnClickListener {

	private PriceService priceService = new PriceService();
	private OrderService orderService = new OrderService();
	private AliPayService aliPayService = new AliPayService();
	private Button confirmBtn;

	private RangeBar feePay;
	private TextView addPrice;
	private AgencyDTO agencyDTO;
	private TextView realPrice;
	private RadioGroup payType;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	private static final DecimalFormat decimalFormat = new DecimalFormat(
			"#.00");

	private TextView agencyType;
	/**
	 * Stays null until the price reply arrives with code 1, so the range bar listener and the
	 * submit button both check it and do nothing before a price exists.
	 */
	private Double basePrice;
	/**
	 * Image sent with the order: the file at the "agencyImgPath" extra, or, when that is blank or
	 * absent, a file copied from the bundled "bg_idcard" resource.
	 */
	private File agencyImgFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agency_order_confirm);
		initView();
		initEvent();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText("计算费用");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// Expects the caller to always supply an "agencyDTO" extra with start and end times, since
		// the lines below use it without checks.
		agencyDTO = (AgencyDTO) intent.getSerializableExtra("agencyDTO");
		Date start = agencyDTO.getStartTime();
		Date end = agencyDTO.getEndTime();
		// Whole minutes between start and end, truncated; for example, 09:00 to 10:45 gives 105.
		long minute = (end.getTime() - start.getTime()) / 60000;
		TextView time = (TextView) findViewById(R.id.tv_time_title);
		time.setText(minute + "分钟");

		TextView receiver = (TextView) findViewById(R.id.tv_receive);
		receiver.setText(agencyDTO.getReceiverName());
		TextView receiverPhone = (TextView) findViewById(R.id.tv_receive_telnum);
		receiverPhone.setText(agencyDTO.getReceiverContact());
		TextView addr = (TextView) findViewById(R.id.tv_sender_address);
		addr.setText(agencyDTO.getAgencyAddress());
		TextView timeArea = (TextView) findViewById(R.id.tv_time_area);
		timeArea.setText((dateFormat.format(start) + " - " + dateFormat
				.format(end)));
		confirmBtn = (Button) findViewById(R.id.btn_submit);
		feePay = (RangeBar) findViewById(R.id.fee_pay);
		agencyType = (TextView) findViewById(R.id.tv_agency_type);
		agencyType.setText(agencyDTO.getAgencyType());
		addPrice = (TextView) findViewById(R.id.tv_add_price);
		realPrice = (TextView) findViewById(R.id.tv_real);
		payType = (RadioGroup) findViewById(R.id.rg_pay_type);
		String imgPath = intent.getExtras().getString("agencyImgPath", "");
		if (StringUtil.isBlank(imgPath)) {
			agencyImgFile = BitmapUtil.copyFileFromRes(this, "bg_idcard");
		} else {
			agencyImgFile = new File(imgPath);
		}

		// Whole hours, rounded down, sent to the price calculation with a floor of 1: 105 minutes
		// gives 1, 150 gives 2, and 30 gives 0, which becomes 1.
		long count = minute / 60;
		// 价格计算
		priceService.calculate(1d, 1d, count <= 0 ? 1 : count,
				LocationService.getCity(agencyDTO.getAgencyAddress()),
				new AgencyOrderConfirmHandler());
	}

	private void initEvent() {
		confirmBtn.setOnClickListener(this);
		feePay.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				// no price yet (it has not arrived, or the request failed): nothing to add to
				if (basePrice == null) {
					return;
				}
				// Each step of the left thumb adds 5 yuan: index 3 on a base of 20.0 shows "15元"
				// and "35.0元".
				int grow = leftThumbIndex * 5;
				addPrice.setText(grow + "元");
				double real = basePrice + grow;
				realPrice.setText(real + "元");
			}
		});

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
			// Disabled so a second tap cannot start another payment or publish while one is
			// pending; only a failed payment or a publish reply enables it again.
			confirmBtn.setClickable(false);
			OrderDTO order = agencyDTO.getOrder();
			// Fee and markup are read back from the on-screen texts, so those texts must keep the
			// "number元" form written by the price and range bar code for parseDouble to read them.
			String real = realPrice.getText().toString();
			String add = addPrice.getText().toString();
			real = real.replaceAll("元", "");
			add = add.replaceAll("元", "");
			order.setFee(Double.parseDouble(real));
			order.setMarkUp(Double.parseDouble(add));
			// The payment label is the text of the checked radio button, and it is compared below
			// against "在线支付" to choose the path.
			RadioButton payBtn = (RadioButton) findViewById(payType
					.getCheckedRadioButtonId());
			order.setPayment(payBtn.getText().toString());
			order.setDescription(agencyDTO.getAgencyType());

			if ("在线支付".equals(order.getPayment())) {
				String subject = agencyDTO.getAgencyType();
				String body = dateFormat.format(agencyDTO.getStartTime())
						+ "," + agencyDTO.getAgencyAddress()
						+ "," + agencyDTO.getAgencyType()
						+ "," + realPrice.getText()
						+ agencyDTO.getRequirement();
				// Uses the fee just set on the order, so the amount charged equals the real price
				// shown on screen.
				String price = agencyDTO.getOrder().getFee() + "";
				aliPayService.pay(this, subject, body, price,
						new AliPayHandler());
			} else {
				orderService.publishAgency(AgencyOrderConfirmActivity.this,
						agencyDTO, agencyImgFile, new PublishAgencyHandler());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Receives the AliPayService reply: what 1 carries a result string whose status decides
	 * whether to publish, and what 2 carries a check result shown as a toast.
	 */
	private class AliPayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AgencyOrderConfirmActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					orderService.publishAgency(
							AgencyOrderConfirmActivity.this, agencyDTO,
							agencyImgFile, new PublishAgencyHandler());
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// A status of "8000" also publishes the order, which leaves the button
					// disabled until the publish reply arrives.
					Toast.makeText(AgencyOrderConfirmActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					orderService.publishAgency(
							AgencyOrderConfirmActivity.this, agencyDTO,
							agencyImgFile, new PublishAgencyHandler());
				} else {
					// 其他状态视为支付失败
					Toast.makeText(AgencyOrderConfirmActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					// The button is enabled again here only on failure; the two publishing paths
					// wait for PublishAgencyHandler to do it.
					confirmBtn.setClickable(true);
				}
				break;
			}
			case 2: {
				Toast.makeText(AgencyOrderConfirmActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Handles the publish reply from OrderService. Code 0 shows the message and leaves the user on
	 * this screen to retry, and any other code carries a map holding the order id and count.
	 */
	public class PublishAgencyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			confirmBtn.setClickable(true);
			Bundle bundle = msg.getData();
			MsgDTO msgDTO = (MsgDTO) bundle.getSerializable("MSG_KEY");
			if (msgDTO.getCode() == 0) {
				Toast.makeText(AgencyOrderConfirmActivity.this,
						msgDTO.getMsg(), Toast.LENGTH_LONG).show();
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Integer> orderCount = (Map<String, Integer>) msgDTO
						.getData();
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// The Integer values are widened to long for the "orderId" and "count" extras of
				// OrderTraceActivity.
				b.putLong("orderId", orderCount.get("orderId"));
				b.putLong("count", orderCount.get("count"));
				intent.setClass(AgencyOrderConfirmActivity.this,
						OrderTraceActivity.class);
				intent.putExtras(b);
				startActivity(intent);

				Intent cactionIntent = new Intent();
				// Sent before finish so that receivers registered for this action can close along
				// with this screen.
				cactionIntent.setAction("CLOSE_ACTION_AGENCY_ORDER");
				sendBroadcast(cactionIntent);
				finish();
			}

		}
	}

	/**
	 * Handles the price reply; unlike the publish reply, code 1 means success here, and its data
	 * is the base price as a Double.
	 */
	public class AgencyOrderConfirmHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			MsgDTO msgDTO = (MsgDTO) bundle.getSerializable("MSG_KEY");
			if (msgDTO.getCode() == 1) {
				basePrice = (Double) msgDTO.getData();
				TextView title = (TextView) findViewById(R.id.tv_pay_title);
				title.setText(String.valueOf(basePrice) + "元");
				TextView base = (TextView) findViewById(R.id.tv_base_pay);
				base.setText(String.valueOf(basePrice) + "元");
				// realPrice starts equal to the base price, so submitting without moving the range
				// bar charges exactly the base price.
				realPrice.setText(String.valueOf(basePrice) + "元");
			} else {
				Toast.makeText(AgencyOrderConfirmActivity.this,
						msgDTO.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
