/*
 * Checks the three gallery screens: the starting page, the captions toggle and its survival across
 * recreation, and how paging hands the caption state to pages. Its static helpers open a screen,
 * read a gallery's string arrays and find a live page by its title; AdsTest and ShareWallpaperTest
 * reuse them.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

	static final List<Class<? extends AndromoActivity>> SCREENS = Arrays.asList(
			Photogallery_1593257108_c5186887ce_Content.class,
			Photogallery_1593257334_cad7141d91_Content.class,
			Photogallery_1593257529_79578dcd04_Content.class);

	static ActivityController<? extends AndromoActivity> open(Class<? extends AndromoActivity> screen, Intent intent) {
		ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screen, intent).setup();
		// Runs work posted to the main looper during startup, so the pager's pages exist before
		// any helper looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static String[] galleryArray(AndromoActivity activity, String kind) {
		Resources res = activity.getResources();
		// Takes the gallery's resource prefix from the class name:
		// Photogallery_1593257108_c5186887ce_Content with kind "titles" gives the array
		// Photogallery_1593257108_c5186887ce_photo_titles.
		String gallery = activity.getClass().getSimpleName().replace("_Content", "");
		return res.getStringArray(res.getIdentifier(gallery + "_photo_" + kind, "array", activity.getPackageName()));
	}

	static PhotoViewerFragment fragment(AndromoActivity activity, String title) {
		// Pages are matched by the title they show, since the fragment list's order is not tied to
		// pager positions; fragments without a view are skipped.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			View view = fragment.getView();
			if (view != null && title.contentEquals(((TextView) view.findViewById(R.id.photo_title)).getText())) {
				return (PhotoViewerFragment) fragment;
			}
		}
		// No live page shows that title; page() then fails with a NullPointerException.
		return null;
	}

	static View page(AndromoActivity activity, String title) {
		return fragment(activity, title).getView();
	}

	static int currentItem(AndromoActivity activity) {
		return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
	}

	@Test
	public void opensOnFirstPhotoOrOnTheIndexGiven() {
		for (Class<? extends AndromoActivity> screen : SCREENS) {
			AndromoActivity activity = open(screen, null).get();
			String[] titles = galleryArray(activity, "titles");
			View first = page(activity, titles[0]);
			assertEquals(0, currentItem(activity));
			assertEquals(galleryArray(activity, "captions")[0],
					((TextView) first.findViewById(R.id.photo_caption)).getText().toString());
			// Captions start visible on a screen opened without saved state.
			assertEquals(View.VISIBLE, first.findViewById(R.id.caption_panel).getVisibility());
			// A drawable is set only when loadImage read and decoded the asset.
			assertNotNull(((ImageView) first.findViewById(R.id.photo)).getDrawable());

			// The screen starts the pager at the position given by this extra instead of 0.
			Intent intent = new Intent().putExtra("index_position", 2);
			activity = open(screen, intent).get();
			assertEquals(2, currentItem(activity));
			assertNotNull(page(activity, titles[2]));
		}
	}

	@Test
	public void captionsToggleReachesLivePagesAndSurvivesRecreation() {
		for (Class<? extends AndromoActivity> screen : SCREENS) {
			ActivityController<? extends AndromoActivity> controller = open(screen, null);
			String[] titles = galleryArray(controller.get(), "titles");

			// One toggle hides the caption panel on both the current page and the neighbouring
			// page the pager keeps alive.
			shadowOf(controller.get()).clickMenuItem(R.id.captions);
			assertEquals(View.GONE, page(controller.get(), titles[0]).findViewById(R.id.caption_panel).getVisibility());
			assertEquals(View.GONE, page(controller.get(), titles[1]).findViewById(R.id.caption_panel).getVisibility());

			// Recreated pages read the hidden state back from the arguments that setCaptionVisible
			// wrote.
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, page(controller.get(), titles[0]).findViewById(R.id.caption_panel).getVisibility());
		}
	}

	@Test
	public void pagingGivesTheSelectedAndNextPagesTheCaptionStateAndStopsAtTheLastPage() {
		for (Class<? extends AndromoActivity> screen : SCREENS) {
			// Opens at index 2 so the pager holds live pages beyond the first two.
			AndromoActivity activity = open(screen, new Intent().putExtra("index_position", 2)).get();
			// The screen itself is the pager's page change listener, so its callbacks can be
			// driven by hand.
			ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) activity;
			String[] titles = galleryArray(activity, "titles");
			int last = titles.length - 1;
			// Hidden directly on both pages, so the checks below show what the listener restores.
			fragment(activity, titles[last - 1]).setCaptionVisible(false, false);
			fragment(activity, titles[last]).setCaptionVisible(false, false);

			// A scroll halfway from last - 1 gives the screen's caption state, still visible, to
			// the page scrolled from and to the page after it.
			listener.onPageScrolled(last - 1, 0.5f, 10);
			assertEquals(View.VISIBLE, page(activity, titles[last - 1]).findViewById(R.id.caption_panel).getVisibility());
			assertEquals(View.VISIBLE, page(activity, titles[last]).findViewById(R.id.caption_panel).getVisibility());

			fragment(activity, titles[last]).setCaptionVisible(false, false);
			// Selecting a page gives it the caption state again even if the page had been changed
			// on its own.
			listener.onPageSelected(last);
			assertEquals(View.VISIBLE, page(activity, titles[last]).findViewById(R.id.caption_panel).getVisibility());
			// A scroll at the last page has no page after it; the test passes only if this call
			// does not throw.
			listener.onPageScrolled(last, 0f, 0);
		}
	}
}
