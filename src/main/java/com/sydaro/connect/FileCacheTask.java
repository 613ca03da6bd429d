/*
 * Looks up one image in ImageDownloader's file cache on a background thread and, when it is found,
 * also stores it in ImageMemoryCache. On the UI thread, a found bitmap goes to the callback. A
 * miss hands the same callback and listener to BinaryTaskPool for a network download if
 * Request.isLoadImages() allows it; otherwise the callback gets error code 1024.
 */
package com.sydaro.connect;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sydaro.app.MobbApp;
import com.sydaro.cache.ImageDownloader;
import com.sydaro.cache.ImageMemoryCache;

import java.util.concurrent.Executor;

import org.apache.http.client.methods.HttpGet;

public class FileCacheTask extends AsyncTask<Void, Void, Bitmap> {
  protected String resourcePath;
  protected RequestCallback callback;
  protected SimpleListener updateListener;

  public FileCacheTask(String resourcePath, RequestCallback callback, SimpleListener updateListener) {
    this.resourcePath = resourcePath;
    this.callback = callback;
    this.updateListener = updateListener;
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    if (bitmap != null) {
      Response response = new Response(bitmap, resourcePath, false);
      callback.onSuccess(response);
    } else if (Request.isLoadImages()) {
      HttpGet requestBase = new HttpGet(resourcePath);
      BinaryTaskPool.addTask(requestBase, callback, updateListener);
    } else {
      MobbError error = new MobbError();
      error.setMessage("request is load images = false");
      error.setErrorCode(1024);
      callback.onError(error);
    }
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    try {
      Bitmap bitmap = ImageDownloader.getInstance().getBitmapFromFileCache(resourcePath);
      if (bitmap != null) {
        ImageMemoryCache.getInstance().addBitmapToMemCache(resourcePath, bitmap);
      }
      return bitmap;
    } catch (OutOfMemoryError e) {
      // Clearing the memory cache frees room, and the task then returns null, which is treated
      // like a miss.
      ImageMemoryCache.getInstance().clear();
    } catch (Exception e) {
      Log.e(MobbApp.getAppName() + "/Request", e.toString());
    }
    return null;
  }

  public void exec(Executor exec) {
    // From Honeycomb on the task runs on the given executor; older versions fall back to
    // execute().
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      super.executeOnExecutor(exec);
    } else {
      execute();
    }
  }
}
