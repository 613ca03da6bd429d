/*
 * A walkthrough test that prints and saves every screen the app shows from launch on. After
 * LauncherActivity is launched, follow() repeatedly takes the next activity the app started and
 * runs any service starts until DataService stops. It then waits for the screen to settle, saves
 * it, and on AuthActivity drives the login page through AppDriver.browse. The taps property then
 * clicks views by id name and follows any screens each tap opens.
 */
package com.jalsanix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalsanix.activity.AuthActivity;
import com.jalsanix.activity.LauncherActivity;
import com.jalsanix.service.DataService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in API server, then the app in Robolectric as Android would run it: FollowApp,
 * LauncherActivity, then each activity and service the app starts in turn. Each screen's class and
 * visible texts are printed and its picture is written to target/screens. {@code -Dtaps=a,b} taps the
 * views with those ids in turn, e.g. {@code -Dtaps=loginButton} signs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  private final File screens = new File("target/screens");
  private int count;
  @Rule
  public final AppDriver driver = new AppDriver();

  @Test
  public void start() throws Exception {
    screens.mkdirs();
    System.out.println("Stand-in API: " + driver.server.base());
    driver.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
    follow();
    // Splitting an empty property gives one empty string, and "a,,b" gives an empty middle one;
    // both are skipped below.
    for (String tap : System.getProperty("taps", "").split(",")) {
      if (!tap.isEmpty()) {
        System.out.println("-- tap " + tap);
        // Ids are looked up by resource name in the app's package, so a tap names an id as it is
        // written in the layouts.
        View view = driver.current.findViewById(driver.app().getResources().getIdentifier(tap, "id", "com.jalsanix"));
        view.performClick();
        if (!follow()) {
          // A tap that opens no new activity still gets the current screen printed, since that
          // screen may have changed in place.
          show(driver.current);
        }
      }
    }
  }

  /** Shows each screen the app opens, one after the other, and tells whether it opened any. */
  private boolean follow() throws Exception {
    // The 1500 ms are looper time, not real time; they let posted work and animations settle
    // before the queue of started activities is read.
    AppDriver.idleFor(1500);
    boolean opened = false;
    while (driver.followStartedActivity() != null) {
      opened = true;
      // A real network takes a moment: the loading dialog is up before the service answers.
      AppDriver.idleFor(300);
      while (driver.runStartedService() != null) {
        AppDriver.idleUntil("the loading to end", () -> !DataService.isRunning());
      }
      AppDriver.idleFor(1500);
      show(driver.current);
      if (driver.current instanceof AuthActivity) {
        driver.browse((WebView) driver.current.findViewById(R.id.web));
        // Waits until the login flow has queued the next activity, so that the outer loop finds
        // it.
        AppDriver.idleUntil("the next screen", () -> driver.shadowApp().peekNextStartedActivity() != null);
      }
    }
    return opened;
  }

  private void show(Activity activity) throws Exception {
    View root = activity.getWindow().getDecorView();
    System.out.println("== Screen " + (++count) + ": " + activity.getClass().getName());
    printTexts(root);
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    // Files are numbered in screen order, e.g. "3-AuthActivity.png" for the third screen.
    File file = new File(screens, count + "-" + activity.getClass().getSimpleName() + ".png");
    FileOutputStream out = new FileOutputStream(file);
    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("   picture: " + file.getPath());
  }

  private void printTexts(View view) {
    // isShown is false when the view or any ancestor is hidden, so hidden subtrees print nothing.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("   " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
