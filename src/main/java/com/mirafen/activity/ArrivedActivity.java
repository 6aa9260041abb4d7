/*
 * Shows the result of a finished order passed in the "orderDetail" extra, which may be a
 * DeliveryDTO, ShoppingDTO or AgencyDTO. For that type it shows the fee earned and the elapsed
 * minutes. It reports completion through OrderService.completeOrder with type code "1", "2" or "3"
 * and an ArrivedHandler, which later shows the points earned or an error. The confirm button
 * broadcasts a close request and finishes the screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.OrderDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.service.OrderService;

import java.io.Serializable;
import java.util.Date;

/**
 * 送达Activity
 * 
 */
public class ArrivedActivity extends ActionBarActivity implements OnClickListener {
	
	private TextView orderInfo;
	private TextView orderTime;
	private TextView totalTime;
	private Button btnReceived;
	private TextView points;

	/**
	 * Only the three DTO types are handled; any other object, or a missing extra, leaves the text
	 * views at their layout defaults and reports nothing.
	 */
	private Serializable orderDetail;
	
	private OrderService orderService = new OrderService();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arrived);
		initView();
		initEvent();
	}

	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText("送达");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ArrivedActivity.this.finish();			
			}
		});
		orderInfo = (TextView)findViewById(R.id.order_info);
		orderTime = (TextView)findViewById(R.id.order_time);
		totalTime = (TextView)findViewById(R.id.order_time_total);
		btnReceived = (Button)findViewById(R.id.btn_received);
		points = (TextView) findViewById(R.id.points);
		
		orderDetail = getIntent().getSerializableExtra("orderDetail");
		
		if (orderDetail instanceof DeliveryDTO) {
			DeliveryDTO deliveryDTO = (DeliveryDTO) orderDetail;
			if (deliveryDTO != null) {
				OrderDTO order = deliveryDTO.getOrder();
				orderInfo.setText(String.format("帮送成功，收入：￥%s元", order.getFee()));
				long endTimestamp = System.currentTimeMillis();
				Date deliveryTime = deliveryDTO.getTakeTime();
				Date reallyDeliveryTime = deliveryDTO.getReallyDeliveryTime();
				// Minutes from pickup to hand-over, plus minutes from hand-over to now. Example:
				// take 10:00, hand-over 10:25, now 10:40 gives 25 + 15 = 40. Each part is
				// truncated separately by integer division, so 90 seconds counts as 1.
				long orderUseTime = (reallyDeliveryTime.getTime() - deliveryTime.getTime()) / (1000 * 60);
				long arrivedUseTime = (endTimestamp - reallyDeliveryTime.getTime()) / (1000 * 60);
				long totalUseTime = orderUseTime + arrivedUseTime;
				// Overwritten only after both intervals are computed, so the old hand-over time is
				// still used above.
				deliveryDTO.setReallyDeliveryTime(new Date());
				orderTime.setText(String.format("取件%s分钟 + 收件%s分钟", orderUseTime, arrivedUseTime));
				totalTime.setText(String.format("送件共计用时%s分钟。", totalUseTime));
				// Type code "1" marks a delivery order; the distance comes from the DTO.
				orderService.completeOrder(this, order.getId(), "1", deliveryDTO.getDistance(), totalUseTime, new ArrivedHandler());
			}
		} else if (orderDetail instanceof ShoppingDTO) {
			ShoppingDTO shoppingDTO = (ShoppingDTO) orderDetail;
			if (shoppingDTO != null) {
				OrderDTO order = shoppingDTO.getOrder();
				orderInfo.setText(String.format("帮购成功，收入：￥%s元", order.getFee()));
				long endTimestamp = System.currentTimeMillis();
				Date deliveryTime = shoppingDTO.getDeliveryTime();
				Date reallyDeliveryTime = shoppingDTO.getReallyDeliveryTime();
				long orderUseTime = (reallyDeliveryTime.getTime() - deliveryTime.getTime()) / (1000 * 60);
				long arrivedUseTime = (endTimestamp - reallyDeliveryTime.getTime()) / (1000 * 60);
				long totalUseTime = orderUseTime + arrivedUseTime;
				shoppingDTO.setReallyDeliveryTime(new Date());
				orderTime.setText(String.format("取件%s分钟 + 收件%s分钟", orderUseTime, arrivedUseTime));
				totalTime.setText(String.format("送件共计用时%s分钟。", totalUseTime));
				orderService.completeOrder(this, order.getId(), "2", shoppingDTO.getDistance(), totalUseTime, new ArrivedHandler());
			}
		} else if (orderDetail instanceof AgencyDTO) {
			AgencyDTO agencyDTO = (AgencyDTO) orderDetail;
			if (agencyDTO != null) {
				OrderDTO order = agencyDTO.getOrder();
				orderInfo.setText(String.format("帮忙成功，收入：￥%s元", order.getFee()));
				long endTimestamp = System.currentTimeMillis();
				// Set before it is read, so reallyDeliveryTime is now and the total is simply the
				// minutes from in-place time to now, with no split shown.
				agencyDTO.setReallyDeliveryTime(new Date());
				Date deliveryTime = agencyDTO.getInPlaceTime();
				Date reallyDeliveryTime = agencyDTO.getReallyDeliveryTime();
				long totalUseTime = (reallyDeliveryTime.getTime() - deliveryTime.getTime()) / (1000 * 60);
				orderTime.setText("");
				totalTime.setText(String.format("送件共计用时%s分钟。", totalUseTime));
				// Type code "3" with a fixed distance of 1.0, since this order type carries no
				// distance here.
				orderService.completeOrder(this, order.getId(), "3", 1.0, totalUseTime, new ArrivedHandler());
			}
		}
	}

	private void initEvent() {
		btnReceived.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_received:
			// 发送主动关闭订单广播
			Intent intent = new Intent();
			// The action string must match the one any receiver listens for, or the broadcast
			// reaches nothing.
			intent.setAction("CLOSE_ACTION_REQUEST_ORDER");
			sendBroadcast(intent);
			ArrivedActivity.this.finish();			
			break;
		}
	}
	
	public class ArrivedHandler extends Handler {
		/**
		 * Code 0 shows the server's message; any other code treats the returned data as the points
		 * earned and shows it.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgDTO msgDTO = (MsgDTO)msg.getData().getSerializable("MSG_KEY");
			if (msgDTO.getCode() == 0) {
				Toast.makeText(ArrivedActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
			} else {
				points.setText("获得积分： " + msgDTO.getData());
			}
		}
	}

}
