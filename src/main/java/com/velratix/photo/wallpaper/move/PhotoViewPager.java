package com.velratix.photo.wallpaper.move;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery screens' pager of photos.
 */
public class PhotoViewPager extends ViewPager {

	/**
	 * The background of the page last shown; the screens clear it when another page is selected.
	 */
	public View pageBackground;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
