package com.velratix.photo.wallpaper.move.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velratix.photo.wallpaper.move.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network, which is not rebuilt here: it reports itself ready on the main
 * thread a moment after start, and then hands out plain labelled views as banners.
 */
public final class AdNetwork {

	/** How long the network takes to start, in milliseconds. */
	static final long START_UP_DELAY_MS = 500;

	private static boolean ready;
	private static final List<Runnable> readyCallbacks = new ArrayList<>();

	private AdNetwork() {}

	public static void start(Context context) {
		ready = false;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ready = true;
				List<Runnable> callbacks = new ArrayList<>(readyCallbacks);
				readyCallbacks.clear();
				for (Runnable callback : callbacks) {
					callback.run();
				}
			}
		}, START_UP_DELAY_MS);
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * Runs the callback on the main thread once the network is ready.
	 */
	public static void whenReady(Runnable callback) {
		readyCallbacks.add(callback);
	}

	public static View createBanner(Context context, AdPlacement placement) {
		TextView banner = new TextView(context);
		banner.setText(R.string.ad_label);
		banner.setTag(placement);
		return banner;
	}
}
