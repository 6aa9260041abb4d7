/*
 * Shows a taken order at hand-over, checks the code the recipient gives against the one passed in,
 * and on a match forwards the same order object to ArrivedActivity. onCreate first runs initView,
 * which reads the extras and fills the shared views from whichever of the three order types
 * arrived. It then runs initEvent, which wires the buttons, starts the elapsed-time timer and
 * registers the close receiver. onDestroy releases both the timer and the receiver started in
 * initEvent, so these two methods must stay paired.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ArrivedVerifyActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText verifyCode;
	private Button btnReceivedSubmit;
    private Button telReceive;
    private TextView calculateTime;


    private TextView orderReceiveAddress;
	private ImageView orderTypeLogo;
    private TextView orderInfo;
    private TextView orderNo;
    private TextView requirement;
    private TextView receive;
    private  TextView detailType;
    private TextView payType;

    private CloseOrderBroadcastReceiver broadcastReceiver;

    /**
     * One timer for this screen. onDestroy cancels it, and a cancelled Timer cannot be scheduled
     * again, so a recreated activity gets a new one from this field initialiser.
     */
    private Timer timer=new Timer();
    /**
     * This runs on the timer thread, so the label update is posted to the UI thread. It shows the
     * hours and minutes since takeTime. For example, 3,725,000 ms elapsed gives 3725 s, then 62
     * min, then 1 h, shown as 01 : 02 because minutes are taken modulo 60. Seconds are dropped,
     * which fits the one-minute repeat set in initEvent.
     */
    private TimerTask task = new TimerTask(){
        public void run() {
            ArrivedVerifyActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Long diff = System.currentTimeMillis() - takeTime.getTime();
                    Long diffSeconds = diff / 1000;
                    Long diffMinutes = diffSeconds / 60;
                    Long diffHour = diffMinutes / 60;
                    calculateTime.setText(String.format("计时： %02d : %02d", diffHour, diffMinutes % 60));
                }
            });
        }
    };

    /**
     * Receiver phone number taken from the order. The call button dials it only when it is
     * non-empty and all digits.
     */
    private String telNumber;


	/**
	 * The order as received in the intent, kept so it can be handed on unchanged to
	 * ArrivedActivity.
	 */
	private Serializable orderDetail;

	/**
	 * The code expected from the recipient, read from the SMS_CODE extra and compared with the
	 * typed text on submit.
	 */
	private String smsCode;

    /**
     * Start point of the elapsed-time display. Which order field supplies it depends on the order
     * type.
     */
    private Date takeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arrived_verify);

        initView();
		initEvent();
	}

    private void initView() {
		TextView title = (TextView) findViewById(R.id.center_title);
        title.setText("送达验证");
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrivedVerifyActivity.this.finish();
            }
        });



		orderTypeLogo = (ImageView)findViewById(R.id.order_type_logo);
		orderInfo = (TextView)findViewById(R.id.order_info);
        orderReceiveAddress = (TextView)findViewById(R.id.order_receive_address);
        receive = (TextView)findViewById(R.id.tv_receive_title);
         telReceive = (Button)findViewById(R.id.btn_tel_receive);

        orderNo = (TextView)findViewById(R.id.order_no);
        requirement = (TextView)findViewById(R.id.tv_special_req);
        detailType = (TextView) findViewById(R.id.order_detail_type);
        payType = (TextView)findViewById(R.id.tv_pay_type);

		btnReceivedSubmit = (Button)findViewById(R.id.btn_received_submit);

        calculateTime = (TextView)findViewById(R.id.calculate_time);

        verifyCode = (EditText) findViewById(R.id.verify_code);

        // getExtras() is dereferenced directly, so this screen must be started with extras
        // present.
        Intent intent = getIntent();
		smsCode = intent.getExtras().getString("SMS_CODE", "");
        // 各类型订单有共同属性，共用相应控件，但不同属性使用不同控件
		orderDetail = intent.getSerializableExtra("orderDetail");
		// Each branch fills the same views. Delivery and shopping orders differ only in the logo
		// and in taking the start time from take time versus delivery time.
		if (orderDetail instanceof DeliveryDTO) {
			orderTypeLogo.setImageResource(R.drawable.delivery_mini_logo);
			DeliveryDTO order = (DeliveryDTO)orderDetail;
			if (order != null) {
                takeTime = order.getTakeTime();
                OrderDTO orderEntity = order.getOrder();

                orderInfo.setText(String.format("￥%s / %s米 / %s公斤", orderEntity.getFee(), order.getDistance(), order.getItemWeight()));
                orderReceiveAddress.setText(order.getReceiverAddress());
                receive.setText(String.format("收件人： %s", order.getReceiverName()));
                telNumber = order.getReceiverContact();
                orderNo.setText(String.format("单号：%s", orderEntity.getOrderNo()));
                requirement.setText(String.format("备注：%s", order.getRequirement()));
                detailType.setText(String.format("物品：%s", order.getItemType()));
                payType.setText(String.format("付款方式：%s", orderEntity.getPayment()));

			}
		} else if (orderDetail instanceof ShoppingDTO) {
			orderTypeLogo.setImageResource(R.drawable.shopping_mini_logo);
			ShoppingDTO order = (ShoppingDTO)orderDetail;
			if (order != null) {
                takeTime = order.getDeliveryTime();
                OrderDTO orderEntity = order.getOrder();
                orderInfo.setText(String.format("￥%s / %s米 / %s公斤", orderEntity.getFee(), order.getDistance(), order.getItemWeight()));
                orderReceiveAddress.setText(order.getReceiverAddress());
                receive.setText(String.format("收件人： %s", order.getReceiverName()));
                telNumber = order.getReceiverContact();
                orderNo.setText(String.format("单号：%s", orderEntity.getOrderNo()));
                requirement.setText(String.format("备注：%s", order.getRequirement()));
                detailType.setText(String.format("物品：%s", order.getItemType()));
                payType.setText(String.format("付款方式：%s", orderEntity.getPayment()));

			}
		} else if (orderDetail instanceof AgencyDTO) {
			// Agency orders show only the fee, use the agency address and agency type in place of
			// the recipient, and start timing from the in-place time. They also hide the item
			// line; INVISIBLE keeps its space in the layout.
			orderTypeLogo.setImageResource(R.drawable.agency_mini_logo);
            title.setText("送达验证");
			AgencyDTO order = (AgencyDTO)orderDetail;
			if (order != null) {
                takeTime = order.getInPlaceTime();
                OrderDTO orderEntity = order.getOrder();
                orderInfo.setText(String.format("￥%s", orderEntity.getFee()));
                orderReceiveAddress.setText(order.getAgencyAddress());
                receive.setText("    " + order.getAgencyType());
                telNumber = order.getReceiverContact();
                orderNo.setText(String.format("单号：%s", orderEntity.getOrderNo()));
                requirement.setText(String.format("备注：%s", order.getRequirement()));
                detailType.setVisibility(View.INVISIBLE);
                payType.setText(String.format("付款方式：%s", orderEntity.getPayment()));

			}
		}
	}

	/**
	 * Must run after initView, because it uses the buttons found there. The first tick comes after
	 * one second and then every sixty seconds.
	 */
	private void initEvent() {
		btnReceivedSubmit.setOnClickListener(this);
        telReceive.setOnClickListener(this);
        timer.schedule(task,1000,1000*60);

        // Registered here and unregistered in onDestroy. The receiver is given this activity and
        // listens only for CLOSE_ACTION_REQUEST_ORDER.
        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
        registerReceiver(broadcastReceiver,intentFilter);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_received_submit:
				// Exact, case-sensitive string match. On a mismatch the user stays on this screen
				// and the typed text is left in place.
				if(!smsCode.equals(verifyCode.getText().toString())){
					Toast.makeText(this,"收货验证码不正确",Toast.LENGTH_LONG).show();
                    return;
                }

                // Passes the same order object on. This activity is not finished, so it stays in
                // the back stack under ArrivedActivity.
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderDetail", orderDetail);
                //跳转送达页面
                Intent intent = new Intent();
                intent.setClass(this, ArrivedActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            case R.id.btn_tel_receive:
                // Only a non-empty, all-digit number is dialled, so a number containing a plus
                // sign or spaces makes the tap do nothing. ACTION_CALL places the call directly
                // instead of opening the dialler, and it needs the CALL_PHONE permission.
                if (!TextUtils.isEmpty(telNumber) && TextUtils.isDigitsOnly(telNumber)) {
                    Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:"+telNumber));
                    startActivity(myIntentDial);
                }
				break;
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the minute ticks, then unregisters the receiver that initEvent registered, so
        // neither outlives the activity.
        timer.cancel();

        unregisterReceiver(broadcastReceiver);
    }
}
