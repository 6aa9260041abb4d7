/*
 * Shows a button that phones the contact of the order passed in the "orderDetail" extra. When the
 * call activity returns, it opens ChoiseVehicleActivity with the same order. initView reads the
 * extra into a field and binds the views. initEvent wires the button and registers a
 * CloseOrderBroadcastReceiver for "CLOSE_ACTION_REQUEST_ORDER", so that broadcast closes this
 * screen. onDestroy unregisters that receiver.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.util.Constant;

import java.io.Serializable;

public class TelSenderActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * 致电下单方按钮
	 */
	private Button btnTelSender;

	private CloseOrderBroadcastReceiver broadcastReceiver;
	/**
	 * onClick reads a number only from a DeliveryDTO, ShoppingDTO or AgencyDTO. Null or any other
	 * type leaves the number empty, so no call is made.
	 */
	private Serializable orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tel_sender);
		initView();
		// initEvent uses btnTelSender, which initView assigns, so this order must hold.
		initEvent();
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		TextView centerTitle = (TextView) this.findViewById(R.id.center_title);
		centerTitle.setText("致电下单方");

		ImageView leftBtn = (ImageView) this.findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TelSenderActivity.this.finish();
			}
		});

		btnTelSender = (Button) findViewById(R.id.btn_tel_sender);

		Intent intent = getIntent();
		// Null when the extra is absent; the null is still forwarded in onActivityResult.
		orderDetail = intent.getSerializableExtra("orderDetail");
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		btnTelSender.setOnClickListener(this);
		broadcastReceiver = new CloseOrderBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tel_sender:
			String telNumber = "";
			if (orderDetail instanceof DeliveryDTO) {
				DeliveryDTO delivery = (DeliveryDTO) orderDetail;
				// A delivery order calls the shipper, while shopping and agency orders call the
				// receiver.
				telNumber = delivery.getShipperContact();
			} else if (orderDetail instanceof ShoppingDTO) {
				ShoppingDTO shopping = (ShoppingDTO) orderDetail;
				telNumber = shopping.getReceiverContact();
			} else if (orderDetail instanceof AgencyDTO) {
				AgencyDTO agency = (AgencyDTO) orderDetail;
				telNumber = agency.getReceiverContact();
			}
			// isDigitsOnly rejects "+", spaces and dashes. "12345" dials, but "123-45" silently
			// does nothing.
			if (!TextUtils.isEmpty(telNumber)
					&& TextUtils.isDigitsOnly(telNumber)) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ telNumber));
				startActivityForResult(intent, Constant.ACTION_CALL);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The next screen opens whatever resultCode is, even if the call was not completed.
		switch (requestCode) {
		case Constant.ACTION_CALL:
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderDetail", orderDetail);

			Intent intent = new Intent();
			intent.setClass(this, ChoiseVehicleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initEvent; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
	}
}
