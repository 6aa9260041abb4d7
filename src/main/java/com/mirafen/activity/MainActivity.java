/*
 * Hosts the app's four tabs in a ViewPagerCompat and starts the services the app needs at launch.
 * onCreate sets up update checks, the map SDK, push binding and location tracking, whose callback
 * saves province, city, district, coordinates and address into PreferencesUtil; it then builds the
 * pager and tab listeners and may jump to a page named by the launching intent. Page indices are
 * fixed by the fragment list: 0 nearby, 1 orders, 2 home, 3 my, and tab clicks, the page-change
 * listener and intent extras all rely on this order. Pages other than 0 and 2 open only when
 * logged in; otherwise LoginActivity opens. Finally it either re-enables courier service from
 * cached status or asks the server for it.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.mirafen.dto.CourierDTO;
import com.mirafen.dto.MsgDTO;
import com.mirafen.service.CourierService;
import com.mirafen.ui.ViewPagerCompat;
import com.mirafen.util.MapUtil;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.PushUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 主页面
 * 布局文件 activity_main.xml
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Shared by all instances and used only to convert the untyped data of a courier status reply
     * into a CourierDTO.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    public ViewPagerCompat viewPager;
    public RadioButton tabHome;
    private RadioButton tabOrder;
    private RadioButton tabNear;
    private RadioButton tabMy;

    private List<Fragment> fragments;

    private MapUtil mapUtil;

    // 快递员的服务
    private CourierService courierService = new CourierService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置不需要wifi的情况下升级
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // 自动更新
        UmengUpdateAgent.update(this);

        // 初始化地图SDK
        SDKInitializer.initialize(this.getApplicationContext());

        // 启动推送服务
        if (!PushUtil.hasBind(this)) {
            PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
                    PushUtil.getMetaValue(this, "api_key"));
        }

        this.mapUtil = new MapUtil(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null location is ignored, leaving the previously stored values in place.
                if (bdLocation != null) {
                    // 将地址数据存入本地
                    PreferencesUtil.setProvince(MainActivity.this, bdLocation.getProvince());
                    PreferencesUtil.setCity(MainActivity.this, bdLocation.getCity());
                    PreferencesUtil.setDistrict(MainActivity.this, bdLocation.getDistrict());
                    PreferencesUtil.setLongitude(MainActivity.this, bdLocation.getLongitude());
                    PreferencesUtil.setLatitude(MainActivity.this, bdLocation.getLatitude());
                    PreferencesUtil.setLocation(MainActivity.this, bdLocation.getAddrStr());
                }
            }
        });

        // 开始定位
        this.mapUtil.start();

        // 加载活动页面
        setContentView(R.layout.activity_main);

        // 初始化页面组件
        initView();
        // 初始化事件
        initEvents();

        Intent intent = getIntent();
        // Handled after initView and initEvents, so it overrides a GOTO_ORDER jump and the
        // page-change listener is already registered. A value of 1 shows orders, 2 home, 3 my; any
        // other value, 0 included, shows the nearby page.
        if (intent.getExtras() != null && intent.getExtras().containsKey("fragment")) {
            int index = intent.getExtras().getInt("fragment", 0);
            switch (index) {
                case 1:
                    viewPager.setCurrentItem(1);
                    tabOrder.setChecked(true);
                    break;
                case 2:
                    viewPager.setCurrentItem(2);
                    tabHome.setChecked(true);
                    break;
                case 3:
                    viewPager.setCurrentItem(3);
                    tabMy.setChecked(true);
                    break;
                default:
                    viewPager.setCurrentItem(0);
                    tabNear.setChecked(true);
                    break;

            }
        }
    }

    private void goLoginActivity() {
        Toast.makeText(this, "亲，您还没有登录哦。", Toast.LENGTH_LONG).show();
        Intent it = new Intent();
        it.setClass(this, LoginActivity.class);
        startActivity(it);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        // 初始控件信息
        viewPager = (ViewPagerCompat) findViewById(R.id.viewpager);
        tabHome = (RadioButton) findViewById(R.id.main_tab_home);
        tabOrder = (RadioButton) findViewById(R.id.main_tab_order);
        tabNear = (RadioButton) findViewById(R.id.main_tab_near);
        tabMy = (RadioButton) findViewById(R.id.main_tab_my);

        // 用列表形式保存页面信息
        this.fragments = new ArrayList<Fragment>(4);
        this.fragments.add(new NearbyFragment());
        this.fragments.add(new OrderFragment());
        this.fragments.add(new HomeFragment());
        this.fragments.add(new MyFragment());
        // 配置页面信息
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The adapter reads the same list, so the pager always has exactly these four
                // pages.
                return MainActivity.this.fragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return MainActivity.this.fragments.get(position);
            }
        });


        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // A true value selects page 2, the home page. The radio button is set by hand
                // because the page-change listener is not registered until initEvents runs.
                boolean gotoOrder = intent.getExtras().getBoolean("GOTO_ORDER", false);
                if (gotoOrder) {
                    this.tabHome.setChecked(true);
                    this.viewPager.setCurrentItem(2);
                }
            }
        }


    }

    /**
     * 初始化控件的点击事件
     */
    private void initEvents() {
        // 为标签控件注册点击事件
        tabHome.setOnClickListener(this);
        tabOrder.setOnClickListener(this);
        tabNear.setOnClickListener(this);
        tabMy.setOnClickListener(this);

        // 当变更页面时，将相应的标签选中
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // the start page needs no login, nor the home page, whose tab opens it without one
                if (!PreferencesUtil.isLogin(MainActivity.this) && i != 0 && i != 2) {
                    goLoginActivity();
                } else {
                    // When the page is allowed, this keeps the radio buttons in step with swipes;
                    // for a blocked page no tab changes and only LoginActivity opens.
                    switch (i) {
                        case 0:
                            tabNear.setChecked(true);
                            break;
                        case 1:
                            tabOrder.setChecked(true);
                            break;
                        case 2:
                            tabHome.setChecked(true);
                            break;
                        case 3:
                            tabMy.setChecked(true);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // A cached status of "1" with a nonzero courier id is taken as an active courier, so
        // courier service is enabled with no reply handler; MyFragment's logout sets the status to
        // "", which sends the next launch down the server check instead.
        if ("1".equals(PreferencesUtil.getCourierStatus(this)) && PreferencesUtil.getCourierId(this) != 0) {
            // 发起开启快递员服务
            this.courierService.enableCourier(this, null);

        } else {
            // 从服务端获取是否为快递员的标志
            courierService.getCourierStatus(this, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    Bundle bundle = message.getData();
                    MsgDTO msgDTO = (MsgDTO) bundle.getSerializable("MSG_KEY");
                    // Only a code of 1 updates the cache; the audit field becomes the courier
                    // status and the id is stored, so a later launch takes the cached path when
                    // that status is "1".
                    if (msgDTO.getCode() == 1) {
                        CourierDTO courierDTO = mapper.convertValue(msgDTO.getData(), CourierDTO.class);
                        String courierStatus = courierDTO.getAudit();
                        PreferencesUtil.setCourierStatus(MainActivity.this, courierStatus);
                        PreferencesUtil.setCourierId(MainActivity.this, courierDTO.getId());
                    }
                }
            });
        }
    }

    /**
     * 按钮的点击事件处理，切换到对应的页面
     */
    @Override
    public void onClick(View view) {
        // 若未登录则提示登录
        if (!PreferencesUtil.isLogin(this) && view.getId() != R.id.main_tab_home) {
            goLoginActivity();
        } else {
            switch (view.getId()) {
                // show home
                case R.id.main_tab_home:
                    viewPager.setCurrentItem(2);
                    break;
                // show my
                case R.id.main_tab_my:
                    viewPager.setCurrentItem(3);
                    break;
                // show near
                case R.id.main_tab_near:
                    viewPager.setCurrentItem(0);
                    break;
                // show orders
                case R.id.main_tab_order:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }
}
