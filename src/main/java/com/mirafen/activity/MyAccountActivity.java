/*
 * Shows the account page with the shared title bar, whose left icon finishes the screen, and
 * forwards taps on the money row to MyMoneyActivity.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 我的账户页面
 * 布局文件：activity_my_account.xml
 */
public class MyAccountActivity extends ActionBarActivity implements View.OnClickListener{
    private TextView moneyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The support-library form of the feature request, made before setContentView so the title
        // is hidden before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);

        TextView textView = (TextView)findViewById(R.id.center_title);
        textView.setText("我的账户");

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

    private void initView(){
        moneyInfo = (TextView)findViewById(R.id.monery_info);
    }

    private void initEvent(){
        moneyInfo.setOnClickListener(this);
    }

    /**
     * Only the monery_info row is registered with this listener, so the switch needs a single case
     * and other views never reach it.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.monery_info:
                Intent moneyIntent = new Intent(this,MyMoneyActivity.class);
                startActivity(moneyIntent);
                break;
        }
    }
}
