package com.velratix.photo.wallpaper.move;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Facts about the device's screen that layouts adapt to.
 */
public final class DeviceUtils {

	private DeviceUtils() {}

	/**
	 * Grids adapt their column count where the screen can be wider than a phone held upright: in
	 * landscape and on tablets.
	 */
	public static boolean shouldAdaptColumns(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.smallestScreenWidthDp >= 600;
	}

	/**
	 * The width, in pixels, for which a grid's column count is set: the screen's width when held
	 * upright.
	 */
	public static int getReferenceWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
