package com.velratix.photo.wallpaper.move;

/**
 * App-wide settings, read from the app's resources once the application has been created.
 */
public final class AppConfig {

	private static String theme;

	private AppConfig() {}

	public static void init() {
		theme = AndromoApplication.getAppResources().getString(R.string.app_theme);
	}

	/**
	 * The name of the theme in use, such as "material"; null before init.
	 */
	public static String getTheme() {
		return theme;
	}
}
