package com.velratix.photo.wallpaper.move;

/**
 * The app's XML attribute sets, as the views read them.
 */
public final class StyleableResources {

	private StyleableResources() {}

	public static final class AttrStyleables {

		private AttrStyleables() {}

		/** 0 adjust, 1 heightRatio, 2 relativeTo, 3 widthRatio. */
		public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
