/*
 * Displays the account balance screen from its layout, with the shared title bar set to "账户金额" and
 * its left icon finishing the activity; nothing else is loaded or bound here.
 */
package com.mirafen.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 账户金额页面
 * 布局文件：activity_my_money.xml
 */
public class MyMoneyActivity extends ActionBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_money);

        TextView textView = (TextView)findViewById(R.id.center_title);
        textView.setText("账户金额");

        // The only exit besides the system back key, finishing this activity and returning to the
        // screen that opened it.
        ImageView leftBack = (ImageView)findViewById(R.id.left_btn);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
