/*
 * Lets the user change their password. onCreate wires the form, and onClick checks the three
 * fields locally before calling UserService.changePwd with a new ChangePwdHandler. That handler's
 * handleMessage later shows the outcome. Nothing is sent unless all the local checks pass.
 */
package com.mirafen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.MsgDTO;
import com.mirafen.service.UserService;

public class ChangePwdActivity extends ActionBarActivity implements View.OnClickListener {
    private Button submitBtn;
    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwdAgain;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_pwd);

        userService = new UserService();

        TextView centeTitle = (TextView)findViewById(R.id.center_title);
        centeTitle.setText("修改密码");
        ImageView leftBtn = (ImageView)findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.this.finish();
            }
        });

        oldPwd = (EditText)findViewById(R.id.old_pwd);
        newPwd = (EditText)findViewById(R.id.new_pwd);
        newPwdAgain = (EditText)findViewById(R.id.new_pwd_again);

        submitBtn = (Button)findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The checks run in order and stop at the first failure, so only one message shows
                // per tap. For example, an empty old password is reported even when the two new
                // fields also differ.
                if (TextUtils.isEmpty(oldPwd.getText().toString())) {
                    Toast.makeText(ChangePwdActivity.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(newPwd.getText().toString())) {
                    Toast.makeText(ChangePwdActivity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(newPwdAgain.getText().toString())) {
                    Toast.makeText(ChangePwdActivity.this, "重复新密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Compared as exact strings, so case and trailing spaces count as differences.
                if (!newPwd.getText().toString().equals(newPwdAgain.getText().toString())) {
                    Toast.makeText(ChangePwdActivity.this, "新密码两次输入不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                // A new handler is made for each submit. It is created on the UI thread, so its
                // handleMessage also runs there and can show toasts and finish this activity.
                userService.changePwd(this,oldPwd.getText().toString(), newPwd.getText().toString(), new ChangePwdHandler());
                break;
        }
    }


    /**
     * Reads a MsgDTO stored under MSG_KEY in the message data. Both outcomes show its text. A code
     * of 0 keeps the form open, while any other code also closes this screen.
     */
    public class ChangePwdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgDTO resultMsg = (MsgDTO)msg.getData().getSerializable("MSG_KEY");
            if (0 == resultMsg.getCode()) {
                Toast.makeText(ChangePwdActivity.this, resultMsg.getMsg(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ChangePwdActivity.this, resultMsg.getMsg(), Toast.LENGTH_LONG).show();
                ChangePwdActivity.this.finish();
            }

        }
    }
}
