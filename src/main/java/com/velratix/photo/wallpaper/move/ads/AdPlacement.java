package com.velratix.photo.wallpaper.move.ads;

/**
 * Where on a screen a banner ad is shown.
 */
public enum AdPlacement {
	CONTENT
}
