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
 * 找帮购发单类型列表
 */
public class ShoppingTypeListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	private ListView shoppingTypeList;
	private List<String> shoppingTypes = new ArrayList<String>();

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
		title.setText("找帮购");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		shoppingTypeList = (ListView) this.findViewById(R.id.agency_type_list);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m0 = new HashMap<String, Object>();
		m0.put("icon", R.drawable.shopping_logo);
		m0.put("title", "我饿了，帮我买份饭");
		data.add(m0);
		shoppingTypes.add("我饿了");
		Map<String, Object> m1 = new HashMap<String, Object>();
		m1.put("icon", R.drawable.shopping_logo);
		m1.put("title", "买点水果");
		data.add(m1);
		shoppingTypes.add("买水果");
		Map<String, Object> m2 = new HashMap<String, Object>();
		m2.put("icon", R.drawable.shopping_logo);
		m2.put("title", "帮我去药店买药");
		data.add(m2);
		shoppingTypes.add("买药");
		Map<String, Object> m3 = new HashMap<String, Object>();
		m3.put("icon", R.drawable.shopping_logo);
		m3.put("title", "日用百货帮我带");
		data.add(m3);
		shoppingTypes.add("日用百货");

		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.type_list_item, new String[] { "icon", "title" },
				new int[] { R.id.item_icon, R.id.item_title });
		shoppingTypeList.setAdapter(adapter);
	}

	private void initEvents() {
		shoppingTypeList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("shoppingType", shoppingTypes.get(position));
		Intent intent = new Intent();
		intent.setClass(ShoppingTypeListActivity.this, ShoppingOrderActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
