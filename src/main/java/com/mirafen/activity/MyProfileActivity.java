/*
 * Edits the user's profile: the fields are prefilled from PreferencesUtil, and the avatar can be
 * replaced from the gallery or the camera. Either image source goes through cropPhoto, so
 * onActivityResult chains the steps: a pick or capture result starts a crop, and the crop result
 * becomes the avatar file and the shown image. Saving checks the user name, writes the fields to
 * preferences, and hands them with the avatar file to UserService.updateUser before closing.
 */
package com.mirafen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mirafen.service.UserService;
import com.mirafen.ui.CircleImageView;
import com.mirafen.util.BitmapUtil;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MyProfileActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * These request codes also equal the dialog item indexes (0 for the gallery, 1 for the
	 * camera), so the dialog's which value is compared against them directly. SAVE_PIC is used
	 * only for the crop step.
	 */
	private static final int FROM_PHOTOS = 0;
	private static final int FROM_CAMERA = 1;
	private static final int SAVE_PIC = 2;

	private CircleImageView ivHead;
	private TextView tvPhone;
	private EditText etUserName;
	private EditText etRealName;
	private RadioGroup rgGender;
	private RadioButton female;
	private TextView tvCity;
	private EditText etAddress;
	private EditText etCareer;
	private EditText etSkill;
	private Button btnSave;
	
	private UserService userService = new UserService();
	
	/**
	 * Stays null until a crop returns or the save step substitutes the default; null means no new
	 * image file is sent.
	 */
	private File avatar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_profile);

		TextView mTitle = (TextView) findViewById(R.id.center_title);
		mTitle.setText("完善用户信息");

		ImageView back = (ImageView) findViewById(R.id.left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
        initEvent();
	}
	
	/**
     * 初始化组件
     */
    private void initView() {
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etRealName = (EditText) findViewById(R.id.et_real_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        female = (RadioButton) findViewById(R.id.radio_female);
        tvCity = (TextView) findViewById(R.id.tv_city);
        etAddress = (EditText) findViewById(R.id.et_address);
        etCareer = (EditText) findViewById(R.id.et_courier_career);
        etSkill = (EditText) findViewById(R.id.et_courier_skill);

        // A stored avatar path is appended to the server image query, and Glide loads the result
        // into the circular view asynchronously.
        String avatarPath = PreferencesUtil.getAvatarPath(this);
        if(StringUtil.isNotBlank(avatarPath)) {
            String url = "http://www.app-server.example/service/service/upload/getImage?path=" + avatarPath;
            Glide.with(this).load(url).into(ivHead);
        }
        String username = PreferencesUtil.getUsername(this);
        if(StringUtil.isNotBlank(username)) {
            etUserName.setText(username);
        }
        String realname = PreferencesUtil.getRealname(this);
        if(StringUtil.isNotBlank(realname)) {
            etRealName.setText(realname);
        }
        String phone = PreferencesUtil.getPhone(this);
        if(StringUtil.isNotBlank(phone)) {
            tvPhone.setText(phone);
        }
        String gender = PreferencesUtil.getGender(this);
        // Only the literal meaning "female" checks the female button; otherwise the layout's
        // default choice stays. Saving stores the checked button's text, so this literal must
        // match that button's label.
        if("女".equals(gender)) {
            female.setChecked(true);
        }
        String city = PreferencesUtil.getCity(this);
        if(StringUtil.isNotBlank(city)) {
            tvCity.setText(city);
        }
        String address = PreferencesUtil.getAddress(this);
        if(StringUtil.isNotBlank(address)) {
            etAddress.setText(address);
        }
        String career = PreferencesUtil.getCareer(this);
        if(StringUtil.isNotBlank(career)) {
            etCareer.setText(career);
        }
        String skill = PreferencesUtil.getSkill(this);
        if(StringUtil.isNotBlank(skill)) {
            etSkill.setText(skill);
        }

        btnSave = (Button) findViewById(R.id.btn_save);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        ivHead.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("上传照片");
                // The labels read "choose local image" and "take photo", and their indexes line up
                // with FROM_PHOTOS and FROM_CAMERA.
                builder.setItems(new String[]{"选择本地图片", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case FROM_PHOTOS:
                                Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
                                photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(photoIntent, FROM_PHOTOS);
                                break;
                            case FROM_CAMERA:
                                Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The camera writes the full photo to avatar.png in the external
                                // storage root; onActivityResult rebuilds this exact path to crop
                                // it, so the two paths must stay identical.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/avatar.png")));
                                startActivityForResult(cameraIntent, FROM_CAMERA);
                                break;
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            case R.id.btn_save:
                // Only the user name is required; when it is blank, a toast is shown and nothing
                // is stored or sent.
                if (StringUtil.isBlank(etUserName.getText().toString())) {
                    Toast.makeText(MyProfileActivity.this, "姓名不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The checked button's label becomes the gender value, both in preferences and
                    // in the updateUser call.
                    RadioButton gender = (RadioButton) findViewById(rgGender.getCheckedRadioButtonId());
                    // 将用户信息保存到preferences中
                    PreferencesUtil.setGender(this, gender.getText().toString());
                    PreferencesUtil.setUsername(this, etUserName.getText().toString());
                    PreferencesUtil.setRealname(this, etRealName.getText().toString());
                    PreferencesUtil.setAddress(this, etAddress.getText().toString());
                    PreferencesUtil.setCareer(this, etCareer.getText().toString());
                    PreferencesUtil.setSkill(this, etSkill.getText().toString());

                    // The avatar is resolved in this order: a newly cropped photo, then the stored
                    // avatar (a path on the server, which keeps it when no file is sent), then a
                    // default avatar.png copied from resources.
                    if(avatar == null) {
                        // If a stored avatar path exists, avatar stays null.
                        String avatarPath = PreferencesUtil.getAvatarPath(this);
                        if(StringUtil.isBlank(avatarPath)) {
                            avatar = BitmapUtil.copyFileFromRes(this, "avatar.png");
                        }
                    }

                    // 将用户信息保存到服务器上
                    userService.updateUser(this, etUserName.getText().toString(), gender.getText().toString(), tvPhone.getText().toString(), etRealName.getText().toString(), tvCity.getText().toString(), etAddress.getText().toString(), etCareer.getText().toString(), etSkill.getText().toString(), avatar);

                    // Closes right after handing the values to updateUser, without waiting for any
                    // reply here.
                    finish();
                }
                break;
        }
    }

    /**
     * 调用系统相册或拍照裁剪头像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code, so the pick and capture results each lead into a crop,
        // and the crop result ends the chain.
        switch (requestCode) {
            case FROM_PHOTOS:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns the chosen image's content Uri in data.
                    cropPhoto(data.getData());
                }
                break;
            case FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // Since the capture was given EXTRA_OUTPUT, the photo is read back from the
                    // same file path.
                    cropPhoto(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/avatar.png")));
                }
                break;
            case SAVE_PIC:
                // data can be null, for example when the crop is cancelled, so it is checked
                // before reading extras. With return-data set, the cropped bitmap comes back under
                // "data".
                Bundle extras = data != null ? data.getExtras() : null;
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if (photo != null) {
                    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
                		photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                		
                		// Writes the bitmap to avatar.png, and that File is what the save step
                		// uploads.
                		avatar = BitmapUtil.bitmapToFile(this, "avatar.png", photo);
                		
                        ivHead.setImageBitmap(photo);
                    }
                }
                break;
        }
    }

    /**
     * Asks the crop activity for a 1:1 selection scaled to 150x150 and returned inline as a bitmap
     * extra. The result comes back to onActivityResult as SAVE_PIC.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// 设置裁剪
        intent.putExtra("crop", "true");// 设置裁剪框的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// 设置输出图片的大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SAVE_PIC);
    }
	
}
