/*
 * Shows the delivery detail screen: it hides the window title, then inflates the
 * activity_delivery_detail layout, and does nothing else.
 */
package com.mirafen.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

public class DeliveryDetailActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delivery_detail);
	}

}
