/*
 * A preference-screen fragment whose onCreatePreferences is empty, so it loads no preferences.
 */
package com.velratix.photo.wallpaper.move;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}
}
