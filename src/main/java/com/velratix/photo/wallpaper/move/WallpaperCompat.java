package com.velratix.photo.wallpaper.move;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The ways this device offers to set a wallpaper.
 */
public final class WallpaperCompat {

	private WallpaperCompat() {}

	/**
	 * Whether an app takes a photo through the "set as" (ATTACH_DATA) intent.
	 */
	public static boolean supportsAttachIntent() {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
		return !packageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Whether an activity handles ACTION_SET_WALLPAPER.
	 */
	public static boolean hasWallpaperPicker() {
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
	}

	public static void openWallpaperPicker(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static PackageManager packageManager() {
		return AndromoApplication.getAppContext().getPackageManager();
	}
}
