package com.velratix.photo.wallpaper.move;

import android.content.Context;

/**
 * Keeps whether the app is in the foreground, as AndromoApplication reports it.
 */
public final class ForegroundTracker {

	private static boolean foreground;

	private ForegroundTracker() {}

	public static void onForeground() {
		foreground = true;
	}

	public static void onBackground(Context context) {
		foreground = false;
	}

	public static boolean isForeground() {
		return foreground;
	}
}
