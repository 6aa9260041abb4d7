/*
 * Shows a popup where the user types or picks an address within a given city, using POI search to
 * suggest matches, and writes the chosen location into a DistanceDTO as its start or end point.
 * The constructor registers one listener on the search object. Every search lands in that
 * listener, whether it is the initial one from makePopupWindow or one fired on each edit, and the
 * listener rebuilds addressMap and the result list. The listener depends on poiList and context,
 * which makePopupWindow assigns. The OK button looks the typed text up in addressMap, and destroy
 * releases the search object.
 */
package com.mirafen.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.mirafen.activity.R;
import com.mirafen.dto.DistanceDTO;
import com.mirafen.util.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressSelector {

	private PoiSearch mPoiSearch;
	/**
	 * Location of the first POI in the latest non-empty result, used as a fallback when the typed
	 * text matches no key. Unlike addressMap it is not cleared on a new result, so it may come
	 * from an earlier search.
	 */
	private LatLng firstLocation;
	/**
	 * Maps each suggested address text to its coordinates, and the keys double as the list rows.
	 * Duplicate addresses collapse to one entry, with the later result's location winning. Row
	 * order follows HashMap iteration, not search rank.
	 */
	private Map<String, LatLng> addressMap = new HashMap<String, LatLng>();
	private ListView poiList;
	private Context context;

	public AddressSelector() {
		mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
            	// Clearing before the null checks means an empty or failed result wipes the map,
            	// while the list keeps its previous adapter.
            	addressMap.clear();
                if (result == null) {
                	return;
                }
            	List<PoiInfo> poiInfoList = result.getAllPoi();
            	if(poiInfoList == null) {
            		return;
            	}
            	Log.i("AddressSelector", String.format("检索到 %s 个POI", poiInfoList.size()));
            	for(int i=0; i<poiInfoList.size(); i++) {
                	PoiInfo poiInfo = poiInfoList.get(i);
                	Log.i("AddressSelector", String.format("%s : %s", poiInfo.city, poiInfo.address));
                	addressMap.put(poiInfo.address, poiInfo.location);
                	if(i == 0) {
                		firstLocation = poiInfo.location;
                	}
                }
            	// toArray fills this presized array with the map's keys, which become the rows
            	// shown.
            	String[] addressArray = new String[addressMap.size()];
            	poiList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, addressMap.keySet().toArray(addressArray)));
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            	Log.i("AddressSelector", "onGetPoiDetailResult");
                if (result != null) {
                	Log.i("AddressSelector", String.format("详情页检索结果: %s", result.getAddress()));
                }
            }
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	public PopupWindow makePopupWindow(Context cx, final TextView textView, int width, int height, final String city, final DistanceDTO distanceDTO, final int type) {
        // Starts a search before any typing so suggestions appear at once. The keyword is the
        // city's first two characters, or the whole name when it is one character long, and at
        // most 10 results are requested.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(city.length() > 1 ? city.substring(0, 2) : city).pageCapacity(10));

        final PopupWindow window = new PopupWindow(cx);
        // Stored for the result listener, which needs a context to build the list adapter.
        context = cx;

        View contentView = LayoutInflater.from(cx).inflate(R.layout.address_select, null);
        window.setContentView(contentView);

        final EditText etAddress = (EditText)contentView.findViewById(R.id.address_select_address);
        etAddress.addTextChangedListener(new TextWatcher(){
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        	public void onTextChanged(CharSequence s, int start, int before, int count) {}
        	// Every edit issues a new search for the full text in the same city and replaces the
        	// suggestions. This includes the setText from a list tap.
        	public void afterTextChanged(Editable edAddress) {
        		String query = etAddress.getText().toString();
        		Log.i("AddressSelector", String.format("%s - %s", city, query));
        		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(query).pageCapacity(10));
        	}
        });

        poiList = (ListView)contentView.findViewById(R.id.address_select_result);
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the tapped address into the field, so the OK button finds it as an exact
				// key in addressMap.
				etAddress.setText(((TextView) view).getText());
			}
		});

		Button button_ok = (Button)contentView.findViewById(R.id.address_select_btn_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = etAddress.getText().toString();
				textView.setText(address);
				// Fallback order is an exact match, then the first POI of the last result, then
				// (0, 0) when no search has returned anything.
				LatLng location = addressMap.get(address);
				if(location == null) {
					if(firstLocation != null) {
						location = firstLocation;
					}else {
						location = new LatLng(0, 0);
					}
				}
				// type picks which end of the trip is set. Any other value leaves distanceDTO
				// unchanged, though the text view has already been updated.
				switch(type) {
				case Constant.LOCATION_FROM:
					distanceDTO.setFrom(location);
					break;
				case Constant.LOCATION_TO:
					distanceDTO.setTo(location);
					break;
				}
				window.dismiss();
			}
		});

		window.setWidth(width);
		window.setHeight(height);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}
	
	/**
	 * Releases the search instance the constructor created.
	 */
	public void destroy() {
		mPoiSearch.destroy();
	}

}
