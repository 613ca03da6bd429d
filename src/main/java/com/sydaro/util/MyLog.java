/*
 * The tag must be non-null, since its class is read, and a null message is logged as the text
 * "null".
 */
package com.sydaro.util;

import android.util.Log;

import com.sydaro.app.MobbApp;

/**
 * Logs under the application name and the simple class name of the tag, which may be an object or
 * a Class.
 */
public class MyLog {
  public static void e(Object tag, String msg) {
    Class<?> clazz = tag instanceof Class ? (Class<?>) tag : tag.getClass();
    Log.e(MobbApp.getAppName() + "/" + clazz.getSimpleName(), String.valueOf(msg));
  }
}
