/*
 * Lets the courier pick one means of travel for an order and then passes the order on to
 * GetSendActivity. The nine choices sit in three groups of three. Each tap clears the other two
 * groups and records a string key in vehicleType. The next-step button writes that key into
 * delivery and shopping orders before starting the next screen. The order arrives and leaves under
 * the orderDetail extra, and the close receiver registered in initEvent is unregistered in
 * onDestroy.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirafen.dto.DeliveryDTO;
import com.mirafen.dto.ShoppingDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;

import java.io.Serializable;

public class ChoiseVehicleActivity extends ActionBarActivity implements View.OnClickListener {
    private RadioButton itemWalk;
    private RadioButton itemBicycle;
    private RadioButton itemElectroMbile;
    private RadioButton itemMotorcycle;
    private RadioButton itemBus;
    private RadioButton itemSubway;
    private RadioButton itemCar;
    private RadioButton itemCommercialVehicle;
    private RadioButton itemTruck;
    private Button btnNextStep;
    /**
     * Order taken from the intent. Delivery and shopping orders get the vehicle written into them;
     * any other kind is passed on as it is.
     */
    private Serializable orderDetail;
    /**
     * Last chosen vehicle as a lowercase key. It stays null until an item is tapped, and that null
     * is what gets stored if the user goes straight to the next step.
     */
    private String vehicleType;

    private CloseOrderBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choise_vehicle);

        initView();
        initEvent();
    }

    private void initView() {
        TextView centeTitle = (TextView)findViewById(R.id.center_title);
        centeTitle.setText("选择交通工具");
        ImageView leftBtn = (ImageView)findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiseVehicleActivity.this.finish();
            }
        });

        itemWalk = (RadioButton)findViewById(R.id.item_walk);
        itemBicycle = (RadioButton)findViewById(R.id.item_bicycle);
        itemElectroMbile = (RadioButton)findViewById(R.id.item_electrombile);
        itemMotorcycle = (RadioButton)findViewById(R.id.item_motorcycle);
        itemBus = (RadioButton)findViewById(R.id.item_bus);
        itemSubway = (RadioButton)findViewById(R.id.item_subway);
        itemCar = (RadioButton)findViewById(R.id.item_car);
        itemCommercialVehicle = (RadioButton)findViewById(R.id.item_commercial_vehicle);
        itemTruck = (RadioButton)findViewById(R.id.item_truck);

        btnNextStep = (Button)findViewById(R.id.btn_next_step);

        Intent intent = getIntent();
        orderDetail = intent.getSerializableExtra("orderDetail");
    }

    /**
     * Must run after initView, which finds the buttons. All nine items and the next button share
     * the onClick switch below.
     */
    private void initEvent() {
        itemWalk.setOnClickListener(this);
        itemBicycle.setOnClickListener(this);
        itemElectroMbile.setOnClickListener(this);
        itemMotorcycle.setOnClickListener(this);
        itemBus.setOnClickListener(this);
        itemSubway.setOnClickListener(this);
        itemCar.setOnClickListener(this);
        itemCommercialVehicle.setOnClickListener(this);
        itemTruck.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);

        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_REQUEST_ORDER");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each item clears the two groups it does not belong to. Group 1 is walk, bicycle and
            // electrombile; group 2 is motorcycle, bus and subway; group 3 is car, commercial
            // vehicle and truck. For example, tapping bus after car unchecks car through
            // clearGroup3 and records bus. Buttons inside the tapped item's own group are not
            // touched here.
            case R.id.item_walk:
                clearGroup2();
                clearGroup3();
                vehicleType = "walk";
                break;
            case R.id.item_bicycle:
                clearGroup2();
                clearGroup3();
                vehicleType = "bicycle";
                break;
            case R.id.item_electrombile:
                clearGroup2();
                clearGroup3();
                vehicleType = "electrombile";
                break;
            case R.id.item_motorcycle:
                clearGroup1();
                clearGroup3();
                vehicleType = "motorcycle";
                break;
            case R.id.item_bus:
                clearGroup1();
                clearGroup3();
                vehicleType = "bus";
                break;
            case R.id.item_subway:
                clearGroup1();
                clearGroup3();
                vehicleType = "subway";
                break;
            case R.id.item_car:
                clearGroup1();
                clearGroup2();
                vehicleType = "car";
                break;
            case R.id.item_commercial_vehicle:
                clearGroup1();
                clearGroup2();
                vehicleType = "commercial_vehicle";
                break;
            case R.id.item_truck:
                clearGroup1();
                clearGroup2();
                vehicleType = "truck";
                break;
            case R.id.btn_next_step:
                // the choice travels with the order
                if (orderDetail instanceof DeliveryDTO) {
                    ((DeliveryDTO) orderDetail).setVehicleType(vehicleType);
                } else if (orderDetail instanceof ShoppingDTO) {
                    ((ShoppingDTO) orderDetail).setVehicleType(vehicleType);
                }
                // Starts GetSendActivity with the order, updated if it is a delivery or shopping
                // order. This screen stays open underneath.
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderDetail", orderDetail);
                Intent intent = new Intent();
                intent.setClass(this, GetSendActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
        }
    }

    /**
     * Each clear helper only unchecks buttons that are checked, so calling it when nothing in the
     * group is selected changes nothing.
     */
    private void clearGroup1() {
        if (itemWalk.isChecked()) {
             itemWalk.setChecked(false);
        }
        if (itemBicycle.isChecked()) {
            itemBicycle.setChecked(false);
        }
        if (itemElectroMbile.isChecked()) {
            itemElectroMbile.setChecked(false);
        }
    }

    private void clearGroup2() {
        if (itemMotorcycle.isChecked()) {
            itemMotorcycle.setChecked(false);
        }
        if (itemBus.isChecked()) {
            itemBus.setChecked(false);
        }
        if (itemSubway.isChecked()) {
            itemSubway.setChecked(false);
        }
    }

    private void clearGroup3() {
        if (itemCar.isChecked()) {
            itemCar.setChecked(false);
        }
        if (itemCommercialVehicle.isChecked()) {
            itemCommercialVehicle.setChecked(false);
        }
        if (itemTruck.isChecked()) {
            itemTruck.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initEvent. Without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }
}
