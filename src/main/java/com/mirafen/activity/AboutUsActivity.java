/*
 * Shows the about screen: a back button that closes it, the installed app's version name, and an
 * update check through the Umeng update agent. The agent's automatic popup is turned off, so the
 * listener set in onCreate decides what the user sees for each status: the update dialog, or a
 * short toast. The listener is cleared again in onDestroy.
 */
package com.mirafen.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutUsActivity extends ActionBarActivity {

	
	private TextView tvCheckVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		
		TextView centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText("关于我们");
		
        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AboutUsActivity.this.finish();
				
			}
		});
        
        // With the automatic popup off, nothing is shown unless the listener below shows it. Any
        // status other than 0 to 3 passes silently.
        UmengUpdateAgent.setUpdateAutoPopup(false);
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
    		@Override
    		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
    			switch (updateStatus) {
    			case 0: // has update
    				UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo);
    				break;
    			case 1: // has no update
    	
    				Toast.makeText(AboutUsActivity.this, "没有更新", Toast.LENGTH_SHORT)
    						.show();
    				break;
    			case 2: // none wifi
    				Toast.makeText(AboutUsActivity.this, "没有wifi连接， "+"只在wifi下更新", Toast.LENGTH_SHORT)
    						.show();
    				break;
    			case 3: // time out
    				Toast.makeText(AboutUsActivity.this, "超时", Toast.LENGTH_SHORT)
    						.show();
    				break;
    			}
    		}
    	});
    
    	// The check starts only after the listener is set, so its result is always routed through
    	// that listener.
    	UmengUpdateAgent.update(this);
        
        
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
		try {
			// Flag 0 asks for no extra package data; only versionName is read. On any exception
			// the error is logged and the version view keeps its layout text.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			tvCheckVersion = (TextView)findViewById(R.id.tv_check_version);
			tvCheckVersion.setText(pi.versionName);
		} catch (Exception e) {
			Log.e("AboutUsActivity", e.getMessage(),e);
		}
        
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the listener set in onCreate holds this screen
		UmengUpdateAgent.setUpdateListener(null);
	}
	
	
}
