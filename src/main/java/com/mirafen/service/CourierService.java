/*
 * Calls the courier endpoints on worker threads and signs each request with the user id, a
 * timestamp and an MD5 token. The server's MsgDTO goes back to a Handler under "MSG_KEY".
 * enableCourier also records a successful switch-on in preferences, while getCourierStatus only
 * forwards the reply.
 */
package com.mirafen.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirafen.dto.MsgDTO;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.PushUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 快递员（帮友）的服务
 */
public class CourierService {

	/** SimpleDateFormat is not thread-safe, and each request runs on a thread of its own. */
	private static final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			// Three y letters still print the full year, because only yy truncates; the stamp is
			// therefore 14 digits: four for the year and two each for month, day, hour, minute and
			// second.
			return new SimpleDateFormat("yyyMMddHHmmss");
		}
	};

	/**
	 * 开启快递员服务：把当前位置告诉服务端，成功后记下已开启。
	 * 
	 * @param context
	 * @param callback
	 *            可以为 null，这时不发送结果
	 */
	public void enableCourier(final Context context, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					String uid = PreferencesUtil.getUid(context);
					// Formatted once, so the pubDate parameter and the value hashed into the token
					// match exactly.
					String pubDate = format.get().format(new Date());
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					// The token is the MD5 of uid, the fixed salt and pubDate, joined in that
					// order with no separator.
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("clientId", PushUtil.getClientId(context));
					params.put("courierId", PreferencesUtil.getCourierId(context));
					params.put("longitude",
							PreferencesUtil.getLongitude(context));
					params.put("latitude", PreferencesUtil.getLatitude(context));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/courier/enable",
							params);
					if (msgDTO.getCode() == 1) {
						// Only a code of 1 sets the flag; a failure reply leaves the stored
						// setting unchanged.
						PreferencesUtil.setEnableCourier(context, true);
					} else {
						Log.e("CourierService", msgDTO.getMsg());
					}
					// A null callback still enables the service; only the reply is dropped.
					if (callback != null) {
						Message message = new Message();
						Bundle data = new Bundle();
						data.putSerializable("MSG_KEY", msgDTO);
						message.setData(data);
						callback.sendMessage(message);
					}
				} catch (Exception e) {
					// Network or parsing errors end here, and the callback then gets no message.
					Log.e("CourierService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 获取当前用户的快递员信息，MsgDTO 的 data 为 CourierDTO（审核状态在 audit 中）
	 * 
	 * @param context
	 * @param callback
	 */
	public void getCourierStatus(final Context context, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					String uid = PreferencesUtil.getUid(context);
					String pubDate = format.get().format(new Date());
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("clientId", PushUtil.getClientId(context));
					params.put("userId", uid);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/courier/getCourier",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					// Unlike in enableCourier, callback is used here without a null check, so it
					// must not be null.
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("CourierService", e.getMessage(), e);
				}
			}
		}.start();
	}
}
