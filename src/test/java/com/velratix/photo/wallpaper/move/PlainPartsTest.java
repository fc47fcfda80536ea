/*
 * Covers two small pieces: an AudioItem made from an empty parcel writes no data back, and an
 * AndromoPreferencesFragment added to a gallery screen resumes and has a list view but no
 * preference screen.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlainPartsTest {

	@Test
	public void audioItemParcelsAndPreferencesFragmentRunsInAScreen() {
		Parcel parcel = Parcel.obtain();
		AudioItem[] items = AudioItem.CREATOR.newArray(1);
		items[0] = AudioItem.CREATOR.createFromParcel(parcel);
		items[0].writeToParcel(parcel, 0);
		// A data size of 0 shows that neither reading nor writing the item added anything to the
		// parcel.
		assertEquals(0, parcel.dataSize());
		parcel.recycle();

		AndromoActivity screen = Robolectric.buildActivity(Photogallery_1593257108_c5186887ce_Content.class).setup().get();
		AndromoPreferencesFragment fragment = new AndromoPreferencesFragment();
		// commitNow runs the transaction at once, so the fragment has reached its resumed state
		// when the asserts run.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertTrue(fragment.isResumed());
		assertNotNull(fragment.getListView());
		assertNull(fragment.getPreferenceScreen());
	}
}
