/*
 * Plays an alert sound and shows a looping GIF in the activity's gif_show container on every
 * broadcast it receives. Tapping the GIF swaps the image and stops the sound. It then opens
 * MainActivity with "fragment" set to 1 and finishes the activity. newGifView and destroyGif
 * ensure that only one GifView exists at a time.
 */
package com.mirafen.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.mirafen.activity.MainActivity;
import com.mirafen.activity.R;

public class RingBroadcastReceiver extends BroadcastReceiver {

	private SoundPool soundPool;
	/**
	 * Set asynchronously when loading completes; until then it stays 0.
	 */
	private int streamId;
	private GifView gifView = null;

	private Activity activity;

	public RingBroadcastReceiver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 收到广播后发出提示音并显示动画
	 */
	public void onReceive(Context context, Intent intent) {

		// A new pool is built and the sample loaded on every broadcast, the pool before it released;
		// the sample plays once loaded, volume 1 on both sides, no loop (0) and normal rate (1).
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				streamId = pool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
		soundPool.load(context, R.raw.ring, 1);

		// The activity's layout must contain gif_show, or addView below fails with a
		// NullPointerException.
		LinearLayout gifShow = (LinearLayout) activity
				.findViewById(R.id.gif_show);
		newGifView();
		gifView.setGifImage(R.drawable.bg_banner3);
		gifView.setLoopAnimation();

		gifView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler reads the fields, so after a later broadcast it acts on the newest
				// GifView and pool.
				gifView.setGifImage(R.drawable.bg_banner2);
				// 声音停止
				soundPool.stop(streamId);
				Bundle bundle = new Bundle();
				bundle.putInt("fragment", 1);
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
			}

		});
		// Clearing first keeps a single GIF in the container across repeated broadcasts.
		gifShow.removeAllViews();
		gifShow.addView(gifView);
	}

	/**
	 * Frees the old GIF's resources before the reference is dropped.
	 */
	private void destroyGif() {
		if (gifView != null) {
			gifView.destroy();
		}
		gifView = null;
	}

	private void newGifView() {
		destroyGif();
		gifView = new GifView(activity);
		gifView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
