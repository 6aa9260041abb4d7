/*
 * Shows three help-request tiles and a right-hand button inside a fragment, all routed through one
 * click handler. Every click first requires a login. A tile also needs a saved username before
 * AgencyOrderActivity opens, and the right button switches to CourierMainActivity and finishes the
 * host activity.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

public class AgencyTypeListFragment extends Fragment implements
		View.OnClickListener {
	private LinearLayout llAgency1;
	private LinearLayout llAgency2;
	private LinearLayout llAgency3;
	private ImageView btnRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_agency_type_list_new,
				container, false);
		llAgency1 = (LinearLayout) contentView.findViewById(R.id.ll_agency1);
		llAgency2 = (LinearLayout) contentView.findViewById(R.id.ll_agency2);
		llAgency3 = (LinearLayout) contentView.findViewById(R.id.ll_agency3);
		btnRight = (ImageView) contentView.findViewById(R.id.btn_right);
		llAgency1.setOnClickListener(this);
		llAgency2.setOnClickListener(this);
		llAgency3.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		return contentView;
	}

	private void  goLoginActivity(){
		Toast.makeText(getActivity(), "亲，您还没有登录哦。", Toast.LENGTH_LONG).show();
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
	
	@Override
	public void onClick(View view) {
		// Checked before the switch, so even the right button sends a logged-out user to
		// LoginActivity.
		if (!PreferencesUtil.isLogin(getActivity())) {
			goLoginActivity();
		}else{
			switch (view.getId()) {
			case R.id.ll_agency1:
			case R.id.ll_agency2:
			case R.id.ll_agency3:
				// 判断是否完善个人信息
				String username = PreferencesUtil.getUsername(getActivity());
				// A blank username sends the user to MyProfileActivity to fill in their details
				// instead of starting an order.
				if (StringUtil.isBlank(username)) {
					Toast.makeText(getActivity(), "亲，请先完善您的用户信息",
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(getActivity(),
							MyProfileActivity.class));
				} else {
					Bundle bundle = new Bundle();
					// The tile's own view id is passed as "agencyTypeId", so the receiving screen
					// has to compare it against these same resource ids.
					bundle.putInt("agencyTypeId", view.getId());
					Intent intent = new Intent();
					intent.setClass(getActivity(), AgencyOrderActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.btn_right:
				startActivity(new Intent(getActivity(), CourierMainActivity.class));
				// Finishes the hosting activity so that it is replaced rather than kept underneath
				// CourierMainActivity.
				getActivity().finish();
				break;
			}
		}
		
	}
}
