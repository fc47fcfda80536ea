/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. Wallpaper
 * requests from the options and context menus go through ensureStoragePermission. If write-storage
 * permission is already granted it calls setWallpaperFromAsset directly, and otherwise it asks for
 * it and onRequestPermissionsResult resumes on grant. The wallpaper path exports the asset to the
 * public pictures folder, finds or inserts its MediaStore row and launches a set-as chooser,
 * falling back to WallpaperManager. Sharing copies the asset to a timestamped private file offered
 * through a file provider URI. The captionsVisible flag is saved under "CaptionState" and pushed
 * to pages through the adapter's weak-reference cache.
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

public class Photogallery_1593257529_79578dcd04_Content extends AndromoActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so every instance of this activity shares one helper; here it only answers
   * isParentReachable.
   */
  private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
  PhotoPagerAdapter adapter;
  int lastPosition = -1;
  /**
   * Set to 2 just before any permission request, matching case 2 in onRequestPermissionsResult and
   * the literal 2 used when no rationale is shown.
   */
  private int permissionRequestCode;
  private boolean useIndexExtra = true;
  /**
   * Evaluated once per instance; when false the wallpaper menu items are removed and both
   * wallpaper methods return without doing anything.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  /**
   * Registered for WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Raised just before a direct WallpaperManager write so the receiver shows one success toast and
   * lowers it; lowered here again if the write throws.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsEnabled, then onCreate and onRestoreInstanceState replace it with the
   * saved "CaptionState" value, default true.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Null until onCreate fills it; getItem hands it to every new page fragment, so pages must not
   * be built before onCreate runs.
   */
  private CaptionSettings captionSettings = null;
  PhotoViewPager viewPager;

  // Copies the photo asset into the public pictures folder and returns the file URI of the copy.
  private Uri exportPhoto(int position, boolean asWallpaper)
  {
    String assetPath = getPhotoAssetPath(position);
    File outFile = null;
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        // The last segment of the asset path is the bare file name, and the extension keeps the
        // dot: "sunset.png" gives ".png".
        String fileName = assetUri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        // For wallpaper exports the base name becomes "wallpaper" with the photo's own extension,
        // so repeated exports land as wallpaper.png, wallpaper1.png and so on via uniqueFilePath.
        if (asWallpaper)
        {
          if ((fileName != null) && (!"".equals(fileName)))
          {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          extension = ".jpg";
        }
        // SDK 8 and later use the public pictures directory, and older builds assemble the same
        // location by hand; both end in a "Dance Photo Wallpaper" subfolder.
        File saveDirectory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dance Photo Wallpaper");
        } else {
          saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dance Photo Wallpaper");
        }
        // Created on the first export, together with any missing parent directories.
        if (!saveDirectory.exists()) {
          saveDirectory.mkdirs();
        }
        String savePath = saveDirectory.getAbsolutePath();
        if (savePath != null) {
          savePath = uniqueFilePath(savePath, fileName, extension);
        }
        Uri exportUri;
        if (savePath != null)
        {
          exportUri = Uri.parse(savePath);
          if (exportUri != null) {
            outFile = new File(exportUri.getPath());
          }
        }
        else
        {
          exportUri = null;
        }
        // An IOException from the copy is logged and its partial file removed, and the target URI
        // is still returned. Null comes back only when no target path could be built.
        if (outFile != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(assetPath), outFile);
            // Asks the media scanner to index the new picture so gallery apps can see it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            outFile.delete();
          }
        }
        return exportUri;
      }
    }
    return null;
  }

  /**
   * Looks for the MediaStore image row whose DATA column equals the file's absolute path and
   * builds its content URI from the row's _ID. With no row but an existing file, it inserts a row
   * holding only DATA and returns the insert's URI. It returns null when neither applies. The
   * cursor is closed on both branches.
   */
  private static Uri findOrInsertMediaUri(Context context, File file)
  {
    String absoluteFilePath = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absoluteFilePath}, null);
    if (cursor != null && cursor.moveToFirst())
    {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    else
    {
      if (cursor != null) {
        cursor.close();
      }
      if (!file.exists())
      {
        return null;
      }
      else
      {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DATA, absoluteFilePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
      }
    }
  }

  private static String uniqueFilePath(String saveDirectory, String fileName, String fileExtension)
  {
    int count = 0;
    String filePath = fileName + fileExtension;
    File file = new File(saveDirectory, filePath);
    while (file.exists())
    {
      filePath = fileName + (++count) + fileExtension;
      file = new File(saveDirectory, filePath);
    }
    return "file://" + saveDirectory + File.separator + filePath;
  }

  /**
   * With permission granted it sets the current page as wallpaper at once. Otherwise it requests
   * permission, first showing a rationale dialog when the system suggests one, and the grant
   * continues in onRequestPermissionsResult.
   */
  private void ensureStoragePermission()
  {
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button triggers the request. Any other button leaves the
            // permission unrequested.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Photogallery_1593257529_79578dcd04_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
          }
        });
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else {
      setWallpaperFromAsset(viewPager.getCurrentItem());
    }
  }

  /**
   * The bounds check lets onPageScrolled pass position + 1 on the last page. instantiateItem
   * returns the existing fragment for the index or creates one, and the cast assumes every page is
   * a PhotoViewerFragment.
   */
  private void setFragmentCaptions(int index, boolean showCaption, boolean animate)
  {
    if ((index >= 0) && (index < adapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(viewPager, index);
      if (fragment != null)
      {
        fragment.setCaptionVisible(showCaption, animate);
      }
    }
  }

  /**
   * Streams the asset in 8 KB chunks until read returns -1. Exceptions are printed and rethrown so
   * exportPhoto can delete the partial file.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outFile)
    throws IOException
  {
    InputStream bis = null;
    OutputStream bos = null;
    try
    {
      byte[] buf = new byte[8192];

      bis = new BufferedInputStream(assetFileDescriptor.createInputStream());
      bos = new BufferedOutputStream(new FileOutputStream(outFile));
      for (;;)
      {
        int bytesRead = bis.read(buf);
        if (bytesRead == -1) {
          break;
        }
        bos.write(buf, 0, bytesRead);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      // Closing the buffered output stream flushes its last bytes to the file, so the copy is only
      // complete after this block.
      try
      {
        if (bis != null) {
          bis.close();
        }
        if (bos != null) {
          bos.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * The same listener serves both buttons; it tells them apart by the which argument.
   */
  private void showPermissionRationale(String rationale, DialogInterface.OnClickListener okListener)
  {
    new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
  }

  /**
   * Copies the asset into the app's private files directory under a name made of the current
   * milliseconds plus the asset's extension, e.g. "<millis>.png". The result is an ACTION_SEND
   * intent carrying a provider URI with authority package name + ".provider" and a read grant. Any
   * exception yields null, and callers then start nothing.
   */
  private Intent createShareIntent(int position)
  {
    if (shareEnabled)
    {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");

      String assetPath = getPhotoAssetPath(position);

      if (assetPath != "")
      {
        String extension = assetPath.substring(assetPath.lastIndexOf("."));

        String tempFileName = System.currentTimeMillis() + extension;

        File tempFile = new File(getFilesDir(), tempFileName);

        try
        {
          InputStream in = getAssets().open(assetPath);

          byte[] buf = new byte[1024];
          int bytesRead;
          FileOutputStream out = new FileOutputStream(tempFile);

          // Copies in 1 KB chunks and stops once read returns 0 or -1.
          while ((bytesRead = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, bytesRead);
          }
          out.close();
          in.close();

          Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);

          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, contentUri);
          return intent;
        }
        catch (Exception e)
        {
          return null;
        }
      }

    }

    return null;
  }

  /**
   * Returns null when sharing is disabled or the share intent could not be built; both callers
   * check for null before startActivity.
   */
  private Intent createShareChooser(int position)
  {
    if (shareEnabled)
    {
      Intent intent = createShareIntent(position);
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Maps a page index to its asset path in the gallery_2 folder using the photo_files array. An
   * index outside the array, or an empty entry, gives "", which every caller checks before use.
   */
  private String getPhotoAssetPath(int position)
  {
    String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1593257529_79578dcd04_photo_files);
    if ((position >= 0) && (position < photoFiles.length))
    {
      String file = photoFiles[position];
      if (file != "") {
        return "Photogallery_1593257529_79578dcd04/gallery_2/" + file;
      }

    }

    return "";
  }

  /**
   * With SDK 9+ or attach-intent support, the set-as chooser is used. Otherwise the asset is written
   * straight to WallpaperManager, and wallpaperPending is raised first so the WALLPAPER_CHANGED
   * receiver can show the success toast. It is lowered again on failure.
   */
  private void setWallpaperFromAsset(int position)
  {
    if (wallpaperEnabled) {
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.supportsAttachIntent())) {
        startSetAsIntent(position);
      } else {
        String imageAssetPath = getPhotoAssetPath(position);
        if (imageAssetPath != "")
        {
          try
          {
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(imageAssetPath);
            WallpaperManager.getInstance(this).setStream(is);
            is.close();
            getActivityTitleForAnalytics();
          }
          catch (IOException e)
          {
            wallpaperPending = false;

            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Exports the photo as "wallpaper<n>.<ext>", resolves its MediaStore content URI and offers it
   * through an ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it opens the
   * system wallpaper picker when one exists, or else writes the asset through WallpaperManager
   * with the same wallpaperPending handshake.
   */
  private void startSetAsIntent(int position)
  {
    if (wallpaperEnabled)
    {
      String imageAssetPath = getPhotoAssetPath(position);

      if (imageAssetPath != "")
      {
        // Inside this branch wallpaperEnabled is true, so this always takes the wallpaper naming
        // in exportPhoto.
        Uri deviceFileUri = exportPhoto(position, wallpaperEnabled);

        Uri uri = findOrInsertMediaUri(this, new File(deviceFileUri.getPath()));

        if (uri != null)
        {

          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

          intent.setDataAndType(uri, "image/*");

          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the chosen app run in its own task instead of this activity's.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try
          {
            startActivity(chooserIntent);

            return;

          }
          catch (ActivityNotFoundException e)
          {
            if (WallpaperCompat.hasWallpaperPicker())
            {
              WallpaperCompat.openWallpaperPicker(this);
            }
            else
            {
              try
              {

                if (imageAssetPath != "")
                {
                  try
                  {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(imageAssetPath);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                  }
                  catch (IOException ioe)
                  {

                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }


              }
              catch (NullPointerException npe) {}
            }
          }

        }


      }

    }


  }

  @Override
  public final void onPageScrollStateChanged(int state) {}

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // During a swipe, the page being left and the page coming in both get the current caption
    // state without animation; the bounds check ignores an index past the last page.
    setFragmentCaptions(position, captionsVisible, false);
    setFragmentCaptions(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    // Cleared on each page selection, before the new page's caption state is applied.
    viewPager.pageBackground = null;
    setFragmentCaptions(position, captionsVisible, false);
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Photogallery_1593257529_79578dcd04_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps the unpinned detail styles for their pinned counterparts; any other style id is returned
   * unchanged.
   */
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isParentReachable()
  {
    return navigationHelper.isParentReachable(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Dispatches on the group ids added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
   * Group 2 is consumed with no action, and any other group goes to the superclass.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = viewPager.getCurrentItem();
    if (position != -1)
    {
      switch (item.getGroupId())
      {
        case 1:
          if (wallpaperEnabled)
          {
            ensureStoragePermission();
          }
          return true;
        case 2:
          return true;
        case 3:
          if (shareEnabled)
          {
            Intent chooserIntent = createShareChooser(position);
            if (chooserIntent != null) {
              startActivity(chooserIntent);
            }
          }
          return true;
      }
      return super.onContextItemSelected(item);
    }
    return super.onContextItemSelected(item);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Photogallery_1593257529_79578dcd04_activity_title);

    // Read before the adapter is built, so the first fragments getItem creates already carry the
    // restored caption state.
    this.captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled);

    this.captionSettings = CaptionSettings.getInstance(this);

    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(this.wallpaperChangeReceiver, wallpaperFilter);

    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = (PhotoViewPager)findViewById(R.id.pager);
    // 16dp converted with the display metrics, so the gap between pages scales with the
    // screen.
    viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);

    // A missing "index_position" extra, or -1, keeps the pager on page 0; otherwise it jumps there
    // without animation.
    if (useIndexExtra)
    {
      int page = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        page = extras.getInt("index_position", -1);
      }
      if (page != -1) {
        this.viewPager.setCurrentItem(page, false);
      }
    }

    LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * The inflated menu loses its captions and wallpaper items when those features are disabled.
   * Share is added in code and is always shown as an action with its icon.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null)
    {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }

    }

    return super.onCreateOptionsMenu(menu);
  }

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
  }

  public void onDestroy()
  {
    super.onDestroy();

    // Pairs with registerReceiver in onCreate; each activity instance registers once and
    // unregisters once.
    unregisterReceiver(this.wallpaperChangeReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch (menuItem.getItemId())
    {
      default:
        break;
      case R.id.captions:
        // Flips the shared flag. The current page animates its change, and every other live cached
        // fragment switches without animation. Pages created later pick the flag up in getItem.
        captionsVisible = !captionsVisible;
        int currentPage = viewPager.getCurrentItem();

        setFragmentCaptions(currentPage, captionsVisible, true);

        for (int i = 0; i < adapter.getCount(); i++)
        {
          Fragment cached = null;
          // The cache holds weak references whose targets may have been cleared by destroyItem or
          // collected, so null entries are skipped.
          WeakReference<Fragment> reference = adapter.fragmentCache.get(i);
          if (reference != null) {
            cached = reference.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
          if ((i != currentPage) && (fragment != null))
            fragment.setCaptionVisible(captionsVisible, false);
        }
        return true;
      case R.id.share:
        Intent chooserIntent = createShareChooser(viewPager.getCurrentItem());
        if (chooserIntent != null) {
          startActivity(chooserIntent);
        }
        return true;
      case R.id.set_as_wallpaper:
        ensureStoragePermission();


        return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  public void onPause()
  {
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 2:
        // Only a grant continues to the wallpaper for the page current at that moment; a denial or
        // empty result does nothing.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setWallpaperFromAsset(viewPager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      // Reapplies the same "CaptionState" value onCreate reads, so both restore paths agree.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);

    if (savedInstanceState != null) {
      // Stored after the superclass call under the key read back in onCreate and
      // onRestoreInstanceState.
      savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Shows the success toast only while this activity has wallpaperPending raised, so wallpaper
   * changes made elsewhere produce no toast.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    private WallpaperChangeReceiver() {}

    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

        wallpaperPending = false;
      }
    }
  }

  /**
   * A FragmentStatePagerAdapter that also keeps a map from page index to a weak reference to the
   * fragment last instantiated there. instantiateItem replaces an entry and destroyItem clears the
   * reference but keeps the key. The caption toggle walks this map.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);

      WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
      if (fragmentReference != null) {
        fragmentReference.clear();
      }
    }

    public final int getCount()
    {
      // Reads the photo_files array on every call, so the page count always matches
      // getPhotoAssetPath's range.
      return getResources().getStringArray(R.array.Photogallery_1593257529_79578dcd04_photo_files).length;
    }

    public final Fragment getItem(int position)
    {
      Resources resources = getResources();
      if (resources != null)
      {
        String[] photoFiles = resources.getStringArray(R.array.Photogallery_1593257529_79578dcd04_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Photogallery_1593257529_79578dcd04_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1593257529_79578dcd04_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
        {
          // Builds the page from the files, titles and captions arrays at the same index, so those
          // arrays must be at least as long as the files array.
          String assetPath = "Photogallery_1593257529_79578dcd04/gallery_2/" + photoFiles[position];

          return PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionsVisible, captionSettings);
        }

      }

      return null;
    }

    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null)
      {
        PhotoViewerFragment cachedFragment = (PhotoViewerFragment)fragment;
        WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
        if (fragmentReference != null) {
          fragmentReference.clear();
        }
        fragmentCache.put(position, new WeakReference<Fragment>(cachedFragment));
      }
      return fragment;
    }
  }
}
