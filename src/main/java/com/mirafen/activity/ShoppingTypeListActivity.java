/*
 * Shows the four shopping order types as a list and opens the shopping order form for the tapped
 * one. Row titles come from titles, while the value sent onward comes from shoppingTypes at the
 * same index, so the two arrays work as one table.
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
 * 找帮购发单类型列表
 */
public class ShoppingTypeListActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Must keep the same length and order as titles, because the click handler indexes this array
	 * with the row position of the titles list.
	 */
	private static final String[] shoppingTypes = { "我饿了", "买水果", "买药", "日用百货" };
	private static final String[] titles = { "我饿了，帮我买份饭", "买点水果", "帮我去药店买药", "日用百货帮我带" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agency_type_list);

		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText("找帮购");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String text : titles) {
			Map<String, Object> m = new HashMap<String, Object>();
			// Every row uses the same icon; only the title differs.
			m.put("icon", R.drawable.shopping_logo);
			m.put("title", text);
			data.add(m);
		}
		ListView shoppingTypeList = (ListView) this.findViewById(R.id.agency_type_list);
		shoppingTypeList.setAdapter(new SimpleAdapter(this, data,
				R.layout.type_list_item, new String[] { "icon", "title" },
				new int[] { R.id.item_icon, R.id.item_title }));
		shoppingTypeList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShoppingOrderActivity.class);
		// For example, position 2 shows "帮我去药店买药" and sends "买药".
		intent.putExtra("shoppingType", shoppingTypes[position]);
		startActivity(intent);
	}
}
