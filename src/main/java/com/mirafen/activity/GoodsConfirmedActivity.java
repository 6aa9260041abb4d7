/*
 * Item-check screen for delivery orders. It reads the DeliveryDTO passed under orderDetail and,
 * when the submit button is tapped, forwards it to SendingActivity. A receiver for
 * CLOSE_ACTION_REQUEST_ORDER is registered in initEvent and removed in onDestroy.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirafen.dto.DeliveryDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;

/**
 * 物品验证
 */
public class GoodsConfirmedActivity extends ActionBarActivity implements OnClickListener {
	private DeliveryDTO orderDetail;

	private Button confirmedSubmit;

    private CloseOrderBroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_confirmed);
		
		initView();
		initEvent();
	}
	
	private void initView() {
        TextView title = (TextView) findViewById(R.id.center_title);
        title.setText("物品验证");
        
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsConfirmedActivity.this.finish();
			}
		});
        
        confirmedSubmit = (Button) findViewById(R.id.btn_confirmed_submit);
        
        
        // The caller must pass a DeliveryDTO: a missing extra leaves null, and any other
        // Serializable type makes this cast throw ClassCastException.
        orderDetail = (DeliveryDTO) this.getIntent().getSerializableExtra("orderDetail");
	}
	
	private void initEvent() {
		confirmedSubmit.setOnClickListener(this);
		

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
		case R.id.btn_confirmed_submit:
			bundle = new Bundle();
			
			// With a null order the bundle is sent empty, so SendingActivity finds no orderDetail
			// extra.
			if(orderDetail != null) {
				bundle.putSerializable("orderDetail", orderDetail);
			}
			
			intent = new Intent();
			intent.setClass(this, SendingActivity.class);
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
        // Unregisters the receiver added in initEvent, so it does not outlive this activity.
        unregisterReceiver(broadcastReceiver);
    }

}
