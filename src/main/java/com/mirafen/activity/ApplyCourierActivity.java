/*
 * Collects a courier application, with three photos (a head shot and two ID-card pictures) and
 * personal details, and uploads it in one multipart request. Each photo is taken in two steps: the
 * camera or gallery is launched with request code 1–3, and onActivityResult then starts a crop
 * with code 11–13. The crop result is saved as a file in the field for that slot and shown in its
 * preview. On submit, the form is checked and the text values and the three files go to
 * ApplyCourierThread off the UI thread. ApplyCourierHandler then reports the server's MsgDTO on
 * the main thread.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.MsgDTO;
import com.mirafen.util.BitmapUtil;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 申请会员
 * 
 */
public class ApplyCourierActivity extends ActionBarActivity implements
		OnClickListener {

	/**
	 * MIME filter for the gallery pickers, so only images can be chosen for either ID-card photo.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Codes 1–3 start a capture or pick; each crop started from its result uses the matching code
	 * 11–13, ten higher, so the crop's answer can be routed back to the same slot.
	 */
	private static final int PHOTO_HEAD = 1;// 头像
	private static final int PHOTO_HAND_IDCARD = 2;// 手持身份证照
	private static final int PHOTO_IDCARD = 3;// 身份证照
	private static final int PHOTO_ZOOM_HEAD = 11;// 头像
	private static final int PHOTO_ZOOM_HAND_IDCARD = 12;// 手持身份证照
	private static final int PHOTO_ZOOM_IDCARD = 13;// 身份证照

	private static final ObjectMapper mapper = new ObjectMapper();

	private Button applyCourier;
	private EditText realname;
	private EditText idcard;
	private EditText phone;
	private EditText permanentAddress;
	private RadioGroup gender;
	private Spinner career;
	private Spinner skill;
	private EditText serviceArea;
	private EditText bank;
	private EditText emergency;
	private EditText emergencyContact;
	private CheckBox regAgreeCheckBox;
	private TextView regAgreeInfo;
	/** 上传照片控件 */
	private ImageView headImg = null;// 头像
	private ImageView handIdcardImg = null;// 手持身份证照
	private ImageView idcardImg = null;// 身份证照

	/** 上传照片文件 */
	private File headImgFile;// 头像
	/**
	 * Each file stays null until a crop for its slot succeeds, and submit puts whatever is
	 * present, null included, into the upload map.
	 */
	private File handIdcardImgFile;// 手持身份证照
	private File idcardImgFile;// 身份证照

	/**
	 * Built during field initialisation on the main thread, so the handler is bound to the main
	 * Looper and its handleMessage can touch views and show toasts.
	 */
	private ApplyCourierHandler applyCourierHandler = new ApplyCourierHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide system title bar
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_courier);

		initView();
		initEvent();
	}

	private void initView() {
		TextView centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText("申请会员");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ApplyCourierActivity.this.finish();			
			}
		});
		applyCourier = (Button) findViewById(R.id.btn_apply_courier);
		realname = (EditText) findViewById(R.id.et_realname);
		idcard = (EditText) findViewById(R.id.et_idcard);
		phone = (EditText) findViewById(R.id.et_phone);
		// Prefills the phone field from the stored login phone; the user may still edit it before
		// submitting.
		phone.setText(PreferencesUtil.getPhone(this));
		permanentAddress = (EditText) findViewById(R.id.et_permanent_address);
		headImg = (ImageView) findViewById(R.id.iv_head);
		handIdcardImg = (ImageView) findViewById(R.id.iv_hand_idcard);
		idcardImg = (ImageView) findViewById(R.id.iv_idcard);
		gender = (RadioGroup) findViewById(R.id.rg_gender);
		career = (Spinner) findViewById(R.id.sp_career);
		// Options come from a string-array resource, and the selected item's display text is what
		// gets sent as the career value.
		ArrayAdapter<CharSequence> careerAdapter = ArrayAdapter.createFromResource(
                this, R.array.select_dialog_items_career, android.R.layout.simple_spinner_item);
		careerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		career.setAdapter(careerAdapter);

		skill = (Spinner) findViewById(R.id.sp_skill);
		ArrayAdapter<CharSequence> skillAdapter = ArrayAdapter.createFromResource(
                this, R.array.select_dialog_items_skill, android.R.layout.simple_spinner_item);
		skillAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		skill.setAdapter(skillAdapter);
		
		serviceArea = (EditText) findViewById(R.id.et_service_area);
		bank = (EditText) findViewById(R.id.et_bank);
		emergency = (EditText) findViewById(R.id.et_emergency);
		emergencyContact = (EditText) findViewById(R.id.et_emergency_contact);
		
		regAgreeCheckBox = (CheckBox) findViewById(R.id.reg_agree_tip);
		regAgreeInfo = (TextView) findViewById(R.id.reg_agree_info);
	}

	private void initEvent() {
		applyCourier.setOnClickListener(this);
		headImg.setOnClickListener(this);
		handIdcardImg.setOnClickListener(this);
		idcardImg.setOnClickListener(this);
		regAgreeInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_head:
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes the full-size image to temp.jpg on external storage;
            // onActivityResult rebuilds that same path, so the two must name the same file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
            startActivityForResult(intent, PHOTO_HEAD);
			break;
		case R.id.iv_hand_idcard:
			// The picker returns the chosen image's content URI as the result intent's data, which
			// is passed on to the crop.
			intent = new Intent(Intent.ACTION_PICK, null);  
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
            startActivityForResult(intent, PHOTO_HAND_IDCARD);
			break;
		case R.id.iv_idcard:
			intent = new Intent(Intent.ACTION_PICK, null);  
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
            startActivityForResult(intent, PHOTO_IDCARD);
			break;
		case  R.id.reg_agree_info:
			startActivity(new Intent(ApplyCourierActivity.this, ExceptionsActivity.class));
			break;
		case R.id.btn_apply_courier:
			// Checks run in a fixed order (agreement first, then each required field), and the
			// first failure shows a toast and returns without sending anything; service area and
			// bank are not checked and may be empty.
			if(!regAgreeCheckBox.isChecked()) {
				Toast.makeText(this, "必须同意并接受帮友用户协议", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isBlank(realname.getText().toString())) {
				Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The name is saved to preferences as soon as it passes, even when a later check
				// then stops the submission.
				PreferencesUtil.setUsername(this, realname.getText().toString());
			}
			if (StringUtil.isBlank(idcard.getText().toString())) {
				Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isBlank(phone.getText().toString())) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isBlank(permanentAddress.getText().toString())) {
				Toast.makeText(this, "常住地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isBlank(emergency.getText().toString())) {
				Toast.makeText(this, "紧急联系人姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isBlank(emergencyContact.getText().toString())) {
				Toast.makeText(this, "紧急联系人手机不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", PreferencesUtil.getUid(this));
			params.put("username", realname.getText().toString());
			params.put("phone", phone.getText().toString());
			params.put("address", permanentAddress.getText().toString());
			params.put("idcard", idcard.getText().toString());
			// Sends the label text of the checked radio button, not its id.
			params.put("gender", ((RadioButton) findViewById(gender.getCheckedRadioButtonId())).getText().toString());
			params.put("career", career.getSelectedItem().toString());
			params.put("skill", skill.getSelectedItem().toString());
			params.put("area", serviceArea.getText().toString());
			params.put("bank", bank.getText().toString());
			params.put("emergency", emergency.getText().toString());
			params.put("emergencyContact", emergencyContact.getText().toString());
			// Keys are the multipart part names, and each maps to one crop slot: head photo, plain
			// ID card, hand-held ID card.
			Map<String, File> files = new HashMap<String, File>();
			files.put("photoImg", headImgFile);
			files.put("idcardImg", idcardImgFile);
			files.put("holdIdImg", handIdcardImgFile);
			// The network call runs on this worker thread; its result comes back only through
			// applyCourierHandler.
			ApplyCourierThread applyCourierThread = new ApplyCourierThread(params, files);
	        applyCourierThread.start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_HEAD:
			// a cancelled camera wrote no picture to crop
			if (resultCode != RESULT_OK) {
				break;
			}
			// Same path the camera was told to write to in onClick.
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture), PHOTO_ZOOM_HEAD);
			break;
		case PHOTO_HAND_IDCARD:
			// data is null when the picker was cancelled
			if (data != null) {
				startPhotoZoom(data.getData(), PHOTO_ZOOM_HAND_IDCARD);
			}
			break;
		case PHOTO_IDCARD:
			if (data != null) {
				startPhotoZoom(data.getData(), PHOTO_ZOOM_IDCARD);
			}
			break;
		case PHOTO_ZOOM_HEAD:// 返回的结果
		case PHOTO_ZOOM_HAND_IDCARD:// 返回的结果
		case PHOTO_ZOOM_IDCARD:// 返回的结果
			// The crop returns the bitmap inline in the extras under "data"; a cancelled crop
			// gives no data, and the slot's earlier file and preview stay as they were.
			Bundle extras = data != null ? data.getExtras() : null;
	        if (extras != null) {
	            Bitmap photo = extras.getParcelable("data");
	            ByteArrayOutputStream stream = new ByteArrayOutputStream();
	            photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
	            // Chooses which file and preview to replace; file names are fixed per slot, so
	            // retaking a photo overwrites the earlier file.
	            switch (requestCode) {
	            case PHOTO_ZOOM_HEAD:
		            headImgFile = BitmapUtil.bitmapToFile(this, "head.png", photo);
		            headImg.setImageBitmap(photo);
		            break;
	            case PHOTO_ZOOM_HAND_IDCARD:
	            	handIdcardImgFile = BitmapUtil.bitmapToFile(this, "idcardOne.png", photo);
	            	handIdcardImg.setImageBitmap(photo);
	            	break;
	            case PHOTO_ZOOM_IDCARD:
	            	idcardImgFile = BitmapUtil.bitmapToFile(this, "idcardTwo.png", photo);
	            	idcardImg.setImageBitmap(photo);
	            	break;
	            }
	        }
			break;
		}
	}
	
	/**
	 * Requests a square crop (aspect 1:1) scaled to 300×300 with return-data set, so the bitmap
	 * comes back in the result extras rather than as a file; requestCode selects the slot the
	 * result fills.
	 */
	public void startPhotoZoom(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }
	
	/**
	 * Code 0 shows the server message for longer, code 1 records the application as pending in
	 * preferences and closes the screen, and any other code shows the server message briefly.
	 */
	public class ApplyCourierHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgDTO msgDTO = (MsgDTO)msg.getData().getSerializable("MSG_KEY");
			if (msgDTO.getCode() == 0) {
				Toast.makeText(ApplyCourierActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
			} else if (msgDTO.getCode() == 1) {
				Toast.makeText(ApplyCourierActivity.this, "申请会员成功，请等待审核", Toast.LENGTH_SHORT).show();
				PreferencesUtil.setCourierStatus(ApplyCourierActivity.this, "USER_PARAMS_COURIER_STATUS_DOING");
				ApplyCourierActivity.this.finish();
			} else {
				Toast.makeText(ApplyCourierActivity.this, msgDTO.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Carries the prepared maps, posts them with HttpUtil, and wraps the MsgDTO in a Bundle under
	 * "MSG_KEY", the same key the handler reads.
	 */
	class ApplyCourierThread extends Thread {
		private Map<String, String> params;
		private Map<String, File> files;
		public ApplyCourierThread(Map<String, String> params, Map<String, File> files) {
			this.params = params;
			this.files = files;
		}
		@Override
		public void run() {
			try {
		    	final String url = "http://www.service-host.example/service/service/courier/apply";
		    	MsgDTO msgDTO = HttpUtil.requestWithFile(url, params, files);
		    	Message message = new Message();
		    	Bundle bundle = new Bundle();
		    	bundle.putSerializable("MSG_KEY", msgDTO);
		    	message.setData(bundle);
		    	applyCourierHandler.sendMessage(message);
		    	Log.i("ApplyCourierThread", "msgDTO: " + msgDTO);
			} catch (Exception e) {
				Log.e("ApplyCourierThread", e.getMessage(), e);
				// Toasts must be shown from the UI thread
				ApplyCourierActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ApplyCourierActivity.this, "系统异常,请稍后重试", Toast.LENGTH_SHORT).show();
						ApplyCourierActivity.this.finish();
					}
				});
			}
		}
	}
}
