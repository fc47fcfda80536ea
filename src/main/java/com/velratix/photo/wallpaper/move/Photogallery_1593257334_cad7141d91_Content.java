/*
 * Shows a gallery of photos bundled as app assets in a swipeable pager, and lets the user share a
 * photo or set it as the wallpaper. File names, titles and captions come from parallel
 * string-array resources; the pager adapter builds one fragment per index and keeps weak
 * references to them so a caption toggle can reach every live page. Setting a wallpaper first
 * checks the storage permission (request code 2), then either writes the asset straight to
 * WallpaperManager or exports it to the public Pictures folder, resolves its media-store URI and
 * opens a "set as" chooser. A pending flag shared with a broadcast receiver turns the next
 * wallpaper-changed broadcast into a success toast. Sharing copies the asset into app-private
 * storage and sends it through a file-provider URI.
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
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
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

/**
 * Detail screen for a single photo gallery; it also acts as the pager's page-change listener, so
 * swipes drive caption updates on neighbouring fragments.
 */
public class Photogallery_1593257334_cad7141d91_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static and shared by every instance; it is used only to answer isParentReachable.
     */
    private static final AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();
    /**
     * Registered in onCreate and unregistered in onDestroy, so the field has to exist before
     * onCreate runs.
     */
    private final BroadcastReceiver wallpaperChangedReceiver
            = new WallpaperChangeReceiver();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Only ever assigned here, so onCreate always honours an "index_position" extra from the
     * launching intent.
     */
    private boolean applyIntentIndex = true;
    /**
     * False on devices that DeviceCapabilities reports as unsupported; that hides the wallpaper
     * menu entries and makes both set-wallpaper paths return at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Starting caption visibility when there is no saved state; when false, onCreateOptionsMenu
     * also removes the captions toggle.
     */
    private boolean captionsDefault = true;
    /**
     * Set to true just before a direct WallpaperManager write and cleared on failure or by the
     * receiver after it reports success; the chooser path never sets it.
     */
    private boolean wallpaperSetPending = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Loaded in onCreate and handed to each new PhotoViewerFragment built in getItem.
     */
    private CaptionSettings captionStyle = null;
    /**
     * Set to 2 just before a request; onRequestPermissionsResult compares against the literal 2,
     * so both values have to stay in step.
     */
    private int storagePermissionRequest;

    // Copies the photo at the given index to the public pictures folder.
    //
    // Returns the file URI of the copy, or NULL
    private Uri exportPhoto(final int i, boolean forWallpaper) {

        // An empty path means the index was out of range or the file-name entry was blank.
        String asset = getAssetPath(i);

        if (asset == "") {
            return null;
        }

        Uri assetUri = Uri.parse(asset);

        if (assetUri == null) {
            return null;
        }

        File storedFile;
        Uri resultUri = null;

        // The extension keeps its dot: a last segment of "sunset.jpg" gives filename "sunset.jpg"
        // and fileExtension ".jpg".
        String filename = assetUri.getLastPathSegment();
        String fileExtension = filename.substring(filename.lastIndexOf("."));

        // Wallpaper exports swap the base name for "wallpaper" but keep the original extension, so
        // "sunset.jpg" is stored as "wallpaper.jpg", or "wallpaper1.jpg" when that name is already
        // taken.
        if (forWallpaper) {
            if (filename != null && !"".equals(filename)) {
                fileExtension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                fileExtension = ".jpg";
            }
        } else if (filename == null || "".equals(filename)) {
            filename = "image";
            fileExtension = ".jpg";
        }

        File storageDirectory;

        // getExternalStoragePublicDirectory exists from API 8 (Froyo); older devices build the
        // same Pictures subfolder path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dance Photo Wallpaper");
        } else {
            storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dance Photo Wallpaper");
        }

        // The result of mkdirs is not checked; if the folder can't be created, the copy below
        // throws and the catch deletes the target.
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }

        String absoluteStoragePath = storageDirectory.getAbsolutePath();

        if (absoluteStoragePath != null) {
            absoluteStoragePath = buildUniqueFileUri(absoluteStoragePath, filename, fileExtension);
        }

        if (absoluteStoragePath != null) {
            resultUri = Uri.parse(absoluteStoragePath);
        }
        if (resultUri != null) {
            storedFile = new File(resultUri.getPath());
        } else {
            storedFile = null;
        }

        boolean copySuccessful = false;

        if (storedFile != null) {
            try {
                // A failed copy is logged and removed; resultUri is still returned, but no media scan
                // is requested.
                copyAsset(getResources().getAssets().openFd(asset), storedFile);

                copySuccessful = true;
            } catch (IOException e) {
                e.printStackTrace();
                storedFile.delete();
            }
        }

        // Ask the media scanner to pick up the new file
        if (copySuccessful) {
            // Sent only after a full copy, so the media scanner never indexes a file that was
            // deleted on failure.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);

            sendBroadcast(intent);
        }

        return resultUri;
    }

    /**
     * Returns a content URI for the file in the external images store: an existing row matched on
     * its DATA path gives EXTERNAL_CONTENT_URI/<id>; otherwise, if the file exists, a new row
     * holding only DATA is inserted and its URI returned; if neither applies the result is null.
     */
    private static Uri findMediaUri(Context context, File mediaFile) {
        String mediaPath = mediaFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        BaseColumns._ID
                },
                MediaColumns.DATA + "=? ",
                new String[]{
                        mediaPath
                }, null);

        Uri result = null;

        // Only the first matching row is used when several rows share the path.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(BaseColumns._ID));
            Uri baseUri = Media.EXTERNAL_CONTENT_URI;
            result = Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (mediaFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaColumns.DATA, mediaPath);
                result = context.getContentResolver().insert(
                        Media.EXTERNAL_CONTENT_URI, values);

            }
        }
        // The cursor is closed after both the lookup and insert branches.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String buildUniqueFileUri(String path, String filename, String extension) {
        String uniqueName = filename + extension;

        File destinationFile = new File(path, uniqueName);
        int counter = 0;

        while (destinationFile.exists()) {
            counter++;
            uniqueName = filename + counter + extension;
            destinationFile = new File(path, uniqueName);
        }

        return "file://" + path + File.separator + uniqueName;
    }

    /**
     * Sets the current page as wallpaper once WRITE_EXTERNAL_STORAGE is held; otherwise it
     * requests the permission with code 2 and onRequestPermissionsResult continues the work when
     * it is granted.
     */
    private void checkStoragePermissionThenSet() {

        storagePermissionRequest = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, so only OK issues the
                        // request and Cancel does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            ActivityCompat.requestPermissions(Photogallery_1593257334_cad7141d91_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);

                        }

                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

        } else {
            // Permission already held, so the current page is set at once.
            setWallpaperFromAsset(pager.getCurrentItem());
        }

    }

    /**
     * Indices outside the adapter's range are ignored, which lets onPageScrolled pass position + 1
     * on the last page safely.
     */
    private void updateFragmentState(final int index, boolean showsCaptions, boolean immediate) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }

        // FragmentStatePagerAdapter returns the fragment already at that position or creates one
        // through getItem; the override below also records it in fragmentRefs.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);

        if (fragment == null) {
            return;
        }

        fragment.setCaptionVisible(showsCaptions, immediate);
    }

    /**
     * Streams the asset in 8 KB chunks; any read, write or close IOException is logged and
     * rethrown, so exportPhoto sees the failure and deletes the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int readBytes;
            while ((readBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }

        } catch (IOException error) {
            error.printStackTrace();
            throw error;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * OK and Cancel share one listener, so the listener must check which button was pressed.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();

        alertDialog.show();
    }

    /**
     * Copies the asset into the app's files directory under a timestamp name, such as
     * "1234567890123.jpg", and wraps it in a content URI for an ACTION_SEND intent. Returns null
     * when sharing is off, the index has no asset, or the copy or URI lookup fails.
     */
    private Intent createShareIntent(int i) {

        // Return NULL if specified use of share is denied
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // Obtain the file name and extension
        String asset = getAssetPath(i);
        if (asset == "") {
            return null;
        }

        // Everything from the last dot on is kept, so "gallery_1/a.png" gives ".png" and the temp
        // file keeps the right extension.
        String fileExtension = asset.substring(asset.lastIndexOf("."));

        String filename = System.currentTimeMillis() + fileExtension;

        // Copy the asset to a temporary file

        final File tempFile = new File(getFilesDir(), filename);

        Uri uri;

        try {

            InputStream in = getAssets().open(asset);
            final byte[] buf = new byte[1024];
            int len;

            OutputStream out = new FileOutputStream(tempFile);

            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();

            // The authority is the package name plus ".provider".
            uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", tempFile);
        } catch (Exception e) {
            return null;
        }

        // Lets the receiving app read the content URI without holding its own storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Return the intent
        return shareIntent;

    }

    // Create a share chooser for the provided index.
    // The intent basis is created using createShareIntent(index).
    private Intent createShareChooser(int index) {

        // Return NULL if specified use of share is denied
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntentBase = createShareIntent(index);

        // Use shareIntentBase as the basis for the share intent
        if (shareIntentBase != null) {
            return Intent.createChooser(shareIntentBase, getString(R.string.share_using));
        }

        return null;
    }

    /**
     * Reads the photo_files array on each call and joins the entry to the fixed gallery folder
     * inside assets; index 0 with entry "a.jpg" gives ".../gallery_1/a.jpg". Out-of-range indices
     * and blank entries give "", which every caller checks before use.
     */
    private String getAssetPath(int i) {
        String galleryPath = "Photogallery_1593257334_cad7141d91/gallery_1/";
        String[] fileNames = getResources().getStringArray(R.array.Photogallery_1593257334_cad7141d91_photo_files);
        if (i < 0 || i >= fileNames.length || fileNames[i] == "") {
            return "";
        }

        return galleryPath + fileNames[i];
    }

    /**
     * Writes the wallpaper directly only below Gingerbread when WallpaperCompat.supportsAttachIntent()
     * is false; every other case goes through the export and "set as" chooser in setAsWallpaper.
     */
    private void setWallpaperFromAsset(int index) {

        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperCompat.supportsAttachIntent()) {
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                try {
                    // Set before the write so the wallpaper-changed broadcast from this write
                    // finds the flag and shows the success toast.
                    wallpaperSetPending = true;

                    InputStream assetIS = getResources().getAssets().open(assetPath);

                    WallpaperManager.getInstance(this).setStream(assetIS);
                    assetIS.close();
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    // Cleared on failure so a later, unrelated wallpaper change does not produce a
                    // success toast.
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setAsWallpaper(index);
        }
    }

    // Exports the photo at the given index and opens a "set as" chooser for it.
    // Falls back to setting the wallpaper directly when no chooser activity exists.
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) return;

        String assetPath = getAssetPath(index);

        if (assetPath == "") {
            return;
        }

        // wallpaperEnabled is always true at this point because of the early return above, so the
        // export uses the "wallpaper" base name.
        Uri exportedUri = exportPhoto(index, wallpaperEnabled);

        // The exported file's path is turned into a media-store content URI, which is what the
        // ACTION_ATTACH_DATA chooser is given.
        Uri mediaUri = Photogallery_1593257334_cad7141d91_Content.findMediaUri(this, new File(exportedUri.getPath()));

        // With no media URI (export or insert failed) nothing happens and the user sees no
        // feedback.
        if (mediaUri != null) {

            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(mediaUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");

            // Grants the chosen app access to the media URI.
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));

            // The chooser is started as a new task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                if (WallpaperCompat.hasWallpaperPicker()) {
                    WallpaperCompat.openWallpaperPicker(this);
                } else {
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperSetPending = true;

                                InputStream assetIS = getResources().getAssets().open(assetPath);

                                WallpaperManager.getInstance(this).setStream(assetIS);
                                assetIS.close();
                                getActivityTitleForAnalytics();

                            } catch (IOException e) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag, position is the left page and position + 1 the page coming into view; both
     * get the current caption state without an immediate switch.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Update the current and the next page while scrolling
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pageBackground = null;

        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1593257334_cad7141d91_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the base class's unpinned detail styles for their pinned forms, so UnpinnedNoImage
     * becomes PinnedNoImage; any other style id is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {

        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {

        // Delegates to the shared static helper, passing the "material" key.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: 1 sets the wallpaper and 3 shares
     * the current page. Group 2 is consumed without action, and other groups, or a pager position
     * of -1, go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermissionThenSet();
                }
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    Intent shareChooser = createShareChooser(position);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1593257334_cad7141d91_activity_title);

        // A missing "CaptionState" key in saved state falls back to true; without saved state,
        // captionsDefault is used.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        captionStyle = CaptionSettings.getInstance(this);

        // Register receiver for wallpaper updates
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Paired with unregisterReceiver in onDestroy; the two calls must stay balanced or the
        // activity leaks or throws on unregister.
        registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

        // Create pager adapter and attach it to #pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // 16dp is converted to pixels for the current screen, so density 2.0 gives a 32px gap
        // between pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Jump to the index passed in the intent, if any
        if (applyIntentIndex) {
            Bundle extras = getIntent().getExtras();

            // Missing extras and a missing key both give -1, which leaves the pager on page 0.
            int indexExtra = extras != null ? extras.getInt("index_position", -1) : -1;

            if (indexExtra != -1) {
                pager.setCurrentItem(indexExtra, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Items use group ids 1 (wallpaper) and 3 (share) with item id 0; onContextItemSelected routes
     * on those group ids, so they must match.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Removes inflated items the current flags disable before the share action is added.
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            //Make Share icon appear always in the bar
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same container that onCreate uses.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the base teardown; this matches the registration in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Flips the shared flag and updates the visible page with immediate set to true, then
            // every other cached fragment with false. Pages already destroyed have cleared weak
            // references and are skipped; pages created later get the new value from getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currIndex = pager.getCurrentItem();
                updateFragmentState(currIndex, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);

                    if (ref != null) {
                        cachedFragment = ref.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;

                    if (i == currIndex || fragment == null) {
                        continue;
                    }

                    fragment.setCaptionVisible(captionsVisible, false);
                }
                return true;

            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSet();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 2, the storage request issued by checkStoragePermissionThenSet, is handled
        // here; other codes go to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;

        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // A grant continues with the page that is current now; a denial or an empty result
            // does nothing.
            setWallpaperFromAsset(pager.getCurrentItem());

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, and sets the flag before the base class
            // restores the views.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Listens for every wallpaper-changed broadcast while registered but shows a toast only when a
     * direct write is pending, then clears the flag, so each request gives at most one toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * The page count is the length of the photo_files array. fragmentRefs maps each position to a
     * weak reference to its latest fragment, so the caption toggle can reach live pages without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The reference is cleared but the map entry stays, so the toggle loop later reads
            // null from it and skips that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);

            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Photogallery_1593257334_cad7141d91_photo_files).length;
        }

        /**
         * Reads the three arrays in parallel by the same index, so titles and captions need at
         * least as many entries as photo_files. New fragments take the current captionsVisible, so
         * pages created after a toggle already match it.
         */
        @Override
        public final Fragment getItem(int i) {
            Resources res = getResources();

            if (res == null) {
                return null;
            }

            String[] fileNames = res.getStringArray(R.array.Photogallery_1593257334_cad7141d91_photo_files);
            String[] titles = res.getStringArray(R.array.Photogallery_1593257334_cad7141d91_photo_titles);
            String[] captions = res.getStringArray(R.array.Photogallery_1593257334_cad7141d91_photo_captions);
            final String galleryPath = "Photogallery_1593257334_cad7141d91/gallery_1/";

            if (fileNames == null || titles == null || captions == null) {
                return null;
            }

            return PhotoViewerFragment.newInstance(galleryPath + fileNames[i], titles[i], captions[i], captionsVisible, captionStyle);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);

            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Any older reference for this position is cleared before it is replaced, so the
                // map holds only the fragment just returned.
                WeakReference<Fragment> ref = fragmentRefs.get(position);

                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }
}
