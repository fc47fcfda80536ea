package com.velratix.photo.wallpaper.move;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Builds content uris for the app's files through the FileProvider declared in the manifest.
 */
public final class FileProviderWrapper {

	private FileProviderWrapper() {}

	public static Uri getUriForFile(Context context, String authority, File file) {
		return FileProvider.getUriForFile(context, authority, file);
	}
}
