/*
 * Builds an Alipay order string from a subject, body and price, runs the blocking PayTask on a new
 * thread and posts the raw result string to the caller's Handler. The partner, seller and notify
 * address are fixed, and every call gets a fresh merchant order number.
 */
package com.mirafen.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付
 */
public class AliPayService {

	/**
	 * 合作身份者ID、收款支付宝账号、服务器异步通知地址，由支付宝签约后提供
	 */
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String NOTIFY_URL = "http://www.service.example/service/service/alipay/notify";

	/**
	 * handler 收到的消息：what 为 1，obj 为支付结果字符串
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * 在后台线程中调用支付宝支付，结果发给 callback
	 * 
	 * @param activity
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品详情
	 * @param price
	 *            金额（元）
	 * @param callback
	 */
	public void pay(final Activity activity, String subject, String body,
			String price, final Handler callback) {
		final String orderInfo = getOrderInfo(subject, body, price);
		new Thread() {
			public void run() {
				super.run();
				try {
					PayTask payTask = new PayTask(activity);
					// PayTask.pay blocks until the payment screen returns, which is why this runs
					// off the main thread.
					String result = payTask.pay(orderInfo);
					Message message = new Message();
					message.what = SDK_PAY_FLAG;
					message.obj = result;
					callback.sendMessage(message);
				} catch (Exception e) {
					// On any exception only a log line is written, and callback receives no
					// message at all.
					Log.e("AliPayService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 订单信息
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// Each value is wrapped in double quotes and pairs are joined by &, so subject, body and
		// price must not contain a double quote.
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("partner=\"").append(PARTNER).append("\"");
		orderInfo.append("&seller_id=\"").append(SELLER).append("\"");
		orderInfo.append("&out_trade_no=\"").append(getOutTradeNo()).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(body).append("\"");
		orderInfo.append("&total_fee=\"").append(price).append("\"");
		orderInfo.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		orderInfo.append("&it_b_pay=\"30m\"");
		return orderInfo.toString();
	}

	/**
	 * 商户订单号：时间加随机数
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		// Ten digits give the month, day and time, followed by 0 to 99999 without zero padding, so
		// the number is 11 to 15 digits long; a random value of 7 adds only one digit.
		return format.format(new Date()) + new Random().nextInt(100000);
	}
}
