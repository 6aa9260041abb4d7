/*
 * Shows a single-wheel popup listing either provinces or the cities of one province, fetched
 * through LocationService and kept for reuse. A null or empty province selects province mode, and
 * anything else selects city mode. Lists arrive asynchronously in a Handler as a MsgDTO stored
 * under "MSG_KEY": code 1 means its data is a list of names, and any other code shows its message
 * as a toast. Scrolling the wheel or pressing OK writes the current item to the matching TextView.
 */
package com.mirafen.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.activity.R;
import com.mirafen.dto.MsgDTO;
import com.mirafen.service.LocationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class LocationSelector {

	/**
	 * Static, so every selector shares one service instance.
	 */
	private static final LocationService locationService = new LocationService();
	/**
	 * Province names kept for the life of this selector and fetched only while null or empty.
	 */
	private String[] provinces = null;
	/**
	 * City arrays keyed by province, so reopening for a province already loaded skips the request.
	 */
	private Map<String, String[]> cityCache = new HashMap<String, String[]>();
	private String[] cities = null;

	public PopupWindow makePopupWindow(Context cx, final TextView tvProvince, final TextView tvCity, int width, int height, final String province) {
		final PopupWindow window = new PopupWindow(cx);

		View contentView = LayoutInflater.from(cx).inflate(R.layout.location_select, null);
		window.setContentView(contentView);
		final WheelView selectedItem = (WheelView) contentView.findViewById(R.id.location_select_item);

		if(province == null || province.length() == 0) {
	        if (provinces == null || provinces.length == 0) {
	        	// The wheel stays empty until this handler sets its adapter.
	        	locationService.getProvinces(new Handler() {
	        		public void handleMessage(Message msg) {
	        			super.handleMessage(msg);
	        			MsgDTO msgDTO = (MsgDTO)msg.getData().getSerializable("MSG_KEY");
	        			if(msgDTO.getCode() == 1) {
	        				@SuppressWarnings("unchecked")
							List<String> provinceList = (List<String>)msgDTO.getData();
	    	        		provinces = new String[provinceList.size()];
	    	        		provinceList.toArray(provinces);
	        				selectedItem.setViewAdapter(new ArrayWheelAdapter<String>(cx, provinces));
	        			}else {
	        				Toast.makeText(cx, msgDTO.getMsg(), Toast.LENGTH_SHORT).show();
	        			}
	        		}
	        	});
	        }else {
				selectedItem.setViewAdapter(new ArrayWheelAdapter<String>(cx, provinces));
	        }
		}else {
			// Overwritten on each open; the handlers below read this province's list from the cache.
			cities = cityCache.get(province);
			if(cities == null || cities.length == 0) {
				locationService.getCities(province, new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgDTO msgDTO = (MsgDTO)msg.getData().getSerializable("MSG_KEY");
						if(msgDTO.getCode() == 1) {
	        				@SuppressWarnings("unchecked")
							List<String> cityList = (List<String>)msgDTO.getData();
	        				cities = new String[cityList.size()];
	        				cityList.toArray(cities);
	        				// Cached under the province captured by this call, so a later open for
	        				// the same province reuses the array.
	        				cityCache.put(province, cities);
	        				selectedItem.setViewAdapter(new ArrayWheelAdapter<String>(cx, cities));
	        			}else {
	        				Toast.makeText(cx, msgDTO.getMsg(), Toast.LENGTH_SHORT).show();
	        			}
					}
				});
			}else {
				selectedItem.setViewAdapter(new ArrayWheelAdapter<String>(cx, cities));
			}
		}
		selectedItem.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// Checking for a loaded list here, as the OK button also does, keeps a scroll made
				// before the data arrives from indexing a null array.
				if(province == null || province.length() == 0) {
					if(provinces != null) {
						tvProvince.setText(provinces[selectedItem.getCurrentItem()]);
						// A newly picked province clears the city, since it belonged to the
						// previous province, and prompts for a new one.
						tvCity.setText("");
						tvCity.setHint("请选择");
					}
				}else if(cityCache.get(province) != null) {
					// The cache entry is the same array the adapter was built from, so the wheel
					// position indexes it directly.
					tvCity.setText(cityCache.get(province)[selectedItem.getCurrentItem()]);
				}
			}
		});

		Button button_ok = (Button)contentView.findViewById(R.id.location_select_btn_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is picked while the list has not arrived.
				if(province == null || province.length() == 0) {
					if(provinces != null) {
						tvProvince.setText(provinces[selectedItem.getCurrentItem()]);
						tvCity.setText("");
						tvCity.setHint("请选择");
					}
				}else if(cityCache.get(province) != null) {
					tvCity.setText(cityCache.get(province)[selectedItem.getCurrentItem()]);
				}
				// Dismisses even when nothing could be written.
				window.dismiss();
			}
		});

		window.setWidth(width);
		// Uses a quarter of the requested height.
		window.setHeight(height / 4);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

}
