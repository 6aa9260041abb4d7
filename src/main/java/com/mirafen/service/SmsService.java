/*
 * Generates six-digit codes and sends them to a phone number by posting a filled-in message text
 * to one shared backend endpoint, each send on its own thread. The three templates differ only in
 * wording; each has one %s that receives the code. Sends are fire-and-forget: there is no
 * callback, and the reply is discarded.
 */
package com.mirafen.service;

import android.util.Log;

import com.mirafen.util.HttpUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsService {

	/**
	 * Each template has exactly one %s slot for the code passed to String.format.
	 */
	private static final String validateFormat = "您的验证码是：【%s】。请不要把验证码泄露给其他人。如非本人操作，可不用理会！";
	private static final String takeFormat = "您的取件验证码是：【%s】。请在快送员上门取货时，将此验证码告诉快送员。";
	private static final String receiveFormat = "您的收件验证码是：【%s】。请在快送员上门送货时，将此验证码告诉快送员。";

	/**
	 * 生成六位验证码
	 */
	public String getSms() {
		// nextInt(900000) yields 0 to 899999; adding 100000 shifts that to 100000 to 999999, so
		// the result always has six digits with no leading zero (0 gives 100000, 899999 gives
		// 999999).
		int random = new SecureRandom().nextInt(900000) + 100000;
		return random + "";
	}

	/**
	 * The code is not generated here; pass the one from getSms and keep it to compare later.
	 */
	public void validateSms(final String phone, final String sms) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("phone", phone);
					params.put("msg", String.format(validateFormat, sms));
					// The response is ignored, so the caller never learns whether the text was
					// sent.
					HttpUtil.request(
							"http://www.service.example/service/service/systemSettings/sendMsg",
							params);
				} catch (Exception e) {
					Log.e("SmsService", e.getMessage(), e);
				}
			}
		}.start();
	}

	public void takeSms(final String phone, final String sms) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("phone", phone);
					// Only the template differs from validateSms.
					params.put("msg", String.format(takeFormat, sms));
					HttpUtil.request(
							"http://www.service.example/service/service/systemSettings/sendMsg",
							params);
				} catch (Exception e) {
					Log.e("SmsService", e.getMessage(), e);
				}
			}
		}.start();
	}

	public void receiveSms(final String phone, final String sms) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("phone", phone);
					params.put("msg", String.format(receiveFormat, sms));
					HttpUtil.request(
							"http://www.service.example/service/service/systemSettings/sendMsg",
							params);
				} catch (Exception e) {
					Log.e("SmsService", e.getMessage(), e);
				}
			}
		}.start();
	}
}
