/*
 * Sends user-account changes to the backend, each on its own thread, stamped with the stored uid,
 * a second-resolution timestamp and an MD5 token derived from both. changePwd reports back through
 * a Handler, while updateChannelId and updateUser return nothing to the caller and act on the
 * reply themselves. updateUser is the only method that writes local state, storing the returned
 * avatar path in preferences.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserService {

	/** SimpleDateFormat is not thread-safe, and each request runs on a thread of its own. */
	private static final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyMMddHHmmss");
		}
	};

	/**
	 * The reply goes to callback as a MsgDTO under "MSG_KEY"; on any exception only a log entry is
	 * written and no message is sent.
	 */
	public void changePwd(final Context context, final String pwd,
			final String newPwd, final Handler callback) {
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
					// Both passwords are hashed with MD5 before sending, so the endpoint receives
					// digests rather than the typed text.
					params.put("pwd", MD5.md5(pwd));
					params.put("newPwd", MD5.md5(newPwd));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/user/changePwd",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("UserService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * No callback: the outcome is visible only in the log.
	 */
	public void updateChannelId(final Context context, final String channelId) {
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
					params.put("channelId", channelId);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/user/updateChannelId",
							params);
					// A code of 0 is treated as failure and its message logged; any other code is
					// ignored silently.
					if (msgDTO.getCode() == 0) {
						Log.e("UserService", msgDTO.getMsg());
					}
				} catch (Exception e) {
					Log.e("UserService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 修改用户信息
	 */
	public void updateUser(final Context context, final String username,
			final String gender, final String phone, final String realname,
			final String city, final String address, final String career,
			final String skill, final File avatar) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// String-valued map because requestWithFile takes form fields as strings; all
					// profile fields are sent every time, including ones the user left unchanged.
					Map<String, String> params = new HashMap<String, String>();
					String uid = PreferencesUtil.getUid(context);
					String pubDate = format.get().format(new Date());
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("username", username);
					params.put("gender", gender);
					params.put("phone", phone);
					params.put("realname", realname);
					params.put("city", city);
					params.put("address", address);
					params.put("career", career);
					params.put("skill", skill);
					Map<String, File> fileMap = new HashMap<String, File>();
					// Without an avatar the file map stays empty and the fields are still sent
					// through the multipart call.
					if (avatar != null) {
						fileMap.put("avatar", avatar);
					}
					MsgDTO msgDTO = HttpUtil.requestWithFile(
							"http://www.service.example/service/service/user/update",
							params, fileMap);
					// Code 0 is logged as failure; any other code is taken as success, and the
					// reply data's string form is saved as the local avatar path, so that data
					// must be present on success.
					if (msgDTO.getCode() == 0) {
						Log.e("UserService", msgDTO.getMsg());
					} else {
						PreferencesUtil.setAvatarPath(context, msgDTO.getData()
								.toString());
					}
				} catch (Exception e) {
					Log.e("UserService", e.getMessage(), e);
				}
			}
		}.start();
	}
}
