/*
 * Lets an activity be closed by broadcast. The activity passed in is finished on any of four close
 * actions. On "CLOSE_ACTION_ORDER_TRACE" it first opens MyOrdersActivity, then finishes. Other
 * actions are ignored.
 */
package com.mirafen.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirafen.activity.MyOrdersActivity;

public class CloseOrderBroadcastReceiver extends BroadcastReceiver {

	private Activity activity;

	public CloseOrderBroadcastReceiver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 收到关闭广播后退出当前页面；订单跟踪时先跳转到我的订单
	 */
	public void onReceive(Context context, Intent intent) {
		if ("CLOSE_ACTION_SEND_ORDER".equals(intent.getAction())) {
			activity.finish();
		} else if ("CLOSE_ACTION_SHOPPING_ORDER".equals(intent
				.getAction())) {
			activity.finish();
		} else if ("CLOSE_ACTION_AGENCY_ORDER".equals(intent
				.getAction())) {
			activity.finish();
		} else if ("CLOSE_ACTION_REQUEST_ORDER".equals(intent
				.getAction())) {
			activity.finish();
		} else if ("CLOSE_ACTION_ORDER_TRACE".equals(intent.getAction())) {
			// The start must come before finish while the activity is still alive to launch from.
			activity.startActivity(new Intent(activity, MyOrdersActivity.class));
			activity.finish();
		}
	}
}
