/*
 * Stores and reads bitmaps keyed by URL under the images subfolder of the cache folder, through
 * one eagerly created instance. Both paths go through fileFor, so a bitmap stored for a URL is
 * found again by the same string.
 */
package com.sydaro.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydaro.app.MobbApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The file cache of downloaded bitmaps: one PNG file per URL in the application's cache folder.
 */
public class ImageDownloader {
  private static ImageDownloader ourInstance = new ImageDownloader();

  public static ImageDownloader getInstance() {
    return ourInstance;
  }

  private File fileFor(String url) {
    File dir = new File(MobbApp.getContext().getCacheDir(), "images");
    dir.mkdirs();
    // The name joins the hex hash with the URL's length, so a 40-character URL becomes
    // "<hex>_40.png". The mkdirs above recreates the folder if the cache was cleared.
    return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
  }

  public void storeBitmap(String url, Bitmap bitmap) throws IOException {
    OutputStream out = new FileOutputStream(fileFor(url));
    try {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } finally {
      out.close();
    }
  }

  /**
   * @return the cached bitmap, or null when the URL has none
   */
  public Bitmap getBitmapFromFileCache(String url) {
    File file = fileFor(url);
    return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
  }
}
