/*
 * Sends order-related requests to the backend, each public method starting a fresh thread so the
 * network call never runs on the caller's thread. Every method builds a parameter map, stamps it
 * with the stored uid, a second-resolution timestamp and an MD5 token derived from both, adds its
 * own fields, posts it through HttpUtil and hands the returned MsgDTO to the caller's Handler in a
 * Bundle under "MSG_KEY". The only shared state is the per-thread date formatter and the Jackson
 * mapper. Values read from PreferencesUtil (uid, position, courier id) are expected to be stored
 * before these methods are called, and a failure at any step is logged and sends no message.
 */
package com.mirafen.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirafen.dto.AgencyDTO;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.PushUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class OrderService {

	/** SimpleDateFormat is not thread-safe, and each request runs on a thread of its own. */
	private static final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyMMddHHmmss");
		}
	};
	/**
	 * Used only by publishAgency, whose multipart form takes string fields, so the agency DTO is
	 * sent as a JSON string.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * 发布代取订单
	 * 
	 * @param context
	 * @param deliveryDTO
	 * @param callback
	 */
	public void publishDelivery(final Context context,
			final DeliveryDTO deliveryDTO, final Handler callback) {
		// Each call starts its own unpooled thread, so two calls in a row run in parallel and
		// their replies can reach the Handler in either order.
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					String uid = PreferencesUtil.getUid(context);
					// The timestamp has only second resolution, so two requests from the same uid
					// within one second carry the same pubDate and therefore the same token.
					String pubDate = format.get().format(new Date());
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					// The token depends on uid and pubDate, and both are sent in plain form beside
					// it, so the receiver has everything needed to rebuild the hash except the
					// constant in the middle.
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("clientId", PushUtil.getClientId(context));
					// The DTO goes into the map as an object; turning it into request fields is
					// left to HttpUtil.request.
					params.put("delivery", deliveryDTO);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/delivery/publish",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					// Every method in this class uses this same key, so one Handler can read
					// replies from any of them the same way.
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					// The Handler runs the message on its own looper's thread, which is how the
					// result gets back to the thread that created the Handler.
					callback.sendMessage(message);
				} catch (Exception e) {
					// If the uid lookup, hashing or request throws, only this log entry is written
					// and the callback never receives a message, so a caller waiting on it must
					// not count on a reply.
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 获取附近的订单
	 * 
	 * @param context
	 * @param callback
	 */
	public void nearOrder(final Context context, final Handler callback) {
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
					// Position is the last one saved in preferences, not a fresh location fix.
					params.put("longitude",
							PreferencesUtil.getLongitude(context));
					params.put("latitude", PreferencesUtil.getLatitude(context));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/nearOrder",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderThread", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 申请订单
	 * 
	 * @param orderId
	 * @param callback
	 */
	public void requestOrder(final Context context, final Long orderId,
			final Handler callback) {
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
					// userId carries the same value as uid; both keys are sent.
					params.put("userId", uid);
					params.put("orderId", orderId);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/requestOrder",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * @param callback
	 */
	public void getOrder(final Context context, final Long orderId,
			final Handler callback) {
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
					// Same parameters as requestOrder; only the endpoint differs.
					params.put("orderId", orderId);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/getOrder",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 * @param callback
	 */
	public void cancelOrder(final Context context, final Long orderId,
			final Handler callback) {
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
					// Unlike the publish and request calls, no clientId is sent here.
					params.put("orderId", orderId);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/cancel",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 完成订单
	 * 
	 * @param context
	 * @param orderId
	 * @param orderType
	 * @param distance
	 * @param spend
	 * @param callback
	 */
	public void completeOrder(final Context context, final Long orderId,
			final String orderType, final double distance, final double spend,
			final Handler callback) {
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
					params.put("orderId", orderId);
					params.put("orderType", orderType);
					// The primitive doubles are boxed to Double when put into the Object map.
					params.put("distance", distance);
					params.put("spend", spend);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/complete",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 发布代购订单
	 * 
	 * @param context
	 * @param shoppingDTO
	 * @param callback
	 */
	public void publishShopping(final Context context,
			final ShoppingDTO shoppingDTO, final Handler callback) {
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
					// Same shape as publishDelivery, with the DTO under "shopping" and a different
					// endpoint.
					params.put("shopping", shoppingDTO);
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/shopping/publish",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 发布中介订单
	 * 
	 * @param context
	 * @param agencyDTO
	 * @param callback
	 */
	public void publishAgency(final Context context,
			final AgencyDTO agencyDTO, final File agencyFile,
			final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// String-valued map, because requestWithFile takes form fields as strings.
					Map<String, String> params = new HashMap<String, String>();
					String uid = PreferencesUtil.getUid(context);
					String pubDate = format.get().format(new Date());
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("clientId", PushUtil.getClientId(context));
					params.put("agency", mapper.writeValueAsString(agencyDTO));
					Map<String, File> fileMap = new HashMap<String, File>();
					// With no file the map is left empty but still passed, so the same multipart
					// endpoint is used either way.
					if (agencyFile != null) {
						fileMap.put("agencyFile", agencyFile);
					}
					MsgDTO msgDTO = HttpUtil.requestWithFile(
							"http://www.service.example/service/service/agency/publishWithFile",
							params, fileMap);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 按条件查询订单，附带当前位置
	 */
	public void queryOrder(final Context context,
			final Map<String, Object> params, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					String uid = PreferencesUtil.getUid(context);
					String pubDate = format.get().format(new Date());
					// Writes into the caller's own map from this background thread, replacing any
					// caller entries with these keys; the caller should leave the map alone until
					// the reply arrives.
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					params.put("clientId", PushUtil.getClientId(context));
					params.put("longitude",
							PreferencesUtil.getLongitude(context));
					params.put("latitude", PreferencesUtil.getLatitude(context));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/queryOrder",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 根据uid查询订单
	 * 
	 * @param callback
	 */
	public void queryOrderByUid(final Context context, final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					String uid = PreferencesUtil.getUid(context);
					String pubDate = format.get().format(new Date());
					// Only the identity fields are sent; the server is given nothing but uid to
					// select by.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/queryOrderByUid",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * 根据courierId查询订单
	 * 
	 * @param context
	 * @param callback
	 */
	public void queryOrderByCourierId(final Context context,
			final Handler callback) {
		new Thread() {
			public void run() {
				super.run();
				try {
					String uid = PreferencesUtil.getUid(context);
					String pubDate = format.get().format(new Date());
					Map<String, Object> params = new HashMap<String, Object>();
					// courierId comes from preferences, while the token is still built from uid,
					// not from courierId.
					params.put("courierId", PreferencesUtil.getCourierId(context));
					params.put("uid", uid);
					params.put("pubDate", pubDate);
					params.put("token",
							MD5.md5(uid + "YOUR_TOKEN_SALT" + pubDate));
					MsgDTO msgDTO = HttpUtil.request(
							"http://www.service.example/service/service/order/queryOrderByCourierId",
							params);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("MSG_KEY", msgDTO);
					message.setData(data);
					callback.sendMessage(message);
				} catch (Exception e) {
					Log.e("OrderService", e.getMessage(), e);
				}
			}
		}.start();
	}
}
