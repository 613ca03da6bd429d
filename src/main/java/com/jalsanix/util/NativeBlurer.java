/*
 * Loads the nativeblur library on class load; blur runs natively.
 */
package com.jalsanix.util;

import android.graphics.Bitmap;

public class NativeBlurer {
    static {
        System.loadLibrary("nativeblur");
    }

    public static native void blur(Bitmap input, Bitmap output, int radius);
}
