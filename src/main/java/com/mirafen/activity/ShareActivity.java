/*
 * Opens the system share chooser with text built from the app's label, then closes at once.
 */
package com.mirafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享：通过系统的分享选择器分享本应用，之后关闭自己
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享" + appName);
		intent.putExtra(Intent.EXTRA_TEXT, "我在用「" + appName
				+ "」，找人帮送、帮购、帮忙，都很方便，快来试试吧！");
		startActivity(Intent.createChooser(intent, "分享到"));
		// The chooser is its own activity, so finishing here does not cancel it.
		finish();
	}
}
