/*
 * Checks both paths through AdLoader.loadAd: a screen opened once the ad network is ready gets its
 * banner straight away, while one opened earlier stays empty until AndromoActivity.onDelayedAdLoad
 * adds the banner.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static LinearLayout adLayout(AndromoActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.contentAdLayout);
	}

	@Test
	public void screenOpenedOnceTheNetworkIsReadyHoldsOneBanner() {
		// Running a second of main-looper time lets the network started at application creation
		// become ready, as the banner count asserted next shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AndromoActivity activity = GalleryScreenTest.open(Photogallery_1593257108_c5186887ce_Content.class, null).get();
		assertEquals(1, adLayout(activity).getChildCount());
	}

	@Test
	public void screenOpenedBeforeTheNetworkIsReadyGetsItsBannerThroughTheDelayedLoad() {
		for (Class<? extends AndromoActivity> screen : GalleryScreenTest.SCREENS) {
			// Starting the services again before each screen leaves the network not ready when the
			// screen opens, as the empty layout asserted next shows.
			AppServices.init(RuntimeEnvironment.getApplication());
			AndromoActivity activity = GalleryScreenTest.open(screen, null).get();
			assertEquals(0, adLayout(activity).getChildCount());

			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// One child, not two, because loadAd calls removeAllViews before adding the banner.
			assertEquals(1, adLayout(activity).getChildCount());
		}
	}
}
