/*
 * Holds process-wide static state for the app: a stored Context, the signed-in Account, an
 * optional Relogin handler and a token flag, with helpers that read them. Most static helpers
 * dereference the stored context, so setContext has to run before they are used. The display width
 * lives in the APP_PREF_NAME shared preferences under the key "screen_width". The toast helpers go
 * through an AsyncTask whose background step does nothing, so the toast itself is shown from
 * onPostExecute on the main thread.
 */
package com.sydaro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.sydaro.dto.Account;
import com.sydaro.util.VMRuntimeHack;
import com.dorvotia.instagram.R;

public class MobbApp extends Application {
  public static final String FINISH_ALL_ACTIVITIES_ACTION = "com.sydaro.FINISH_ALL_ACTIVITIES_ACTION";
  public static String APP_PREF_NAME;
  public static String USER_PREF_NAME;
  protected static Context context = null;
  protected static Account account = null;
  protected static Relogin relogin = null;
  protected static boolean useToken = false;
  protected static String appName = null;
  public static int THREAD_NUMBER = 1;
  public static final VMRuntimeHack runtime = new VMRuntimeHack();

  public static int getDisplayWidth() {
    // Returns 0 when no width has been saved yet; APP_PREF_NAME names the preferences file, so it
    // must be set first.
    return context.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).getInt("screen_width", 0);
  }

  public static void setDisplayWidth(int width) {
    // commit writes synchronously, so a getDisplayWidth call made right after sees the new value.
    context.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE).edit().putInt("screen_width", width).commit();
  }

  public static void setContext(Context context) {
    MobbApp.context = context;
  }

  public static void setUseToken(boolean useToken) {
    MobbApp.useToken = useToken;
  }

  public static boolean isUseTokenString() {
    return useToken;
  }

  public static Context getContext() {
    return context;
  }

  public static MobbApp getApp() {
    // The cast holds only when the app's Application class is MobbApp.
    return (MobbApp) context.getApplicationContext();
  }

  public static String getAppName() {
    return appName;
  }

  public boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A network that is still connecting also counts as online; with no active network netInfo is
    // null and the result is false.
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }

  public static void relogin() {
    // Does nothing when no Relogin handler has been set.
    if (relogin != null) {
      relogin.relogin();
    }
  }

  public static Account getAccount() {
    return account;
  }

  public static void showInstagramConnectionError() {
    Toast toast = Toast.makeText(context, R.string.not_connect_instagram, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public boolean isAppInstalled(String uri) {
    PackageManager pm = getPackageManager();
    boolean installed = false;
    try {
      // Only whether this lookup succeeds or throws NameNotFoundException decides the result.
      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  public static boolean isAppOpened() {
    // True only while the stored context is an Activity, so the answer depends on what callers
    // last passed to setContext.
    return context instanceof Activity;
  }

  public static String getImei() {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getDeviceId();
  }

  public static void showToast(final String text) {
    // doInBackground does nothing; the task only lets onPostExecute show the toast on the main
    // thread.
    new AsyncTask<Object, Void, Void>() {
      @Override
      protected Void doInBackground(Object... params) {
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
      }
    }.execute();
  }

  public static void showSomeError() {
    new AsyncTask<Object, Void, Void>() {
      @Override
      protected Void doInBackground(Object... params) {
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        Toast toast = Toast.makeText(context, R.string.some_error, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    }.execute();
  }
}
