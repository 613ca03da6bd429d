/*
 * Blurs a copy of a bitmap with repeated box blurs over its ARGB pixels. blur does the work in an
 * AsyncTask and calls back on the UI thread, while fastblur does it on the calling thread. Both
 * copy the source to a mutable ARGB_8888 bitmap and pass it to blurInPlace, which alternates row
 * and column passes through a second buffer and writes the pixels back.
 */
package com.jalsanix.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Blurs bitmaps in Java: three rounds of a horizontal and a vertical box blur, which come close to
 * a Gaussian blur. The source bitmap is never changed; the result is a new bitmap.
 */
public class BitmapBlurer {

    /**
     * Each round is a row pass and a column pass; more rounds come closer to a Gaussian at the
     * cost of time.
     */
    private static final int ROUNDS = 3;

    public interface BlurCallback {
        void onBlured(Bitmap bitmap);
    }

    /**
     * Blurs on a background thread and hands the result to the callback on the UI thread. The
     * source is copied before this returns, so the caller may release it afterwards.
     */
    public static void blur(Bitmap source, final int radius, final BlurCallback callback) {
        // The copy is made on the calling thread, so the source must still be valid here; the
        // background task only touches the copy.
        final Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                blurInPlace(copy, radius);
                return copy;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                callback.onBlured(result);
            }
        }.execute();
    }

    /**
     * Blurs on the calling thread and returns a blurred copy.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        blurInPlace(copy, radius);
        return copy;
    }

    private static void blurInPlace(Bitmap bitmap, int radius) {
        // A radius below 1 leaves the copy as it is; radius 0 would give a window of one pixel,
        // which changes nothing.
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two int arrays of width times height each, on top of the bitmap itself.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int round = 0; round < ROUNDS; round++) {
            // Rows from pixels into buffer, then columns from buffer back into pixels.
            boxBlur(pixels, buffer, height, width, width, 1, radius);
            // The column pass runs width lines of height pixels, each line starting 1 apart and
            // stepping width, so each round ends with its result back in pixels.
            boxBlur(buffer, pixels, width, height, 1, width, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with the radius pixels on either side along its line, with a running
     * sum per channel. Beyond the edge the edge pixel repeats. A line starts at line * lineStep
     * and its pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step,
                                int radius) {
        // Window length; for radius 2 it is 5, and each output channel is its window sum divided
        // by 5, rounded down.
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window for pixel 0 over indices -radius to radius, with negative ones
            // clamped to the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255; the other channels are masked to 8
                // bits.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // A channel sum is at most size times 255, so each quotient fits in 8 bits and the
                // shifted channels do not overlap.
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window one step by adding the pixel entering at i+radius+1 and
                // dropping the one leaving at i-radius, both clamped, so a pixel costs the same
                // whatever the radius. Example: radius 1, length 4, i 3 adds index 3 (clamped from
                // 5) and drops index 2.
                int added = in[start + clamp(i + radius + 1, length) * step];
                int removed = in[start + clamp(i - radius, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        // Example with length 10: -3 gives 0, 12 gives 9, and 4 stays 4.
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
