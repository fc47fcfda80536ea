package com.velratix.photo.wallpaper.move;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: applies the detail style, sets the content view and the toolbar with
 * its Up arrow, and offers the hooks that the screens override.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && isParentReachable()) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * Sets the screen's layout; called from onCreate.
	 */
	protected abstract void setContentView();

	protected void setToolbarTitle(int titleResId) {
		// AppCompat hands the window title on to the support action bar.
		setTitle(titleResId);
	}

	/**
	 * The style applied over the theme of a detail screen.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Whether this screen paints its own window background.
	 */
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return false;
	}

	/**
	 * Whether the Up arrow is shown.
	 */
	protected boolean isParentReachable() {
		return false;
	}

	/**
	 * The class names of the screens that can be this one's parent.
	 */
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	/**
	 * Called when the ad network becomes ready after this screen asked it for an ad.
	 */
	public void onDelayedAdLoad() {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Decides whether a screen can navigate Up.
	 */
	public static class NavigationHelper {

		/**
		 * True when the theme is the one in use and the activity's class is one of its parent
		 * class names.
		 */
		public boolean isParentReachable(AndromoActivity activity, String theme) {
			return theme.equals(AppConfig.getTheme())
					&& Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}
	}
}
