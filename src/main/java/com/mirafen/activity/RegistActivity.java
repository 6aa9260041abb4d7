/*
 * Drives a phone-number sign-up screen. The SMS button checks the number, keeps the code returned
 * by SmsService in a field, passes number and code to validateSms, and starts a 60-second
 * countdown on the button. The submit button runs its checks in order: agreement box, number
 * format, two non-blank matching passwords, and entered code equal to the kept code. Only then
 * does it start a background thread that posts the data to the registration service and forwards
 * the reply's code and message in a Bundle to a Handler on the UI thread.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.MsgDTO;
import com.mirafen.service.SmsService;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.StringUtil;
import com.mirafen.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends ActionBarActivity implements OnClickListener {

	private EditText username, smsCode, pwd, pwdAgain;
	private Button btnSmscode, submit;

	/** select here to agree user regist info */
	private CheckBox regAgreeCheckBox;

	/** agree here to know user regist info */
	private TextView regAgreeInfo;

	private RegistHandler registHandler;
	private SmsService smsService;
	/**
	 * Built once in initView with 60 s total and 1 s ticks; every SMS request calls start on this
	 * same instance.
	 */
	private TimeCount timeCount;
	/** sms code */
	private String sms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);

		((TextView) findViewById(R.id.center_title)).setText("注册");
		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});

		// initEvent attaches listeners to the views that initView looks up, so this order is
		// required.
		this.initView();
		this.initEvent();
	}

	private void initView() {
		username = (EditText) this.findViewById(R.id.input_account);
		smsCode = (EditText) this.findViewById(R.id.input_smscode);
		pwd = (EditText) this.findViewById(R.id.input_pwd);
		pwdAgain = (EditText) this.findViewById(R.id.input_pwd_again);
		btnSmscode = (Button) this.findViewById(R.id.sms_code);
		submit = (Button) this.findViewById(R.id.reg_submit);
		regAgreeCheckBox = (CheckBox) this.findViewById(R.id.reg_agree_tip);
		regAgreeInfo = (TextView) this.findViewById(R.id.reg_agree_info);
		registHandler = new RegistHandler();
		smsService = new SmsService();
		timeCount = new TimeCount(60 * 1000L, 1000);
	}

	private void initEvent() {
		btnSmscode.setOnClickListener(this);
		submit.setOnClickListener(this);
		regAgreeInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_submit:
			// Each failed check shows a toast and breaks out of the switch, so a later check and
			// the request run only when every earlier check passes.
			if (!regAgreeCheckBox.isChecked()) {
				Toast.makeText(RegistActivity.this, "必须同意并接受你我帮用户协议", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!ValidateUtil.isMobile(username.getText().toString())) {
				Toast.makeText(RegistActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isBlank(pwd.getText().toString()) || StringUtil.isBlank(pwdAgain.getText().toString())) {
				Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!pwd.getText().toString().equals(pwdAgain.getText().toString())) {
				Toast.makeText(RegistActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			// Compares with the code kept on the last SMS press; if the button was never pressed
			// the kept value is blank and this check always fails.
			if (StringUtil.isBlank(sms) || !sms.equals(smsCode.getText().toString())) {
				Toast.makeText(RegistActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			}
			RegistTask task = new RegistTask();
			// The request runs off the main thread; the toast below shows at once, and the result
			// arrives later through registHandler.
			task.start();
			Toast.makeText(RegistActivity.this, "正在注册...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.sms_code:
			if (!ValidateUtil.isMobile(username.getText().toString())) {
				Toast.makeText(RegistActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// The code to match comes from SmsService here and replaces any earlier one on every
			// press.
			sms = smsService.getSms();
			smsService.validateSms(username.getText().toString(), sms);
			this.timeCount.start();
			break;
		case R.id.reg_agree_info:
			startActivity(new Intent(RegistActivity.this, ExceptionsActivity.class));
			break;
		default:
			break;
		}
	}

	class RegistTask extends Thread {
		@Override
		public void run() {
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				// The phone number is sent under both the phone and username keys.
				params.put("phone", username.getText().toString());
				params.put("verifyCode", smsCode.getText().toString());
				params.put("username", username.getText().toString());
				// Only the MD5 digest of the password is sent.
				params.put("pwd", MD5.md5(pwd.getText().toString()));
				MsgDTO msg = HttpUtil.request("http://www.service.example/service/service/user/regist", params);
				Log.i("RegistTask", msg.getMsg());
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("code", msg.getCode());
				bundle.putString("msg", msg.getMsg());
				message.setData(bundle);
				// registHandler was created on the main thread in initView, so handleMessage runs
				// there, where toasts and finish are allowed.
				RegistActivity.this.registHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception, including one from a null reply, is only logged; no message
				// reaches the handler, so the screen shows no result.
				Log.e("RegistTask", e.getMessage(), e);
			}
		}
	}

	class RegistHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle bundle = message.getData();
			String msg = bundle.getString("msg");
			int code = bundle.getInt("code");
			Log.i("RegistHandler", String.format("code:%s, msg:%s", code, msg));
			// Code 1 shows a success toast and closes the screen; any other code shows the
			// server's message and keeps the form open.
			if (code == 1) {
				Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				RegistActivity.this.finish();
			} else {
				Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs after the full 60 s and makes the button usable again.
			btnSmscode.setText("重新验证");
			btnSmscode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button stays unclickable while ticking; the text shows whole seconds left, e.g.
			// 42500 ms / 1000 gives 42.
			btnSmscode.setClickable(false);
			btnSmscode.setText(millisUntilFinished / 1000 + "秒后重验证");
		}
	}
}
