/*
 * Shows a feedback form whose back arrow closes the screen and whose submit button only checks
 * that the text box is not empty before thanking the user and finishing.
 */
package com.mirafen.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SuggestionActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText suggestion;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggestion);
        // 标题栏
        TextView centerTitle = (TextView) findViewById(R.id.center_title);
        centerTitle.setText("建议与反馈");
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SuggestionActivity.this.finish();
            }
        });
        suggestion = (EditText) findViewById(R.id.suggestion);
        // Only the submit button goes through onClick; the back arrow has its own listener.
        Button suggestBtn = (Button)findViewById(R.id.suggest_submit);
        suggestBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.suggest_submit:
                // TextUtils.isEmpty is true only for null or zero-length text, so a box holding
                // just spaces passes.
                if(TextUtils.isEmpty(suggestion.getText())){
                    Toast.makeText(this, "请填写您的反馈!", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this, "感谢您的反馈!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

            default:
                break;
        }
    }
    
}
