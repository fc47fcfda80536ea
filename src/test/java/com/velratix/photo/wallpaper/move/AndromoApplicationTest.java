/*
 * Checks the application's process-wide foreground listener, which reports true when the first
 * activity starts and false when the last one stops, and its rating counters in shared
 * preferences, which keep the install date and count one launch for each onCreate.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndromoApplicationTest {

	/**
	 * The listener that the application put in place; it is kept so the test's listener can
	 * forward to it and restoreListener can put it back.
	 */
	private final AndromoApplication.ForegroundListener joined = AndromoApplication.foregroundListener;

	@After
	public void restoreListener() {
		// The field is static, so without this the recording listener would stay in place for
		// later tests.
		AndromoApplication.foregroundListener = joined;
	}

	@Test
	public void reportsForegroundOnFirstStartAndBackgroundOnLastStop() {
		final List<Boolean> reports = new ArrayList<>();
		AndromoApplication.foregroundListener = new AndromoApplication.ForegroundListener() {
			@Override
			public void onForegroundChanged(boolean isForegrounded) {
				reports.add(isForegrounded);
				// Forwarding keeps ForegroundTracker updated; without it the isForeground asserts
				// below would not change.
				joined.onForegroundChanged(isForegrounded);
			}
		};

		ActivityController<Photogallery_1593257108_c5186887ce_Content> first =
				Robolectric.buildActivity(Photogallery_1593257108_c5186887ce_Content.class).setup();
		assertTrue(ForegroundTracker.isForeground());

		ActivityController<Photogallery_1593257334_cad7141d91_Content> second =
				Robolectric.buildActivity(Photogallery_1593257334_cad7141d91_Content.class).setup();
		// Stopping one of two started screens leaves one running, so the app stays in the
		// foreground and nothing is reported.
		first.pause().stop();
		assertTrue(ForegroundTracker.isForeground());

		second.pause().stop();
		assertFalse(ForegroundTracker.isForeground());
		// Exactly two reports: the second start and the first stop add nothing, since the app's
		// state did not change.
		assertEquals(List.of(true, false), reports);
	}

	@Test
	public void keepsInstallDateAndCountsOneLaunchPerStart() {
		// The test application's own onCreate has already run once before this point, which set
		// the install date and a launch count of 1.
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("android_rate_pref_file", 0);
		long installDate = prefs.getLong("android_rate_install_date", 0L);
		assertTrue(installDate > 0L);
		assertEquals(1, prefs.getInt("android_rate_launch_times", 0));

		// A second instance on the same base context stands for a later launch that reads and
		// writes the same preferences.
		AndromoApplication secondStart = new AndromoApplication();
		secondStart.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
		secondStart.onCreate();

		// The install date is kept from the first launch while the launch count goes from 1 to 2.
		assertEquals(installDate, prefs.getLong("android_rate_install_date", 0L));
		assertEquals(2, prefs.getInt("android_rate_launch_times", 0));
	}
}
