/*
 * Opens the AddressSelector popup for one end of an order and, when the popup is dismissed, copies
 * the chosen point and the TextView's text into the DeliveryDTO. The search city comes from
 * preferences, else from the stored location, else is empty. A fresh DistanceDTO for each popup
 * carries the pick from AddressSelector to the dismiss listener.
 */
package com.mirafen.ui;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.DistanceDTO;
import com.mirafen.service.LocationService;
import com.mirafen.util.Constant;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

/**
 * 选择订单的发件地址或收件地址：在当前城市（PreferencesUtil.getCity）中通过 AddressSelector 的 POI 检索选择地点，
 * 按“确定”后把地址和坐标写入 DeliveryDTO。type 为 Constant.LOCATION_FROM 时写发件地址和 from 坐标，
 * 为 Constant.LOCATION_TO 时写收件地址和 to 坐标。不按“确定”关闭时 DeliveryDTO 不变。
 */
public class NewLocationSelector {

	/**
	 * One AddressSelector serves every popup this selector makes.
	 */
	private final AddressSelector addressSelector = new AddressSelector();

	public PopupWindow makePopupWindow(Context cx, int width, int height,
			final DeliveryDTO deliveryDTO, final int type, final TextView textView) {
		String city = PreferencesUtil.getCity(cx);
		if (StringUtil.isBlank(city)) {
			// 还没有定位到城市时，从保存的地址中取
			city = LocationService.getCity(PreferencesUtil.getLocation(cx));
		}
		// Null becomes empty, so AddressSelector always gets a non-null city.
		if (city == null) {
			city = "";
		}
		// AddressSelector 只在按“确定”时写入这个对象，所以关闭时它为空表示没有选择
		final DistanceDTO picked = new DistanceDTO();
		final PopupWindow window = addressSelector.makePopupWindow(cx, textView,
				width, height, city, picked, type);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The address is the TextView's text at dismiss time, not a value held in picked.
				String address = textView.getText().toString();
				// Only the coordinate that matches type is read, and a type other than the two
				// constants writes nothing.
				if (type == Constant.LOCATION_FROM && picked.getFrom() != null) {
					LatLng from = picked.getFrom();
					deliveryDTO.setShipperAddress(address);
					deliveryDTO.setFromLatitude(from.latitude);
					deliveryDTO.setFromLongitude(from.longitude);
				} else if (type == Constant.LOCATION_TO && picked.getTo() != null) {
					LatLng to = picked.getTo();
					deliveryDTO.setReceiverAddress(address);
					deliveryDTO.setToLatitude(to.latitude);
					deliveryDTO.setToLongitude(to.longitude);
				}
			}
		});
		return window;
	}

}
