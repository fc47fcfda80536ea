package com.velratix.photo.wallpaper.move;

import android.app.Activity;
import android.widget.LinearLayout;

import com.velratix.photo.wallpaper.move.ads.AdNetwork;
import com.velratix.photo.wallpaper.move.ads.AdPlacement;

/**
 * Loads banner ads from the ad network into a screen's layout.
 */
public final class AdLoader {

	private AdLoader() {}

	/**
	 * Puts the banner for the placement into the layout, replacing an earlier one. Before the
	 * network is ready, an AndromoActivity gets onDelayedAdLoad once it is.
	 */
	public static void loadAd(final Activity activity, LinearLayout layout, AdPlacement placement) {
		if (!AdNetwork.isReady()) {
			if (activity instanceof AndromoActivity) {
				AdNetwork.whenReady(new Runnable() {
					@Override
					public void run() {
						((AndromoActivity) activity).onDelayedAdLoad();
					}
				});
			}
			return;
		}
		layout.removeAllViews();
		layout.addView(AdNetwork.createBanner(activity, placement));
	}
}
