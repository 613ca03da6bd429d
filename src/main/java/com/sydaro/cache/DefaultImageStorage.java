/*
 * Caches one 8 by 8 light grey bitmap per name in a static map that never shrinks. The method is
 * synchronized, so concurrent callers asking for a new name get the same instance. Every caller
 * shares that instance, so drawing on it changes it for all.
 */
package com.sydaro.cache;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder bitmaps handed out while the real image loads. Each name gets one small plain
 * bitmap, made once and shared.
 */
public class DefaultImageStorage {
  private static final int SIZE = 8;
  private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

  public static synchronized Bitmap getDefaultImage(String name) {
    Bitmap bitmap = images.get(name);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.LTGRAY);
      images.put(name, bitmap);
    }
    return bitmap;
  }
}
