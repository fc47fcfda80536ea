package com.velratix.photo.wallpaper.move;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device lets the app do.
 */
public final class DeviceCapabilities {

	private DeviceCapabilities() {}

	/**
	 * True when the device has no wallpaper, or does not let this app set it.
	 */
	public static boolean isWallpaperUnsupported() {
		WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getAppContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return !manager.isWallpaperSupported();
		}
		return false;
	}
}
