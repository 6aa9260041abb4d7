/*
 * Lists four kinds of help request with icons, and a tap opens AgencyOrderActivity with the chosen
 * kind in the "agencyType" extra. The adapter rows and the agencyTypes strings are built side by
 * side, so one list position indexes both.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找帮忙发单类型列表
 */
public class AgencyTypeListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	private ListView agencyTypeList;
	/**
	 * Values sent for each row, kept in the same order as the adapter data; some are shorter than
	 * the title shown, for example position 2 shows "修理水管我最拿手" but sends "修理水管".
	 */
	private List<String> agencyTypes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agency_type_list);
		initView();
		initEvents();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText("找帮忙");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		agencyTypeList = (ListView) this.findViewById(R.id.agency_type_list);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m0 = new HashMap<String, Object>();
		m0.put("icon", R.drawable.agency_type_queue);
		m0.put("title", "医院排队");
		data.add(m0);
		agencyTypes.add("医院排队");
		Map<String, Object> m1 = new HashMap<String, Object>();
		m1.put("icon", R.drawable.agency_type_bulb);
		m1.put("title", "换个灯泡");
		data.add(m1);
		agencyTypes.add("换个灯泡");
		Map<String, Object> m2 = new HashMap<String, Object>();
		m2.put("icon", R.drawable.agency_type_repair);
		m2.put("title", "修理水管我最拿手");
		data.add(m2);
		agencyTypes.add("修理水管");
		Map<String, Object> m3 = new HashMap<String, Object>();
		m3.put("icon", R.drawable.agency_type_move);
		m3.put("title", "搬件家具对我来说小意思");
		data.add(m3);
		agencyTypes.add("搬家");

		// Binds each map's "icon" value to item_icon and its "title" value to item_title in the
		// type_list_item row layout.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.type_list_item, new String[] { "icon", "title" },
				new int[] { R.id.item_icon, R.id.item_title });
		agencyTypeList.setAdapter(adapter);
	}

	private void initEvents() {
		agencyTypeList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The position picks the matching entry in agencyTypes, so adding or reordering rows means
		// changing both lists together.
		bundle.putString("agencyType", agencyTypes.get(position));
		Intent intent = new Intent();
		intent.setClass(AgencyTypeListActivity.this, AgencyOrderActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
