/*
 * Shows a set of bundled photo assets in a swipeable pager, with options to toggle captions, share
 * the current photo or set it as wallpaper. The inner pager adapter builds a PhotoViewerFragment
 * per page from three parallel string arrays and keeps weak references so a caption toggle can
 * reach live pages, while the page callbacks push the shared captionsVisible flag into the current
 * and next fragment. Setting a wallpaper first checks the external-storage write permission, then
 * either streams the asset straight into WallpaperManager or copies it to the public pictures
 * folder, registers it in the media store and offers it through an attach-data chooser. Sharing
 * copies the asset into the app's files directory and sends it as a file-provider uri. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast when the wallpaper
 * changes while a set request is pending.
 */
package com.velratix.photo.wallpaper.move;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velratix.photo.wallpaper.move.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1593257108_c5186887ce_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so one helper is shared by every instance of this activity; only isParentReachable
	 * uses it.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	int currentIndex = -1;
	/**
	 * When true, onCreate reads the starting page from the "index_position" intent extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Evaluated once per instance; when false the wallpaper menu item is removed, the context-menu
	 * entry is not added and both wallpaper methods return immediately.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported(); // Check if device supports setting wallpaper files.
	private boolean shareSupported = true; // Check if device supports sharing
	/**
	 * Besides being the caption state when nothing was saved, this decides whether the captions
	 * toggle stays in the options menu.
	 */
	private boolean captionsEnabledByDefault = true;
	/**
	 * The same instance is passed to registerReceiver in onCreate and unregisterReceiver in
	 * onDestroy, which is why it is created once with the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Shared between checkPermissionThenSetWallpaper and the rationale dialog's listener, which
	 * reads it only when the user taps OK.
	 */
	private int permissionRequestCode;
	/**
	 * Set just before WallpaperManager.setStream so the receiver only toasts for changes this
	 * activity started; cleared on IOException or after the toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Shared caption state: getItem copies it into new fragments, and refreshFragmentAt and the
	 * captions menu handler push it into existing ones.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;

	/**
	 * Receives ACTION_WALLPAPER_CHANGED on the main thread; a change made while no request is
	 * pending, such as one from another app, shows nothing.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	// Caption settings service.
	private CaptionSettings captionProvider = null;

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1593257108_c5186887ce_activity_title);

		// Get caption visibility state from the saved instance or the default.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;

		// Get the caption settings provider.
		captionProvider = CaptionSettings.getInstance(this);

		// Register wallpaper change notification listener to alert user that set wallpaper request completed successfully.
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole lifetime rather than only while resumed, so a
		// wallpaper change that arrives after the activity leaves the foreground still produces
		// the toast.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		// FragmentStatePagerAdapter removes fragments for pages far from the current one and keeps
		// only their saved state, which is why page fragments are tracked through weak references.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Create view pager and attach adapter.
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; on a screen with density 2.0 this
		// gives 32 px.
		viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);

		// Listen for page changes.
		viewPager.setOnPageChangeListener(this);

		// Get the index of the desired page to start viewing (if any) from intent.
		int position = -1;
		// A missing extras bundle or a missing key both leave position at -1, and the pager then
		// stays on its first page.
		if (restorePosition)
		{
			Bundle extras = getIntent().getExtras();
			position = extras != null ? extras.getInt("index_position", -1) : -1;
		}

		// Scroll viewer to the given position, without displaying scroll animation.
		if (position != -1)
		{
			// Passing false skips the smooth-scroll animation; ViewPager clamps an index past the
			// last page to the last page.
			viewPager.setCurrentItem(position, false);
		}

		// Load the banner ad into the content ad layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Repeats the banner load done in onCreate when the base class signals a delayed ad load.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Uses the same key and default as onCreate; this runs after onStart, so it only
			// re-applies the flag onCreate already read from the same bundle.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// The key must match the one read in onCreate and onRestoreInstanceState, or the
			// caption state resets to visible after recreation.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// With captions disabled by default the toggle item is removed entirely, so captions
			// cannot be switched on from the menu.
			if (!captionsEnabledByDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		MenuItem shareItem;

		if (shareSupported)
		{
			// The share item is added in code rather than taken from the inflated menu, pinned to
			// the action bar and given its icon.
			shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	// Flag indicating that this is a pushed deeper activity.
	@Override
	protected boolean isDetailActivity()
	{
		/** This is a deeper activity. Return true so it can be shown differently on larger screens.*/
		return true;
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Only the two unpinned styles are mapped to their pinned counterparts; any other style id
		// from the base class is returned unchanged.
		int overridesResId = super.getDetailOverridesResId();

		// Use the pinned variant of the detail overrides.
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}

		return overridesResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Respond to the action item that was selected.

		int id = item.getItemId();
		// Each handled item returns true so the base class does not process it again.
		if (id == R.id.set_as_wallpaper)
		{
			checkPermissionThenSetWallpaper();
			return true;
		}
		else if (id == R.id.share)
		{
			// Shares the page the pager shows now; a null chooser, returned when there is no asset
			// path or the copy fails, means the tap does nothing.
			Intent intent = createShareChooser(viewPager.getCurrentItem());
			if (intent != null)
			{
				startActivity(intent);
			}
			return true;
		}
		else if (id == R.id.captions)
		{
			// Invert caption visibility.
			captionsVisible = !captionsVisible;

			// Read after the toggle so the current page gets ensureImageLoaded true while other
			// pages only receive the new flag.
			int currentItem = viewPager.getCurrentItem();

			// Show caption on current fragment immediately.
			refreshFragmentAt(currentItem, captionsVisible, true);

			// Inform other fragments; they will pick up the change when active.
			for (int fragmentIndex = 0, count = pagerAdapter.getCount(); fragmentIndex < count; fragmentIndex++)
			{
				Fragment pageFragment = null;
				// Only pages the adapter has instantiated have entries, and a reference cleared by
				// destroyItem yields null; such pages pick up captionsVisible later through
				// getItem or refreshFragmentAt.
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(fragmentIndex);
				if (fragmentRef != null)
				{
					pageFragment = fragmentRef.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment)pageFragment;

				if (fragmentIndex != currentItem && fragment != null)
				{
					fragment.setCaptionVisible(captionsVisible, false);
				}
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported)
		{
			// Items are told apart by group id, 1 for wallpaper and 3 for share, which
			// onContextItemSelected matches; every item id is 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareSupported)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int currentItem = viewPager.getCurrentItem();
		if (currentItem == -1)
		{
			return super.onContextItemSelected(item);
		}

		// Dispatch is on group id because all items share item id 0; group 2 is consumed without
		// any action.
		switch (item.getGroupId())
		{
			case 1:
				if (wallpaperSupported)
				{
					checkPermissionThenSetWallpaper();
				}
				return true;
			case 3:
				if (shareSupported)
				{
					Intent intent = createShareChooser(currentItem);
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				return true;
			case 2:
				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Check if there is already write permission, otherwise request. If already granted, set wallpaper.
	 */
	private void checkPermissionThenSetWallpaper()
	{
		// Assigned before the dialog is shown because the listener reads this field when OK is
		// tapped.
		permissionRequestCode = 2;

		// When the permission is already held the wallpaper is set immediately; otherwise it is
		// set later in onRequestPermissionsResult if the user grants it.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			//We do not have this permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String rationale = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						// The same listener serves both buttons, so a Cancel tap falls through and
						// no permission request is made.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Photogallery_1593257108_c5186887ce_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				};
				showPermissionRationale(rationale, listener);
			}
			else
			{
				//Request the permission directly.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			// Uses the page the pager shows at this moment.
			setWallpaperFromAssets(viewPager.getCurrentItem());
		}
	}

	/**
	 * Helper method for handling permission requests.
	 *
	 * @param permissions  permissions names array
	 * @param requestCode  integer result code for later processing
	 * @param grantResults permissions grant results
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 2 is the wallpaper request; an empty grantResults array, as when the
		// request is interrupted, or a denial does nothing, and other codes go to the base class.
		switch (requestCode)
		{
			case 2:
				/** If the user responded with Allow (granting permission), redo operation now.
				**/
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The page is read from the pager again because no position is stored with the
					// permission request.
					setWallpaperFromAssets(viewPager.getCurrentItem());
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Resets the pager's pageBackground, then pushes the shared caption flag into the selected
	 * page without forcing its image to load.
	 */
	@Override
	public final void onPageSelected(int position)
	{
		// Clear previous page background.
		viewPager.pageBackground = null;

		// Refresh the newly selected page.
		refreshFragmentAt(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
		// Do nothing.
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		/** Tell current and next fragments to set themselves up; there may be a new drawable to pull in,
		 *  depending on how far pager has scrolled.
		 */
		refreshFragmentAt(position, captionsVisible, false);
		// position is the page at the left edge of the scroll, so swiping from page 3 toward page
		// 4 refreshes pages 3 and 4; on the last page position + 1 fails the range check in
		// refreshFragmentAt and is ignored.
		refreshFragmentAt(position + 1, captionsVisible, false);
	}

	private void refreshFragmentAt(int index, boolean captionsVisible, boolean ensureImageLoaded)
	{
		// The bounds check keeps instantiateItem from being asked for a page that does not exist,
		// for example index 5 when getCount() returns 5.
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			// instantiateItem returns the existing fragment for the page or creates it.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
			if (fragment != null)
			{
				fragment.setCaptionVisible(captionsVisible, ensureImageLoaded);
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keys are page positions; weak references let fragments dropped by the fragment manager
		 * be garbage-collected although their map entry remains.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The entry stays in the map with a cleared reference, so a later get() on it yields
			// null rather than the destroyed fragment.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// Re-read from resources on every call; getItem indexes the titles and captions arrays
			// with the same position, so they need at least this many entries.
			String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1593257108_c5186887ce_photo_files);
			return photoFiles.length;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The base class returns the existing fragment for this position or calls getItem to
			// create one.
			Object item = super.instantiateItem(container, position);
			if (item != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				WeakReference<Fragment> oldFragmentRef = fragmentRefs.get(position);
				if (oldFragmentRef != null)
				{
					// Clearing the old reference before replacing it means a previous fragment for
					// this position can no longer be reached through the map.
					oldFragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return item;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources != null)
			{
				String[] photoFiles = resources.getStringArray(R.array.Photogallery_1593257108_c5186887ce_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Photogallery_1593257108_c5186887ce_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1593257108_c5186887ce_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// Create a new PhotoViewerFragment and add asset path to its arguments.
					return PhotoViewerFragment.newInstance("Photogallery_1593257108_c5186887ce/gallery_0/" + photoFiles[position],
							photoTitles[position], photoCaptions[position], captionsVisible, captionProvider);
				}
			}

			// Returned when resources or any of the three arrays are unavailable.
			return null;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Photogallery_1593257108_c5186887ce_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 *
	 * @param position photo index
	 * @return the asset path of the photo, or an empty string.
	 */
	private String getPhotoAssetPath(int position)
	{
		// An empty result means the position is out of range or the file entry is blank; callers
		// test for it before opening the asset.
		String assetName = "";
		// Retrieve the list of photo assets.
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1593257108_c5186887ce_photo_files);

		if (position >= 0 && position < photoFiles.length && photoFiles[position] != "")
		{
			assetName = "Photogallery_1593257108_c5186887ce/gallery_0/" + photoFiles[position];
		}
		return assetName;
	}

	private void setWallpaperFromAssets(int position)
	{
		if (!wallpaperSupported)
		{
			return;
		}

		// The direct stream path is taken only below Gingerbread when no attach intent is
		// available; every other device goes through attachAsWallpaper and the chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.supportsAttachIntent())
		{
			String assetName = getPhotoAssetPath(position);
			if (assetName != "")
			{
				try
				{
					wallpaperSetPending = true; // Show Toast when receiver gets wallpaper-changed message.

					// setStream reads the image from the asset stream, which is closed once the
					// call returns.
					InputStream inputStream = getResources().getAssets().open(assetName);
					final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(inputStream);
					inputStream.close();

					getActivityTitleForAnalytics();
				}
				catch (IOException ioe)
				{
					// Clearing the flag keeps a later unrelated wallpaper change from showing the
					// success toast.
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			this.attachAsWallpaper(position);
		}
	}

	//==========================================================================
	// Copy the asset to the pictures folder, look up its media store uri and offer it to wallpaper apps.
	private void attachAsWallpaper(final int position)
	{
		if (!wallpaperSupported)
		{
			return;
		}

		String assetName = getPhotoAssetPath(position);
		if (assetName != "")
		{
			// wallpaperSupported is true here because the method returned earlier otherwise, so
			// the exported copy is named "wallpaper" plus the asset's extension.
			Uri fileUri = exportPhotoToPictures(position, wallpaperSupported);
			// Turns the file uri into a filesystem path and finds or creates a media store row for
			// it; a null result means no row was found and none could be inserted, and nothing is
			// offered.
			Uri contentUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));

			if (contentUri != null)
			{
				// ACTION_ATTACH_DATA with an image type is handled by apps that accept image data,
				// such as those that set wallpapers.
				Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

				wallpaperIntent.setDataAndType(contentUri, "image/*");
				wallpaperIntent.putExtra("mimeType", "image/*");

				// These grants let the chosen app open the content uri without holding storage
				// permission itself.
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try
				{
					startActivity(chooserIntent);
				}
				catch (ActivityNotFoundException x)
				{
					// Handle device when there is no wallpaper setting activity installed.
					if (WallpaperCompat.hasWallpaperPicker())
					{
						// Opens the system wallpaper picker, which does not use the exported copy.
						WallpaperCompat.openWallpaperPicker(this);
					}
					else
					{
						try
						{
							if (assetName != "")
							{
								try
								{
									// Same direct stream path as in setWallpaperFromAssets, used
									// when neither a chooser target nor a wallpaper picker exists.
									wallpaperSetPending = true; // Show Toast when receiver gets wallpaper-changed message.

									InputStream inputStream = getResources().getAssets().open(assetName);
									final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(inputStream);
									inputStream.close();

									getActivityTitleForAnalytics();
								}
								catch (IOException ioe)
								{
									wallpaperSetPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException x2)
						{
						}
					}
				}
			}
		}
	}

	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener)
	{
		// Both buttons get the same listener, so the listener must check which button was pressed.
		new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	//==========================================================================
	// Copy the photo to the app files dir and build a send intent sharing it through the file provider.
	private Intent buildShareIntent(int position)
	{
		Intent sendIntent = null;

		if (!shareSupported)
		{
			return sendIntent;
		}

		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/*");

		String assetName = getPhotoAssetPath(position);
		if (assetName != "")
		{
			// The extension keeps its dot, such as ".jpg", and is appended to the current time in
			// milliseconds, so repeated shares write separate files.
			String assetExt = assetName.substring(assetName.lastIndexOf("."));
			String fileName = System.currentTimeMillis() + assetExt;
			File tempPhoto = new File(getFilesDir(), fileName);

			try
			{
				InputStream stream = getAssets().open(assetName);
				int size = 1024;
				byte[] buffer = new byte[size];

				FileOutputStream fileOutputStream = new FileOutputStream(tempPhoto);

				int count;
				do
				{
					count = stream.read(buffer, 0, size);

					// read returns -1 at end of stream; a count of zero also ends the copy.
					if (count <= 0)
					{
						break;
					}

					fileOutputStream.write(buffer, 0, count);
				}
				while (true);

				fileOutputStream.close();
				stream.close();

				// The authority is the package name plus ".provider"; if no file provider with
				// that authority covers the files directory, getUriForFile throws and the method
				// returns null.
				String fileProviderAuthority = getPackageName() + ".provider";
				Uri photoURI = FileProviderWrapper.getUriForFile(getApplicationContext(), fileProviderAuthority, tempPhoto);
				// Grants the receiving app read access to the provider uri for this send.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
			}
			catch (Exception ex)
			{
				// Any failure while copying or building the uri makes the method return null,
				// which createShareChooser passes on and callers treat as nothing to share.
				return null;
			}
		}
		else
		{
			return null;
		}

		return sendIntent;
	}

	//==========================================================================
	// Wrap the share intent in a chooser.
	private Intent createShareChooser(int position)
	{
		if (!shareSupported)
		{
			return null; // Cannot share on this device
		}

		Intent chooserIntent = null;
		Intent shareIntent = this.buildShareIntent(position);
		if (shareIntent != null)
		{
			// A chooser lets the user pick the target app each time.
			chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return chooserIntent;
	}

	//==========================================================================
	// Copy the photo asset into the public pictures folder and return a file uri to the copy.
	private Uri exportPhotoToPictures(final int position, final boolean wallpaperIntended)
	{
		String assetName = getPhotoAssetPath(position);

		if (assetName == "")
		{
			return null;
		}

		// The parsed uri is used only to take its last path segment, the asset's file name.
		Uri exportUri = Uri.parse(assetName);
		if (exportUri == null)
		{
			return null;
		}

		String assetExt;
		String assetPath = exportUri.getLastPathSegment();
		// The extension includes its dot, so "a.jpg" gives ".jpg".
		assetExt = assetPath.substring(assetPath.lastIndexOf("."));

		String filePre = "";
		String fileExt = assetExt;
		File exportFile = null;

		// For a wallpaper the copy is named "wallpaper" plus the extension, such as
		// "wallpaper.jpg"; otherwise the asset file name becomes the prefix and fileExt is
		// appended to it.
		if (wallpaperIntended)
		{
			if (assetPath != null && !"".equals(assetPath))
			{
				fileExt = assetPath.substring(assetPath.lastIndexOf("."));
				filePre = "wallpaper";
			}
			else
			{
				filePre = "wallpaper";
				fileExt = ".jpg";
			}
		}
		else
		{
			if (assetPath != null && !"".equals(assetPath))
			{
				filePre = assetPath;
			}
			else
			{
				filePre = "image";
				fileExt = ".jpg";
			}
		}

		String safePath = null;
		File safeDir;
		// From Froyo the public pictures directory comes from the platform; older versions build
		// the same location by hand, and both use the same fixed subfolder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			safeDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					, File.separator + "Dance Photo Wallpaper");
		}
		else
		{
			safeDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dance Photo Wallpaper");
		}

		if (!safeDir.exists())
		{
			safeDir.mkdirs();
		}

		safePath = safeDir.getAbsolutePath();
		if (safePath != null)
		{
			safePath = uniqueFileUri(safePath, filePre, fileExt);
		}

		if (safePath != null)
		{
			exportUri = Uri.parse(safePath);

			// Get file handle to image
			if (exportUri != null)
			{
				exportFile = new File(exportUri.getPath());
			}
		}
		else
		{
			exportUri = null;
		}

		if (exportFile != null)
		{
			AssetFileDescriptor inputFd;
			try
			{
				inputFd = getResources().getAssets().openFd(assetName);
				copyAssetToFile(inputFd, exportFile);

				// The media scanner broadcast asks the system to index the new file so gallery
				// apps can see it.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
				sendBroadcast(mediaScanIntent);
			}
			catch (IOException e)
			{
				// A partial copy is removed, so no media row is made for it; the uri is still
				// returned.
				e.printStackTrace();
				exportFile.delete();
			}
		}

		return exportUri;
	}

	private static Uri findOrInsertMediaUri(Context context, File imageFile)
	{
		// Rows are matched on the DATA column, which holds the absolute path; the first match's id
		// is appended to the external images uri, so id 42 gives that uri followed by "/42".
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver()
				.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ",
						new String[] { filePath }, null);

		Uri uri = null;

		if (cursor != null && cursor.moveToFirst())
		{
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int imageId = cursor.getInt(idIndex);
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
		}
		else
		{
			// A row is inserted only when the file exists, so a copy that failed and was deleted
			// yields null instead of a row for a missing file.
			if (imageFile.exists())
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}

		if (cursor != null)
		{
			cursor.close();
		}
		return uri;
	}

	private static String uniqueFileUri(String dirPath, String filePre, String fileExt)
	{
		String fileName = filePre + fileExt;
		File uniqueFile = new File(dirPath, fileName);
		int number = 0;

		while (uniqueFile.exists())
		{
			number++;
			fileName = filePre + number + fileExt;
			uniqueFile = new File(dirPath, fileName);
		}

		return "file://" + dirPath + File.separator + fileName;
	}

	private static void copyAssetToFile(AssetFileDescriptor inputFd, File exportFile) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			// createInputStream reads only the asset's own region of the underlying file
			// descriptor.
			inputStream = new BufferedInputStream(inputFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(exportFile));

			byte[] buffer = new byte[8192];
			int length;
			while ((length = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, length);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Rethrown so exportPhotoToPictures deletes the partial copy.
			throw e;
		}
		finally
		{
			// Closing the buffered output stream flushes it, so a write error can first surface
			// here and is rethrown like a copy error.
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
}
