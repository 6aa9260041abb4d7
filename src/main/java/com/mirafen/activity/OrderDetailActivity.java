/*
 * Shows the details of one order, passed in the launching Intent as the serializable extra
 * "orderDetail". onCreate hides the title bar, sets the header text and a back button that
 * finishes the activity, then calls initView. initView fills the text views from the AgencyDTO,
 * formats the start and end times, and loads the attached photo with Glide when a path is present.
 * If the extra is missing or is not an AgencyDTO, the views keep their layout defaults.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirafen.dto.AgencyDTO;
import com.mirafen.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class OrderDetailActivity extends ActionBarActivity {
	private TextView agencyType,	startTime,	endTime,	address,	receiver,	contact,	request;
	private ImageView photo;
	/**
	 * Gives 24-hour times down to the second. One static instance serves every screen.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call comes first.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.activity_order_detail);
		TextView titleView = (TextView) findViewById(R.id.center_title);
    	titleView.setText("订单详情");
    	ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		initView();
	}
	
	private void initView() {
		agencyType = (TextView) findViewById(R.id.agency_type);
		startTime = (TextView) findViewById(R.id.tv_start_time);
		endTime = (TextView) findViewById(R.id.tv_end_time);
		address = (TextView) findViewById(R.id.tv_sender_address);
		receiver = (TextView) findViewById(R.id.tv_receiver);
		contact = (TextView) findViewById(R.id.tv_receiver_contact);
		request = (TextView) findViewById(R.id.tv_special_req);
		photo = (ImageView) findViewById(R.id.iv_photo);
		Intent intent = getIntent();
		Serializable ser = intent.getSerializableExtra("orderDetail");
		// instanceof is false for null, so a missing extra skips all the filling below.
		if (ser instanceof AgencyDTO) {
			AgencyDTO agencyDTO = (AgencyDTO) ser;
			if(agencyDTO != null) {
				agencyType.setText(agencyDTO.getAgencyType());
				startTime.setText(format.format(agencyDTO.getStartTime()));
				endTime.setText(format.format(agencyDTO.getEndTime()));
				address.setText(agencyDTO.getAgencyAddress());
				receiver.setText(agencyDTO.getReceiverName());
				contact.setText(agencyDTO.getReceiverContact());
				request.setText(agencyDTO.getRequirement());
				String attachPath = agencyDTO.getAttachPath();
				// With a blank path no image request is made, and the ImageView keeps whatever the
				// layout shows.
				if(StringUtil.isNotBlank(attachPath)) {
		        	String url = "http://www.app.example/service/service/upload/getImage?path=" + attachPath;
		        	Glide.with(this).load(url).into(photo);
		        }
			}
		}
	}

}
