/*
 * Checks the settings screen reached from the drawer: its two store links, the follow-us request
 * and logout. Also checks the counters in the user preference file that decide when the like and
 * rate dialogs appear. Dialogs and started activities are read from Robolectric shadows. For that
 * reason, helpers drain started intents and reset the latest dialog between steps, so each check
 * sees only what the step before it produced.
 */
package com.jalsanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.activity.UserListTest;
import com.jalsanix.activity.WelcomeActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.util.RateHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Settings from the drawer, and the rate dialog the lists show. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  @Rule
  public final AppDriver driver = new AppDriver();

  /**
   * Pops the next started-activity intent, returning null once none are left.
   */
  private Intent nextStarted() {
    return driver.shadowApp().getNextStartedActivity();
  }

  private static void click(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    AppDriver.idleFor(100);
  }

  @Test
  public void settingsRateFollowOtherAppsAndLogout() throws Exception {
    driver.loadAll();
    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    AppDriver.idleFor(500);
    // Drains the queue so that the next intent read belongs to a settings click.
    while (nextStarted() != null) { } // drops what the main screen started itself
    main.findViewById(R.id.settings).performClick();
    AppDriver.idleFor(500);
    assertEquals(main.getString(R.string.Settings), main.getActionBar().getTitle());

    main.findViewById(R.id.rateUs).performClick();
    assertEquals(main.getString(R.string.market_url), nextStarted().getDataString());
    main.findViewById(R.id.otherApps).performClick();
    assertEquals(main.getString(R.string.market_our_apps), nextStarted().getDataString());

    main.findViewById(R.id.followUs).performClick();
    // The follow request answers asynchronously, so the test waits for any toast before reading
    // its text.
    AppDriver.idleUntil("follow toast", () -> ShadowToast.getLatestToast() != null);
    assertEquals(main.getString(R.string.successfully_follower_us), ShadowToast.getTextOfLatestToast());
    String token = FollowApp.getAccount().getInstagramAccessToken();
    // Asks the test server for our account's followers with the signed-in token. sam.rivers
    // appearing there shows the follow reached the server.
    try (InputStream in = new URL(driver.server.base() + "v1/users/" + FollowApp.OUR_INSTAGRAM_ID
        + "/followed-by?access_token=" + token).openStream()) {
      assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("sam.rivers"));
    }

    main.findViewById(R.id.logout).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    // The negative answer keeps the account signed in. Only the positive one logs out: it empties
    // the token and both follow tables, finishes the main screen and opens the welcome screen.
    click(ask, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(FollowApp.getAccount().isAuthorized());
    main.findViewById(R.id.logout).performClick();
    click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    assertFalse(FollowApp.getAccount().isAuthorized());
    assertEquals("", FollowApp.getAccount().getInstagramAccessToken());
    assertTrue(HelperFactory.getHelper().getMyFollowingDao().getFollowings().isEmpty());
    assertTrue(HelperFactory.getHelper().getMyFollowerDao().getFollowers().isEmpty());
    assertTrue(main.isFinishing());
    assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void leavingBeforeTheCoverAndFollowUsAnswerComeStillSaysFollowed() throws Exception {
    driver.loadAll();
    List<Runnable> held = new ArrayList<>();
    // Every background task is queued in held instead of run, so the activity can be destroyed
    // before any answer arrives.
    ShadowPausedAsyncTask.overrideExecutor(held::add); // requests and their answers wait for the test
    ActivityController<MainDrawerActivity> main = Robolectric.buildActivity(MainDrawerActivity.class, new Intent()).setup();
    main.get().findViewById(R.id.settings).performClick();
    main.get().findViewById(R.id.followUs).performClick();
    main.pause().stop().destroy(); // the user leaves before the answers come
    // Running held tasks can queue more of them, so the loop repeats until nothing is left.
    while (!held.isEmpty()) {
      UserListTest.runHeld(held);
      AppDriver.idleFor(100);
    }
    // The success toast still appears although the activity that asked for the follow is gone.
    assertTrue(ShadowToast.showedToast(driver.app().getString(R.string.successfully_follower_us)));
  }

  private SharedPreferences prefs() {
    return driver.app().getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
  }

  @Test
  public void listShowsLikeThenRateDialogAndSureOpensStore() throws Exception {
    driver.loadAll();
    // A counter of 3 makes this list start the fourth call, the one that shows the like dialog.
    prefs().edit().putInt("likeAppCounter", 3).commit();
    UserListActivity list = driver.launch(UserListActivity.class,
        new Intent().putExtra("mode", UserListActivity.Mode.FOLLOWERS));
    AlertDialog like = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(like.isShowing());
    click(like, DialogInterface.BUTTON_POSITIVE);
    // Answering yes moves the like counter to 4 and opens the rate dialog at once.
    assertEquals(4, prefs().getInt("likeAppCounter", 0));
    AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(rate != like && rate.isShowing());
    click(rate, DialogInterface.BUTTON_POSITIVE);
    assertEquals(list.getString(R.string.market_url), nextStarted().getDataString());
    // Rating stores -1 in the rate counter; the test below shows that -1 stops all further asking.
    assertEquals(-1, prefs().getInt("rateDialogCounter", 0));
  }

  private static void silentCalls(Activity activity, int calls) {
    for (int i = 0; i < calls; i++) {
      RateHelper.showRateDialogIfNeeded(activity);
      // The latest dialog stays null only while none has been created since the last reset, so
      // each silent call must create none.
      assertNull("call " + i, ShadowAlertDialog.getLatestAlertDialog());
    }
  }

  /** The calls before the dialog show nothing; then it shows and is answered with the button. */
  private static void answerAfter(Activity activity, int silent, int button) {
    silentCalls(activity, silent);
    RateHelper.showRateDialogIfNeeded(activity);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    click(dialog, button);
    // The reset clears the latest dialog so that the next silentCalls starts from null.
    ShadowAlertDialog.reset();
  }

  @Test
  public void rateDialogCountsCallsAndStoresEachAnswer() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A fresh install asks "Do you like this app?" on the fourth call; "No" stops all asking.
    answerAfter(activity, 3, DialogInterface.BUTTON_NEGATIVE);
    assertEquals(-1, prefs().getInt("likeAppCounter", 0));
    silentCalls(activity, 10);

    // One who likes the app is asked to rate again on the eighth call after "Not now".
    prefs().edit().putInt("likeAppCounter", 4).putInt("rateDialogCounter", 0).commit();
    answerAfter(activity, 7, DialogInterface.BUTTON_NEUTRAL);
    // "Not now" puts the counter back to 0, so the next seven calls are silent again. The default
    // of 7 makes a missing key fail the assertion.
    assertEquals(0, prefs().getInt("rateDialogCounter", 7));
    answerAfter(activity, 7, DialogInterface.BUTTON_NEGATIVE);
    assertEquals(-1, prefs().getInt("rateDialogCounter", 7));
    silentCalls(activity, 10);
  }
}
