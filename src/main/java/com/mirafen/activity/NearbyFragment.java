/*
 * Shows a map of couriers near the user and follows the device's location. onCreateView builds the
 * view. initView starts the location client and asks MapService for nearby couriers, giving it a
 * NearbyHandler for the reply. Each location fix reaches MyLocationListenner, which recentres the
 * map and saves the position and address to preferences. NearbyHandler draws one marker per
 * courier with coordinates, and clicking a marker shows that courier's name, skill and avatar. The
 * order button opens the order tab in MainActivity, and the map view's lifecycle follows the
 * fragment's onResume, onPause and onDestroy.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bumptech.glide.Glide;
import com.mirafen.dto.CourierDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.service.MapService;
import com.mirafen.ui.CircleImageView;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class NearbyFragment extends Fragment implements View.OnClickListener{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private LocationClient mLocClient;
	/**
	 * Created with the fragment and registered with the location client in initView.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private Button orderBtn;
	/**
	 * One shared mapper turns the loosely typed reply data into a List and then into CourierDTO
	 * objects.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Kept from onCreateView so the marker click listener can inflate the info window layout
	 * later.
	 */
	private LayoutInflater inflater;
	private MapService mapService = new MapService();
	/**
	 * Zoom level applied after the map has been fitted to the courier markers.
	 */
	private int maxZoom = 15;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	this.inflater = inflater;
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	View contentView = inflater.inflate(R.layout.activity_nearby, container, false);
    	initView(contentView);
    	initEvent();
    	return contentView;
    }
    
    private void initView(View contentView) {
    	orderBtn = (Button)contentView.findViewById(R.id.btn_order);
    	// 地图初始化
		mMapView = (MapView) contentView.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 定位初始化
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// A fix is requested every 30 seconds, and each one calls onReceiveLocation, so the map
		// keeps following the device.
		option.setScanSpan(30000); // 设置发起定位请求的间隔时间为30000ms
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Until the first fix arrives, the map centres on the last position that the listener
		// saved to preferences.
		LatLng ll = new LatLng(PreferencesUtil.getLatitude(getActivity()), PreferencesUtil.getLongitude(getActivity()));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		// The reply arrives as a Message in NearbyHandler, which draws the courier markers.
		mapService.nearCourier(getActivity(), new NearbyHandler());
    }
    
    private void initEvent() {
		orderBtn.setOnClickListener(this);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The location client stops before the map is destroyed; setting mMapView to null makes a
    	// late fix return early in the listener.
    	mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	mMapView.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
		mMapView.onPause();
		
    }
    
    /**
	 * 定位监听，收到新位置时移动地图并保存位置信息
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has run, so a fix that arrives after it changes
			// nothing.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Each fix pans to the device, so the view can move away from the courier bounds
			// fitted by NearbyHandler.
			LatLng cenpt = new LatLng(location.getLatitude(),location.getLongitude());
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
			// These saved values are read back by initView to centre the map the next time the
			// fragment opens.
			PreferencesUtil.setProvince(getActivity(), location.getProvince());
			PreferencesUtil.setCity(getActivity(), location.getCity());
			PreferencesUtil.setDistrict(getActivity(), location.getDistrict());
			PreferencesUtil.setLongitude(getActivity(), location.getLongitude());
			PreferencesUtil.setLatitude(getActivity(), location.getLatitude());
			PreferencesUtil.setLocation(getActivity(), location.getAddrStr());
			PreferencesUtil.setLocation(getActivity(), location.getAddrStr());
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_order:
			// Inside MainActivity the tab switches in place to pager item 2. Any other host starts
			// MainActivity with GOTO_ORDER set to true and then closes itself.
			boolean isMain = getActivity() instanceof MainActivity;
			if(!isMain) {
				Intent intent = new Intent();  
		        Bundle bundle = new Bundle();
		    	bundle.putBoolean("GOTO_ORDER", true);
		        intent.setClass(getActivity(), MainActivity.class);  
		        intent.putExtras(bundle);
		        startActivity(intent); 
		        // Finishing the host means Back does not lead back to this screen.
		        getActivity().finish();
			} else {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.tabHome.setChecked(true);
				mainActivity.viewPager.setCurrentItem(2);
			}
			break;

		default:
			break;
		}
	}
	
	
	public class NearbyHandler extends Handler {
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            // The reply is a MsgDTO stored under MSG_KEY. A code of 0 means failure, so only its
            // message is shown.
            MsgDTO msgDTO = (MsgDTO) msg.getData().getSerializable("MSG_KEY");
            if(msgDTO.getCode() == 0) {
            	Toast.makeText(getActivity(), msgDTO.getMsg(), Toast.LENGTH_LONG).show();
            } else {
            	// Removes the markers and any info window from an earlier reply before redrawing.
            	mBaiduMap.clear();
            	//构建Marker图标  
            	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);   
            	// Stays null unless at least one courier has both coordinates, and the bounds fit
            	// below checks for that.
            	LatLng point = null;
            	LatLngBounds.Builder builder = new LatLngBounds.Builder();
            	// The data is first read as a generic list, and then each element is converted to
            	// a CourierDTO.
            	List<Object> list = mapper.convertValue(msgDTO.getData(), List.class);
            	for (Object object : list) {
            		CourierDTO courierDTO = mapper.convertValue(object, CourierDTO.class);
                	// A courier missing either coordinate gets no marker and is left out of the
                	// bounds.
                	if(courierDTO.getLongitude() != null && courierDTO.getLatitude() != null) {
                		point = new LatLng(courierDTO.getLatitude(), courierDTO.getLongitude());
                		OverlayOptions oo = new MarkerOptions().icon(bd).position(point);
                        Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                        Bundle bundle = new Bundle(); 
                        bundle.putSerializable("courier", courierDTO); 
                        // The courier travels with the marker so the click listener can read it
                        // back without a lookup.
                        marker.setExtraInfo(bundle);
                        builder.include(point);
                	}
            	}
            	
            	// Set again on every reply, and the new listener replaces the earlier one.
            	mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    /** 
                     * 地图 Marker 覆盖物点击事件监听函数 
                     * @param marker 被点击的 marker 
                     */  
                    @Override
                    public boolean onMarkerClick(Marker marker){  
                        Bundle extraInfo = marker.getExtraInfo();  
                        CourierDTO courierDTO = (CourierDTO) extraInfo.getSerializable("courier");  
                        InfoWindow mInfoWindow;  
                        // Only one info window is open at a time.
                        mBaiduMap.hideInfoWindow();
                        //加载一个布局用于在地图中显示InfoWindow  
                        View view = inflater.inflate(R.layout.window_courier_info, null);
                        TextView courierName = (TextView) view.findViewById(R.id.courier_name);
                        TextView courierSkill = (TextView) view.findViewById(R.id.courier_skill);
                        CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
                        courierName.setText(courierDTO.getUser().getUsername());
                        courierSkill.setText(courierDTO.getSkill());
                        String avatarPath = courierDTO.getPhotoImagePath();
                        // Glide loads the avatar in the background from the server's image
                        // endpoint, with the stored path appended as a query parameter.
                        if(StringUtil.isNotBlank(avatarPath)) {
                        	String url = "http://www.app.example/service/service/upload/getImage?path=" + avatarPath;
                        	Glide.with(getActivity()).load(url).into(avatar);
                        }
                        // The offset of -80 lifts the window above the marker icon instead of
                        // covering it.
                        mInfoWindow = new InfoWindow(view, marker.getPosition(), -80);
                        //显示InfoWindow  
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        return false;  
                    }  
                }); 
            	// With no courier placed there is no box to fit, and the map stays where it is.
            	if (point != null) {
            		//定义地图状态  
            		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            		//改变地图状态  
            		mBaiduMap.animateMapStatus(u);
            		// After fitting all the markers, the map zooms to maxZoom (15).
            		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(maxZoom));
            	}
            }
        }
	}
	
}
