/*
 * Asks the server, on a worker thread, for couriers near the location saved in preferences, and
 * posts the MsgDTO reply to the caller's Handler under "MSG_KEY". Requests are signed as in
 * CourierService, with uid, a timestamp and an MD5 token.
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
 * 地图相关的服务
 */
public class MapService {

	/** SimpleDateFormat is not thread-safe, and each request runs on a thread of its own. */
	private static final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyMMddHHmmss");
		}
	};

	/**
	 * 获取保存的位置附近的快递员，MsgDTO 的 data 为 CourierDTO 列表
	 * 
	 * @param context
	 * @param callback
	 */
	public void nearCourier(final Context context, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					String uid = PreferencesUtil.getUid(context);
					// One formatted stamp feeds both pubDate and the token, so the two match.
					String pubDate = format.get().format(new Date());
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("clientId", PushUtil.getClientId(context));
					// The stored coordinates are sent instead of a fresh fix, so the result is
					// only as current as the last saved position.
					params.put("longitude",
							PreferencesUtil.getLongitude(context));
					params.put("latitude", PreferencesUtil.getLatitude(context));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/courier/nearCourier",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					// On any error the callback gets no message, so a waiting screen cannot rely
					// on receiving one.
					Log.e("MapService", e.getMessage(), e);
				}
			}
		}.start();
	}
}
