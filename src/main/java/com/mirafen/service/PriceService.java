/*
 * Asks the backend for a price from distance, weight, hour and city on a background thread and
 * delivers the MsgDTO to the Handler under "MSG_KEY"; unlike the order calls, no uid or token is
 * sent.
 */
package com.mirafen.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirafen.dto.MsgDTO;
import com.mirafen.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class PriceService {

	public void calculate(final double distance, final double weight,
			final double hour, final String city, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// Each double is sent as its string form, e.g. 2.5 becomes "2.5" and 3 becomes
					// "3.0".
					params.put("distance", "" + distance);
					params.put("weight", "" + weight);
					params.put("hour", "" + hour);
					params.put("city", city);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/price/calculate",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					// A failure is only logged, and the Handler gets no message.
					Log.e("PriceService", e.getMessage(), e);
				}
			}
		}.start();
	}
}
