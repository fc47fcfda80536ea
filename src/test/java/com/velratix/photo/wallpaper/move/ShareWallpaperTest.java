/*
 * Checks the share and set-as-wallpaper actions, reached both from the options menu and from the
 * photo's context menu. Sharing copies the photo and sends a FileProvider content uri through a
 * chooser; setting a wallpaper exports the photo to the public Pictures folder and offers it
 * through ATTACH_DATA. The tests also cover a failing copy, the storage permission request with
 * and without a rationale dialog, the fallback to the system wallpaper picker, and devices without
 * wallpaper support.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareWallpaperTest {

	/**
	 * The asset shown on the first page of the screen openGallery opens, which is the photo that
	 * the actions copy.
	 */
	private static final String PHOTO = "Photogallery_1593257334_cad7141d91/gallery_1/green_circle.png";

	/**
	 * Reads the whole stream and closes it, so the bytes of an asset and of a copy can be
	 * compared.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int count; (count = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	private static AndromoActivity openGallery() {
		// Put in place before the screen opens, so the wallpaper export can insert and look up
		// rows by file path.
		Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
		return GalleryScreenTest.open(Photogallery_1593257334_cad7141d91_Content.class, null).get();
	}

	private static File wallpaperFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dance Photo Wallpaper");
	}

	private static Intent startedChooserTarget(AndromoActivity activity) {
		// Takes the oldest started intent off the queue, so each call consumes one start.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static MenuItem contextItem(AndromoActivity activity, int group) {
		// Lets the activity fill a real context menu, then returns the first item in the given
		// group.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, new View(activity), null);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		// Null when the activity added no item in that group.
		return null;
	}

	@Test
	public void shareSendsTheCopiedPhotoThroughTheFileProvider() throws IOException {
		AndromoActivity activity = openGallery();
		shadowOf(activity).clickMenuItem(R.id.share);
		assertEquals(Intent.ACTION_SEND, startedChooserTarget(activity).getAction());

		// The context menu's group 3 item shares as well; true means the activity handled it.
		assertTrue(activity.onContextItemSelected(contextItem(activity, 3)));

		Intent send = startedChooserTarget(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Must match the FileProvider authority declared for the app, or the uri could not be
		// opened below.
		assertEquals("com.velratix.photo.wallpaper.move.provider", stream.getAuthority());
		// Equal bytes show the copy reached through the content uri is the asset unchanged.
		assertArrayEquals(read(activity.getAssets().open(PHOTO)),
				read(activity.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void aShareWhoseCopyFailsStartsNothing() throws IOException {
		// A plain file where the files dir should be makes the share copy fail.
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// Both must succeed, or the failure case would not be set up.
		assertTrue(files.delete() && files.createNewFile());
		for (Class<? extends AndromoActivity> screen : GalleryScreenTest.SCREENS) {
			AndromoActivity activity = GalleryScreenTest.open(screen, null).get();
			shadowOf(activity).clickMenuItem(R.id.share);
			// Null means the failed copy led to no chooser and no other start.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void setAsWallpaperExportsThePhotoAndOffersItToWallpaperApps() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// With the permission already granted, the action goes straight to the export.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AndromoActivity activity = openGallery();

		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		Intent attach = startedChooserTarget(activity);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		// The first export is named wallpaper.png and holds exactly the asset's bytes.
		assertArrayEquals(read(activity.getAssets().open(PHOTO)),
				read(new FileInputStream(new File(wallpaperFolder(), "wallpaper.png"))));

		assertTrue(activity.onContextItemSelected(contextItem(activity, 1)));
		assertEquals(Intent.ACTION_ATTACH_DATA, startedChooserTarget(activity).getAction());
		// The second export gets wallpaper1.png because wallpaper.png is already there.
		assertTrue(new File(wallpaperFolder(), "wallpaper1.png").exists());
	}

	@Test
	public void withoutPermissionItAsksAndAGrantContinues() {
		AndromoActivity activity = openGallery();
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The same code must come back in onRequestPermissionsResult for the action to carry on.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// Cleared so the next started activity read below comes from the grant.
		shadowOf(activity).clearNextStartedActivities();

		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_ATTACH_DATA, startedChooserTarget(activity).getAction());

		// With a rationale due, the screen shows a dialog first instead of asking for the
		// permission.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		AndromoActivity rationaleScreen = openGallery();
		shadowOf(rationaleScreen).clickMenuItem(R.id.set_as_wallpaper);
		assertNull(shadowOf(rationaleScreen).getLastRequestedPermission());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click, so the request has been made before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(rationaleScreen).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoChooserActivityItOpensTheWallpaperPicker() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Only ACTION_SET_WALLPAPER is made resolvable below, so no app takes ATTACH_DATA and the
		// screen must start the picker instead of a chooser.
		shadowOf(app).checkActivities(true);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.example.picker";
		picker.activityInfo.name = "com.example.picker.Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		AndromoActivity activity = openGallery();

		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void deviceWithoutWallpaperSupportOffersNoWallpaperItems() {
		// Makes DeviceCapabilities.isWallpaperUnsupported return true on this SDK.
		shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsWallpaperSupported(false);
		for (Class<? extends AndromoActivity> screen : GalleryScreenTest.SCREENS) {
			AndromoActivity activity = GalleryScreenTest.open(screen, null).get();
			Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
			assertNotNull(options.findItem(R.id.captions));
			assertNull(options.findItem(R.id.set_as_wallpaper));

			assertNull(contextItem(activity, 1));
			// The share item in group 3 stays while the wallpaper item in group 1 is left out.
			assertNotNull(contextItem(activity, 3));
		}
	}
}
