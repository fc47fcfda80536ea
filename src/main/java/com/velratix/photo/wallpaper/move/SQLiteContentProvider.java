/*
 * Abstract ContentProvider base that keeps a per-thread batch flag.
 */
package com.velratix.photo.wallpaper.move;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider
{
  private final ThreadLocal<Boolean> inBatch = new ThreadLocal<>();
}
