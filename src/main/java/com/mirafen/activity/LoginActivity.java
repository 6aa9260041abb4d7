/*
 * Lets a user sign in with phone and password against the service's login endpoint. A click on the
 * submit button starts a LoginTask thread, which gathers the form values, the push client id and a
 * fixed device type, calls HttpUtil.request and posts the resulting MsgDTO to LoginHandler under
 * the key MSG_KEY. Because the handler is created on the main thread in initView, its
 * handleMessage runs on the UI thread. There it stores the login flag and phone through
 * PreferencesUtil and closes the screen on code 1, or shows the server's message otherwise. The
 * title bar's right text doubles as the link to registration.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.MsgDTO;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.PreferencesUtil;
import com.mirafen.util.PushUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 * 布局文件 activity_login.xml
 * 调用服务端的登录接口，检查登录是否正确
 */
public class LoginActivity extends ActionBarActivity implements
        View.OnClickListener{
    // 声明控件对象
    private TextView regist;
    private Button login;

    private EditText phone;
    private EditText pwd;

    /**
     * Must exist before any LoginTask runs, since the thread posts to it; initView creates it
     * during onCreate.
     */
    private LoginHandler loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        TextView textView = (TextView)findViewById(R.id.center_title);
        textView.setText("登录");

        ImageView leftBack = (ImageView)findViewById(R.id.left_btn);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
        initEvent();
    }

    /**
     * 初始化活动页面
     */
    private void initView(){
        phone = (EditText)findViewById(R.id.et_phone);
        pwd = (EditText)findViewById(R.id.input_pwd);
        login = (Button)findViewById(R.id.login_submit);
        regist = (TextView)findViewById(R.id.right_btn);
        regist.setText("注册");

        loginHandler = new LoginHandler();
    }

    /**
     * 登录按钮的事件处理
     */
    private void initEvent(){
        login.setOnClickListener(this);
        regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_submit:
                // 通过多线程方式，访问后台的登录接口
                new LoginTask(phone.getText().toString(),pwd.getText().toString()).start();
                Toast.makeText(LoginActivity.this,"正在登录...",Toast.LENGTH_SHORT).show();
                break;

            case R.id.right_btn:
                // 跳到注册页面
                Intent registIntent = new Intent(this,RegistActivity.class);
                startActivity(registIntent);
                break;
        }
    }

    /**
     * LoginTask 线程类，用于异步进行登录操作
     */
    class LoginTask extends Thread{
        private final String tag = "LoginTask";

        private String phone;
        private String pwd;

        LoginTask(String phone,String pwd){
            this.phone = phone;
            this.pwd = pwd;
        }

        @Override
        public void run() {
            try{
                // 准备接口参数，手机号码和密码，通过 http 访问，调用接口返回结果
                Map<String,Object> map = new HashMap<String, Object>(4);
                map.put("phone",this.phone);
                map.put("pwd",MD5.md5(this.pwd));
                map.put("clientId", PushUtil.getClientId(LoginActivity.this));
                map.put("deviceType", "3");

                String url = "http://www.helper.example/service/service/user/login";
                MsgDTO resp = HttpUtil.request(url,map);
                // The reply is handed over in a Bundle because this thread may not touch views;
                // the handler unpacks it with the same MSG_KEY.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putSerializable("MSG_KEY",resp);
                message.setData(data);
                loginHandler.sendMessage(message);
            }catch(Exception e){
                // On any exception nothing is posted, so the user sees only the earlier "正在登录..."
                // toast and the screen stays open.
                Log.e(tag,e.getMessage(),e);
            }
        }
    }

    /**
     * LoginHandler 处理登录接口的返回数据
     */
    class LoginHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            MsgDTO msgDTO = (MsgDTO)data.getSerializable("MSG_KEY");
            // 若返回代码为1，则登录成功，并设置系统标识
            if(msgDTO.getCode() == 1) {
                // The reply's data, turned into a string, is stored as the login flag; the phone
                // saved is read from the field when the reply arrives, not from the task.
                PreferencesUtil.setLoginFlag(LoginActivity.this, msgDTO.getData().toString());
                PreferencesUtil.setPhone(LoginActivity.this,phone.getText().toString());
                Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_LONG).show();
                // Finishing returns the user to whichever screen opened the login page.
                finish();
            } else{
                Toast.makeText(LoginActivity.this, msgDTO.getMsg(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
