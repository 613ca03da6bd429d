/*
 * Bitmap helpers for the app's screens: a rounded-corner copy, a sampled brightness test, the
 * blurred cover built from the account avatar, and a JPEG export to the external cache folder. The
 * methods share no state. Only showBluredCover works asynchronously: it passes the downloaded
 * avatar through BitmapBlurer and hands the result to a SimpleListener, while the other methods
 * return their result directly.
 */
package com.jalsanix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.jalsanix.app.FollowApp;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int COVER_BLUR_RADIUS = 10;
    /**
     * At most this many pixels per side are sampled to judge the brightness of an image.
     */
    private static final int LIGHT_SAMPLES = 32;

    /**
     * A copy of the bitmap with its corners cut round. It draws only on a new bitmap, so it may
     * run on any thread.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader fills the rounded rectangle with the source pixels at the same coordinates,
        // so only the corners outside the rounded shape stay transparent in the ARGB_8888 output.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * True when the average brightness of the image is above the middle grey.
     */
    public static boolean isImageLight(Bitmap bitmap) {
        // Reading every step-th pixel caps the reads at about 32 per side. A 1000-pixel-wide image
        // gives step 31 and samples x = 0, 31, ..., 992, which is 33 columns, while an image
        // narrower than 32 pixels keeps step 1 and reads every pixel.
        int stepX = Math.max(1, bitmap.getWidth() / LIGHT_SAMPLES);
        int stepY = Math.max(1, bitmap.getHeight() / LIGHT_SAMPLES);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int p = bitmap.getPixel(x, y);
                // Weighted luma in 0..255, with integer weights that sum to 1000: pure red 255
                // gives 299 * 255 / 1000 = 76, and pure white gives 255.
                sum += (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                count++;
            }
        }
        // The mean is compared in integer arithmetic, so an average of exactly 127 counts as dark.
        return sum / count > 127;
    }

    /**
     * The cover is the account's avatar, blurred. The listener gets it as its first parameter on
     * the UI thread; if the avatar cannot be loaded, the listener is not called.
     */
    public static void showBluredCover(final SimpleListener listener) {
        Request.getBinaryResource(FollowApp.getAccount().getAvatar(), new RequestCallback() {
            @Override
            public void onSuccess(Response response) {
                // The placeholder that comes first is not a cover.
                if (response.isResultAThumb()) {
                    return;
                }
                BitmapBlurer.blur(response.getBitmap(), COVER_BLUR_RADIUS, new BitmapBlurer.BlurCallback() {
                    @Override
                    public void onBlured(Bitmap bitmap) {
                        listener.perform(bitmap);
                    }
                });
            }

            @Override
            public void onError(MobbError error) {
                // The failure is only logged and nothing is retried.
                MyLog.e(ImageUtils.class, "Cover not loaded: " + error.getMessage());
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG named name + ".jpg" in the app's external cache folder, where
     * other apps can read it, and returns its path.
     */
    public static String writeImageToFile(Bitmap bitmap, String name) {
        File file = new File(FollowApp.getContext().getExternalCacheDir(), name + ".jpg");
        FileOutputStream out = null;
        try {
            // Open and write failures are caught and logged rather than thrown, so callers never
            // get an exception from this method.
            out = new FileOutputStream(file);
            // Quality 100 asks the JPEG encoder for its highest quality; the finally block closes
            // the stream whether or not compress succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            MyLog.e(ImageUtils.class, "Could not write " + file + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLog.e(ImageUtils.class, "Could not close " + file + ": " + e.getMessage());
                }
            }
        }
        return file.getAbsolutePath();
    }
}
