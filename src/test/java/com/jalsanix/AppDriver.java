/*
 * A JUnit rule and helpers that drive the app in Robolectric. before() pauses the Choreographer,
 * warms up native graphics on the main thread, starts ApiServer and points FollowApp at it;
 * after() stops the server. Tests advance the paused main looper through idleFor and idleUntil,
 * open the activities and services the app has queued with followStartedActivity and
 * runStartedService, and sign in with signIn or loadAll. The sign-in helpers depend on the server
 * that before() started.
 */
package com.jalsanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.request.MyInfoRequest;
import com.jalsanix.service.DataService;
import com.sydaro.util.LoadingCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.api.ApiServer;

/**
 * Runs the app under Robolectric as Android would, against the stand-in API: it starts the
 * activities and services the app asks for, and plays the browser on the login page.
 */
public class AppDriver extends ExternalResource {
  public final ApiServer server = new ApiServer();
  public Activity current;
  /**
   * One frame at 60 frames per second, in milliseconds of the looper's clock.
   */
  private static final long FRAME = 16;

  /** Starts the stand-in and points the app at it before each test; {@code @Rule} runs it. */
  @Override
  protected void before() {
    // The loaders animate without end: frames then run only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
    // The native graphics runtime sets up its JNI constants on first use, which could race between the
    // main thread and an image download and abort the process: it is done here first, on the main thread.
    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    server.start(0);
    FollowApp.setApiBase(server.base());
  }

  @Override
  protected void after() {
    server.stop();
  }

  public FollowApp app() {
    return (FollowApp) RuntimeEnvironment.getApplication();
  }

  public ShadowApplication shadowApp() {
    return shadowOf(app());
  }

  /** Runs the main looper, a frame at a time, until the condition holds; fails after 20 s. */
  public static void idleUntil(String what, BooleanSupplier condition) {
    // Each round advances the looper by one 16 ms frame, then sleeps 10 ms of real time so that
    // background threads such as downloads can progress. The sleeps of 2000 rounds add up to the
    // 20 s limit.
    for (int i = 0; i < 2000; i++) {
      idleFor(FRAME);
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("Timed out waiting for " + what);
  }

  /** Lets posted work and animations run, a frame at a time, for the given time of the main looper's clock. */
  public static void idleFor(long millis) {
    // Time is rounded up to whole frames: 1500 ms runs t = 0, 16, ..., 1488, which is 94 frames or
    // 1504 ms, and 100 ms runs 7 frames or 112 ms.
    for (long t = 0; t < millis; t += FRAME) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
    }
  }

  public <T extends Activity> T launch(Class<T> activity, Intent intent) {
    current = Robolectric.buildActivity(activity, intent).setup().get();
    return activity.cast(current);
  }

  /** Opens the activity the app started last, or returns null when it started none. */
  @SuppressWarnings("unchecked")
  public Activity followStartedActivity() throws ClassNotFoundException {
    Intent intent = shadowApp().getNextStartedActivity();
    if (intent == null) {
      return null;
    }
    // Earlier queued starts are drained and dropped, and only the last activity started is
    // launched.
    while (shadowApp().peekNextStartedActivity() != null) {
      intent = shadowApp().getNextStartedActivity();
    }
    return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
  }

  /** Runs each service start the app asked for, resolving an action-only intent from the manifest. */
  @SuppressWarnings("unchecked")
  public Service runStartedService() throws ClassNotFoundException {
    // Each call takes one queued start, so callers loop until it returns null.
    Intent intent = shadowApp().getNextStartedService();
    if (intent == null) {
      return null;
    }
    String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
    Service service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().get();
    // Flags 0 and start id 1 make this a first, plain start; create() above has already run
    // onCreate.
    service.onStartCommand(intent, 0, 1);
    return service;
  }

  private String resolve(Intent intent) {
    ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
    return info.serviceInfo.name;
  }

  /** Signs in as the stand-in's user, leaving the account as the login page and MyInfoRequest do. */
  public void signIn() {
    // The token is saved on the account before own info is loaded, so the request authenticates as
    // that user.
    FollowApp.getAccount().setInstagramAccessToken(server.issueToken("sam.rivers"));
    FollowApp.getAccount().save();
    // A one-element array lets the anonymous callback set a flag that the lambda below can read.
    final boolean[] done = new boolean[1];
    MyInfoRequest.loadMyInfo(new LoadingCallback() {
      @Override
      public void onSuccess(Object object) {
        done[0] = true;
      }

      @Override
      public void onError(String message) {
        // An error throws instead of setting the flag.
        throw new AssertionError(message);
      }
    });
    idleUntil("own info", () -> done[0]);
  }

  /** Signs in and loads the account's data as the main screen's first start does, through DataService. */
  public DataService loadAll() {
    signIn();
    // The explicit package scopes the action intent to this app. The service is built and started
    // directly rather than taken from the queue of started services.
    Intent intent = new Intent(DataService.UPDATE_PACKAGES_ACTION).setPackage(app().getPackageName());
    DataService service = Robolectric.buildService(DataService.class, intent).create().get();
    service.onStartCommand(intent, 0, 1);
    idleUntil("data loaded", () -> FollowPreferencesConstants.werePackagesEverLoaded(app()));
    return service;
  }

  /**
   * Does what the browser does on the login page: follows the sign-in redirects to the last page
   * and hands its URL to the WebView's client.
   */
  public void browse(WebView webView) throws Exception {
    String url = shadowOf(webView).getLastLoadedUrl();
    while (true) {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // With automatic redirects off, each response's own Location header is read, and the loop
      // ends at the first response that has none.
      connection.setInstanceFollowRedirects(false);
      String location = connection.getHeaderField("Location");
      connection.disconnect();
      if (location == null) {
        break;
      }
      // A relative location resolves against the current URL, so "/done" after ".../auth/start"
      // gives ".../done".
      url = new URL(new URL(url), location).toString();
    }
    webView.loadUrl(url);
    // The WebView client gets the final URL by a direct call to onPageFinished, as it would after
    // a real page load.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
  }
}
