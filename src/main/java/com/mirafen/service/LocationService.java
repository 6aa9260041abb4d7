/*
 * Fetches province and city lists from the server on worker threads. Through send, it always posts
 * a MsgDTO to the callback and substitutes a failure message when the request throws. getCity is a
 * pure string helper that cuts a city name out of an address.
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

/**
 * 省市信息。省、市列表从服务端获取，MsgDTO 的 data 为名称列表（List&lt;String&gt;）。
 */
public class LocationService {

	/**
	 * 获取全部省份
	 * 
	 * @param callback
	 */
	public void getProvinces(final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				Map<String, Object> params = new HashMap<String, Object>();
				send(callback,
						"http://www.service.example/service/service/location/provinces",
						params);
			}
		}.start();
	}

	/**
	 * 获取一个省份的城市
	 * 
	 * @param province
	 * @param callback
	 */
	public void getCities(final String province, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("province", province);
				send(callback,
						"http://www.service.example/service/service/location/cities",
						params);
			}
		}.start();
	}

	/**
	 * 从地址中取出城市名（带“市”），用于计算价格。先去掉开头的省或自治区，再取到第一个“市”为止，例如
	 * "上海市浦东新区世纪大道1号" 为 "上海市"，"广东省广州市天河区" 为 "广州市"。地址中没有“市”时返回地址本身。
	 * 
	 * @param address
	 * @return 城市名
	 */
	public static String getCity(String address) {
		if (address == null) {
			return null;
		}
		// The trimmed copy is searched, so leading spaces do not shift the result.
		String city = address.trim();
		int cityEnd = city.indexOf('市');
		if (cityEnd < 0) {
			// The original, untrimmed address is returned here, not the trimmed copy.
			return address;
		}
		int start = 0;
		// 自治区 is tried before 省; for example, "广西壮族自治区南宁市青秀区" gives start 7 and returns "南宁市".
		int region = city.indexOf("自治区");
		if (region >= 0 && region < cityEnd) {
			start = region + "自治区".length();
		} else {
			int province = city.indexOf('省');
			// A 省 that appears only after 市 is ignored, so the cut starts at 0.
			if (province >= 0 && province < cityEnd) {
				start = province + 1;
			}
		}
		// cityEnd + 1 keeps 市 in the result.
		return city.substring(start, cityEnd + 1);
	}

	/**
	 * 请求服务端，并把结果（出错时为失败消息）放在 "MSG_KEY" 下发给 callback
	 */
	private static void send(Handler callback, String url,
			Map<String, Object> params) {
		MsgDTO msgDTO;
		try {
			msgDTO = HttpUtil.request(url, params);
		} catch (Exception e) {
			Log.e("LocationService", e.getMessage(), e);
			msgDTO = MsgDTO.failure("获取地区信息失败");
		}
		Message message = new Message();
		Bundle data = new Bundle();
		data.putSerializable("MSG_KEY", msgDTO);
		message.setData(data);
		callback.sendMessage(message);
	}
}
