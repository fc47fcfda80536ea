package android.app.wallpaper;

/**
 * Host-side placeholder for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names
 * in its signatures; the SDK 35 framework the tests run on lacks it, so WallpaperManager could not
 * load without it. The app never uses it.
 */
public final class WallpaperDescription {
}
