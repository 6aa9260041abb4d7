/*
 * Home tab of the courier screen. It shows an animated GIF banner filling a layout and offers a
 * button that switches to MainActivity. The ring receiver is registered on the host activity when
 * the view is built and unregistered when the view is torn down, so its lifetime matches the
 * view's. The GIF helpers always destroy the previous GifView before making a new one.
 */
package com.mirafen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.mirafen.receiver.RingBroadcastReceiver;

public class CourierHomeFragment extends Fragment implements View.OnClickListener {
    private ImageView btnRight;

	private GifView gifView = null;
    private LinearLayout layout = null;

    private RingBroadcastReceiver ringBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_courier_home, container, false);
        btnRight = (ImageView)v.findViewById(R.id.btn_right2);
        btnRight.setOnClickListener(this);

        layout = (LinearLayout) v.findViewById(R.id.gif_show);
        // Alpha byte 00 makes this background fully transparent.
        layout.setBackgroundColor(0x00FFFF00);

        setGifView();

        // Registered on the host activity, so it must be unregistered there too, which
        // onDestroyView does.
        ringBroadcastReceiver = new RingBroadcastReceiver(this.getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RING_ACTION");
        this.getActivity().registerReceiver(ringBroadcastReceiver,intentFilter);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_right2:
                // Opens MainActivity with the fragment extra set to 0 and finishes the host
                // activity, so Back does not return here.
                Bundle bundle = new Bundle();
                bundle.putInt("fragment", 0);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(ringBroadcastReceiver);

		destroyGif();
	}

	private void destroyGif()
	{
		if (gifView != null) {
			gifView.destroy();
		}
		gifView = null;
	}

	/**
	 * Releases any current GifView first, so an older one never outlives its replacement. The new
	 * view fills its parent and scales the image to fit, centred.
	 */
	private void newGifView()
	{
		destroyGif();
		gifView = new GifView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
		gifView.setLayoutParams(params);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	private void setGifView()
	{
		newGifView();
		gifView.setGifImage(R.drawable.bg_banner2);
		// Old children are removed, so repeated calls leave only the newest GIF in the layout.
		layout.removeAllViews();
		layout.addView(gifView);
	}
}
