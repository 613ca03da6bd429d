package com.sydaro.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.sydaro.app.MobbApp;

/**
 * Created when the class loads, so the cache budget is fixed from whatever context MobbApp holds
 * at that moment.
 */
public class ImageMemoryCache {
  private static ImageMemoryCache ourInstance = new ImageMemoryCache();
  private LruCache<String, Bitmap> mMemoryCache;

  public static ImageMemoryCache getInstance() {
    return ourInstance;
  }

  private ImageMemoryCache() {
    // Get memory class of this device, exceeding this amount will throw an
    // OutOfMemory exception.
    int memClass = 4;
    // Falls back to a memory class of 4 when no context is set yet.
    if (MobbApp.getContext() != null) {
      Object activityManager = MobbApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager != null && activityManager instanceof ActivityManager) {
        memClass = ((ActivityManager) activityManager).getMemoryClass();
      }
    }

    // Use 1/4th of the available memory for this memory cache.
    final int cacheSize = 1024 * 1024 * memClass / 4;

    // Budget is a quarter of the memory class in bytes. For example, memClass 64 gives
    // 1024*1024*64/4 = 16,777,216 bytes.
    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        // The cache size will be measured in bytes rather than number of items.
        return bitmap.getRowBytes() * bitmap.getHeight();
      }
    };
  }

  /**
   * Adds a bitmap to the memory cache if no bitmap is stored for the key yet.
   *
   * @param data Unique identifier for the bitmap to store
   * @param bitmap The bitmap to store
   */
  public void addBitmapToMemCache(String data, Bitmap bitmap) {
    // The lock makes check-then-put atomic, so the first bitmap stored for a key is kept and later
    // ones are dropped. Null keys are skipped.
    synchronized (mMemoryCache) {
      if (data != null && getBitmapFromMemCache(data) == null) {
        mMemoryCache.put(data, bitmap);
      }
    }
  }

  public Bitmap getBitmapFromMemCache(String data) {
    return mMemoryCache.get(data);
  }

  /**
   * Also called after an OutOfMemoryError to release cached bitmaps.
   */
  public void clear() {
    mMemoryCache.evictAll();
    Log.d(MobbApp.getAppName() + "/" + ImageMemoryCache.class.toString(), "Memory cache cleared");
  }
}
