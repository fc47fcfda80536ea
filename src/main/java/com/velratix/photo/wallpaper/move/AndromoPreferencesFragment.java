package com.velratix.photo.wallpaper.move;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Adds no behaviour to PreferenceFragmentCompat.
 */
public class AndromoPreferencesFragment extends PreferenceFragmentCompat {

}
