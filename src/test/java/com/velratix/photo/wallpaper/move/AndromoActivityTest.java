/*
 * Checks, on a real gallery screen, the toolbar title, the Up arrow, the detail style and Up
 * finishing the screen, then checks NavigationHelper's rule against both the theme name and the
 * list of parent class names.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {

	@Test
	public void showsTitleAndUpArrowAndUpLeavesTheScreen() {
		// setup() runs onCreate through onResume, so the toolbar and action bar are in place
		// before the asserts.
		Photogallery_1593257529_79578dcd04_Content activity =
				Robolectric.buildActivity(Photogallery_1593257529_79578dcd04_Content.class).setup().get();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

		assertEquals(activity.getString(R.string.Photogallery_1593257529_79578dcd04_activity_title), toolbar.getTitle());
		// An Up icon appears only when isParentReachable returned true and onCreate enabled
		// home-as-up.
		assertNotNull(toolbar.getNavigationIcon());
		assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverridesResId());

		// Clicking android.R.id.home reaches onOptionsItemSelected, which calls finish().
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void parentIsReachableOnlyForListedScreensInTheThemeInUse() {
		AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();
		Photogallery_1593257108_c5186887ce_Content listed =
				Robolectric.buildActivity(Photogallery_1593257108_c5186887ce_Content.class).get();
		final String[] parents = listed.getParentClassNamesArray();
		// Holds the same parent list, but its anonymous class name is not in that list, so only
		// the class check can fail it.
		AndromoActivity unlisted = new AndromoActivity() {
			@Override
			protected void setContentView() {}

			@Override
			public String[] getParentClassNamesArray() {
				return parents;
			}
		};

		// Passes only while AppConfig.getTheme() returns "material" for this app.
		assertTrue(helper.isParentReachable(listed, "material"));
		assertFalse(helper.isParentReachable(listed, "holo"));
		assertFalse(helper.isParentReachable(unlisted, "material"));
	}
}
