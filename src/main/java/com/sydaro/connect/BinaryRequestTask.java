/*
 * Downloads one image over HttpURLConnection on a background thread, decodes it, and stores the
 * bitmap under its URL both in ImageDownloader and in ImageMemoryCache. doInBackground sets the
 * inherited success, errorMessage and errorCode fields, and onPostExecute then turns them into the
 * callback's onSuccess or onError on the UI thread. readStream reports progress through
 * publishProgress, which reaches onProgressUpdate and the optional listener as the URL plus a
 * percentage.
 */
package com.sydaro.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sydaro.app.MobbApp;
import com.sydaro.cache.DefaultImageStorage;
import com.sydaro.cache.ImageDownloader;
import com.sydaro.cache.ImageMemoryCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

public class BinaryRequestTask extends RequestTask {
  /**
   * Codes handed to the callback through MobbError; IO_ERROR_CODE also covers decode failures and
   * bad arguments.
   */
  public static final int INCORRECT_URL_ERROR_CODE = 2;
  public static final int DELETED_IMAGE_ERROR_CODE = 3;
  public static final int OUT_OF_MEMORY_ERROR_CODE = 4;
  public static final int IO_ERROR_CODE = 1;

  private static final String TAG = MobbApp.getAppName() + "/" + BinaryRequestTask.class.toString();

  private SimpleListener updateListener;

  public BinaryRequestTask(HttpRequestBase requestBase, RequestCallback callback, SimpleListener updateListener) {
    super(requestBase, callback);
    this.updateListener = updateListener;
  }

  // can use UI thread here
  protected void onPostExecute(final Response response) {
    // success becomes true only after a bitmap is decoded in doInBackground, so every other
    // outcome reports an error.
    if (success) {
      callback.onSuccess(response);
    } else {
      MobbError error = new MobbError();
      error.setMessage(errorMessage);
      error.setErrorCode(errorCode);
      callback.onError(error);
    }
  }

  @Override
  protected Response doInBackground(Void... params) {
    // Starts as the "loading_thumb" placeholder so error paths still return a Response; it is
    // replaced only once a bitmap decodes.
    Response response = new Response(DefaultImageStorage.getDefaultImage("loading_thumb"));
    try {
      String url = requestBase.getURI().toString();
      URL imageUrl = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
      // Both timeouts are 30 seconds, given in milliseconds.
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      conn.setInstanceFollowRedirects(true);
      // Is -1 when the server sends no length, and readStream then skips progress updates.
      int lengthOfFile = conn.getContentLength();
      InputStream is = conn.getInputStream();
      byte[] storage = readStream(is, lengthOfFile);
      is.close();
      // readStream returns null when reading fails with an IOException.
      if (storage != null) {
        // decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(storage, 0, storage.length);
        if (bitmap != null) {
          ImageDownloader.getInstance().storeBitmap(url, bitmap);
          ImageMemoryCache.getInstance().addBitmapToMemCache(url, bitmap);
          try {
            // Reports the bitmap's byte size, row bytes times height; a NullPointerException here
            // is only logged, so the download still counts as a success.
            MobbApp.runtime.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
          } catch (NullPointerException e) {
            Log.d(MobbApp.getAppName() + "/" + ImageDownloader.class.toString(), "Null pointer in track free");
          }
          response = new Response(bitmap, url, false);
          success = true;
        } else {
          errorMessage = "Decoding failed";
          errorCode = IO_ERROR_CODE;
        }
      } else {
        errorMessage = "Download failed";
        errorCode = IO_ERROR_CODE;
        Log.e(TAG, errorMessage);
      }
    } catch (FileNotFoundException e) {
      errorMessage = e.getMessage();
      errorCode = DELETED_IMAGE_ERROR_CODE;
      Log.e(TAG, errorMessage);
    } catch (IOException e) {
      errorMessage = e.getMessage();
      errorCode = IO_ERROR_CODE;
      Log.e(TAG, errorMessage);
    } catch (IllegalStateException e) {
      errorMessage = e.getMessage();
      errorCode = INCORRECT_URL_ERROR_CODE;
      Log.e(TAG, errorMessage);
    } catch (OutOfMemoryError e) {
      // Emptying the memory cache releases the bitmaps it holds so that later loads have room.
      ImageMemoryCache.getInstance().clear();
      errorMessage = e.getMessage();
      errorCode = OUT_OF_MEMORY_ERROR_CODE;
      Log.e(TAG, errorMessage);
    } catch (IllegalArgumentException e) {
      errorMessage = e.getMessage();
      errorCode = IO_ERROR_CODE;
      Log.e(TAG, errorMessage);
    }
    return response;
  }

  protected void onProgressUpdate(Object... progress) {
    if (updateListener != null) {
      updateListener.perform(progress);
    }
  }

  public byte[] readStream(InputStream is, int lengthOfFile) throws IOException {
    try {
      byte[] bytes = new byte[1024];
      int size = 1024;
      int count;
      int total = 0;
      List<Byte> storage = new ArrayList<Byte>();
      // Each chunk is copied byte by byte into a growing list, because the total size may be
      // unknown.
      while ((count = is.read(bytes, 0, size)) != -1) {
        for (int i = 0; i < count; i++) {
          storage.add(bytes[i]);
        }
        total += count;
        // publishing the progress....
        if (lengthOfFile > 0) {
          // Integer percent: after 512 of 2048 bytes this sends 512 * 100 / 2048 = 25.
          publishProgress(requestBase.getURI().toString(), (total * 100) / lengthOfFile);
        }
      }
      byte[] bs = new byte[storage.size()];
      for (int i = 0; i < storage.size(); i++) {
        bs[i] = storage.get(i);
      }
      return bs;
    } catch (IOException ex) {
      // A read failure returns null, which doInBackground reports as "Download failed".
      return null;
    }
  }
}
