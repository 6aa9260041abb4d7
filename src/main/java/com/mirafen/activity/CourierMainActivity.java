/*
 * Courier main screen: a ViewPager of four fragments (home, orders, nearby, my) driven by four tab
 * radio buttons. Tapping a tab moves the pager, and swiping the pager checks the matching tab. For
 * this to work, the indices 0 to 3 in both switches must match the order in which fragments are
 * added. onCreate also calls CourierService.enableCourier every time the activity is created.
 */
package com.mirafen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.mirafen.service.CourierService;

import java.util.ArrayList;
import java.util.List;

public class CourierMainActivity extends ActionBarActivity implements View.OnClickListener {
    private RadioButton tabHome;
    private RadioButton tabOrder;
    private RadioButton tabNear;
    private RadioButton tabMy;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private CourierService courierService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_courier_main);

        courierService = new CourierService();
        initView();
        initEvents();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        tabHome = (RadioButton) findViewById(R.id.main_tab_home);
        tabOrder = (RadioButton) findViewById(R.id.main_tab_order);
        tabNear = (RadioButton) findViewById(R.id.main_tab_near);
        tabMy = (RadioButton) findViewById(R.id.main_tab_my);

        // List position is the page index: home 0, order 1, nearby 2, my 3.
        fragments = new ArrayList<Fragment>(4);
        fragments.add(new CourierHomeFragment());
        fragments.add(new OrderFragment());
        fragments.add(new NearbyFragment());
        fragments.add(new MyFragment());

        // Pages come straight from the list, so the pager's page count and indices follow the
        // list.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            public int getCount() {
                return fragments.size();
            }

            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);

        // Runs on every creation of this activity, with null as its second argument.
        courierService.enableCourier(this, null);
    }

    private void initEvents() {
        tabHome.setOnClickListener(this);
        tabOrder.setOnClickListener(this);
        tabNear.setOnClickListener(this);
        tabMy.setOnClickListener(this);

        /**
         * 当Viewpager中页面的状态发生改变时调用
         */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                switch (pageIndex) {
                    case 0:
                        tabHome.setChecked(true);
                        break;
                    case 1:
                        tabOrder.setChecked(true);
                        break;
                    case 2:
                        tabNear.setChecked(true);
                        break;
                    case 3:
                        tabMy.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tap side of the same index mapping. When the page actually changes, setCurrentItem
        // fires onPageSelected, which checks the same tab again.
        switch (v.getId()) {
            case R.id.main_tab_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.main_tab_my:
                viewPager.setCurrentItem(3);
                break;
            case R.id.main_tab_near:
                viewPager.setCurrentItem(2);
                break;
            case R.id.main_tab_order:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
