package com.velratix.photo.wallpaper.move;

import android.app.Application;

import com.velratix.photo.wallpaper.move.ads.AdNetwork;

/**
 * Starts the app-wide services when the application is created.
 */
public final class AppServices {

	private AppServices() {}

	public static void init(Application app) {
		AdNetwork.start(app);
	}
}
