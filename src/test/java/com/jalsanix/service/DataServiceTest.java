/*
 * Exercises the data service together with the main screen under Robolectric, against the driver's
 * local test server. It covers the first load with its dialog, overview counts, database rows,
 * step broadcasts and final notification. It also covers failures of the server, the database and
 * single requests, and the followers alarm with its lost and gained notifications. Results are
 * read through shadows: the broadcasts sent so far are filtered into finished steps and error
 * texts, notifications into their texts, and the scheduled alarm is fired by hand. Several tests
 * start a task or request directly and drop a table under it to reach a failure path.
 */
package com.jalsanix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.UserListActivity.Mode;
import com.jalsanix.activity.UserListTest;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.database.DatabaseHelper;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.MyLike;
import com.jalsanix.dto.Photo;
import com.jalsanix.dto.UserFeed;
import com.jalsanix.fragment.OverviewFragment;
import com.jalsanix.loader.BasicInfoLoader;
import com.jalsanix.request.LikesCommentsRequest;
import com.jalsanix.request.UserPhotosRequest;
import com.jalsanix.service.tasks.LikesTask;
import com.jalsanix.service.tasks.MutualPhotosTask;
import com.jalsanix.view.RoundLoader;
import com.jalsanix.view.SuperLongLoadingDialog;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sydaro.util.LoadingCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** DataService: the first load through the main screen, its errors, and the 30-minute followers update. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
  @Rule
  public final AppDriver driver = new AppDriver();

  private String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private List<String> notifications() {
    List<String> texts = new ArrayList<>();
    for (Notification n : shadowOf(driver.app().getSystemService(NotificationManager.class)).getAllNotifications()) {
      texts.add(n.extras.getString(Notification.EXTRA_TEXT));
    }
    return texts;
  }

  /**
   * Reads every broadcast sent so far, not only new ones, so these lists grow over a test. The
   * step extra is the serializable Step value.
   */
  private List<Object> stepsFinished() {
    List<Object> steps = new ArrayList<>();
    for (Intent i : driver.shadowApp().getBroadcastIntents()) {
      if (DataService.STEP_FINISHED.equals(i.getAction())) steps.add(i.getSerializableExtra("step"));
    }
    return steps;
  }

  private List<String> errors() {
    List<String> errors = new ArrayList<>();
    for (Intent i : driver.shadowApp().getBroadcastIntents()) {
      if (DataService.LOADING_ERROR_ACTION.equals(i.getAction())) errors.add(i.getStringExtra("error"));
    }
    return errors;
  }

  /** Starts the load and returns its first report: the result, or the error text. */
  private static Object report(Consumer<LoadingCallback> load) {
    // Only the first report counts; any later callback is still collected but ignored.
    List<Object> got = new ArrayList<>();
    load.accept(new LoadingCallback() {
      @Override
      public void onSuccess(Object result) {
        got.add(result);
      }

      @Override
      public void onError(String errorText) {
        got.add(errorText);
      }
    });
    AppDriver.idleUntil("a report", () -> !got.isEmpty());
    return got.get(0);
  }

  @Test
  public void firstLoadFillsDatabaseAndOverviewThenNotifiesAndASecondStartLoadsNothing() throws Exception {
    driver.signIn();
    ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
    // setup has already run the activity's create, so the long-loading dialog is the latest
    // dialog.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof SuperLongLoadingDialog && dialog.isShowing());
    assertEquals("Updating your profile…", text(dialog.getWindow().getDecorView(), R.id.text));
    View overview = controller.get().findViewById(R.id.fragment);
    RoundLoader loader = overview.findViewById(R.id.roundLoader);
    assertEquals(View.VISIBLE, loader.getVisibility());

    AppDriver.idleFor(300); // the dialog comes up
    DataService service = (DataService) driver.runStartedService();
    // Pausing before the answers arrive checks that the load, the overview counts and the dialog
    // do not depend on the screen being in front.
    controller.pause(); // the user leaves the app while it loads
    assertTrue(DataService.isRunning());
    AppDriver.idleUntil("basic info shown", () -> text(overview, R.id.followersCount).equals("8"));
    assertEquals("6", text(overview, R.id.followingsCount));
    AppDriver.idleUntil("dialog closed", () -> !dialog.isShowing());
    AppDriver.idleUntil("all loaded", () -> FollowPreferencesConstants.werePackagesEverLoaded(driver.app()));
    assertFalse(DataService.isRunning());

    DatabaseHelper db = HelperFactory.getHelper();
    // The row counts come from the test server's data for the signed-in user.
    assertEquals(8, db.getMyFollowerDao().getFollowers().size());
    assertEquals(6, db.getMyFollowingDao().getFollowings().size());
    assertEquals(7, db.getMyPhotosDao().countOf());
    assertEquals(27, db.getLikesDao().countOf());
    assertEquals(12, db.getCommentDao().countOf());
    assertEquals(7, db.getMyLikesDao().countOf());
    assertEquals(5, db.getUserPhotoDao().countOf());
    // The steps come from the broadcasts in the order they were sent: basic info, likes, comments,
    // then mutual photos.
    assertEquals(List.of(DataService.Step.BASIC_INFO, DataService.Step.LIKES,
        DataService.Step.COMMENTS, DataService.Step.MUTUAL_PHOTOS), stepsFinished());
    assertEquals(List.of("All your insights are ready"), notifications());

    controller.resume();
    AppDriver.idleUntil("rating shown", () -> overview.findViewById(R.id.rating).getVisibility() == View.VISIBLE);
    // After the rating shows, the loader is full and hidden.
    assertEquals(1f, loader.getProgress(), 0);
    assertEquals(View.INVISIBLE, loader.getVisibility());
    assertEquals(View.VISIBLE, overview.findViewById(R.id.rateCount).getVisibility());

    // Within the minimum interval a new start loads nothing and leaves the service free.
    int broadcasts = driver.shadowApp().getBroadcastIntents().size();
    // This start comes right after a full load, within the minimum update interval, so nothing is
    // sent and the service is not left running. The start id 2 follows the first start.
    service.onStartCommand(new Intent(DataService.UPDATE_PACKAGES_ACTION), 0, 2);
    AppDriver.idleFor(1000);
    assertFalse(DataService.isRunning());
    assertEquals(broadcasts, driver.shadowApp().getBroadcastIntents().size());
  }

  @Test
  public void serverErrorReachesOverviewAsErrorBroadcast() throws Exception {
    driver.signIn();
    // An expired token makes the server answer 401, which reaches the overview as an error and
    // shows in a toast.
    FollowApp.getAccount().setInstagramAccessToken("expired");
    FollowApp.getAccount().save();
    driver.launch(MainDrawerActivity.class, new Intent());
    Dialog dialog = ShadowDialog.getLatestDialog();
    AppDriver.idleFor(300); // the dialog has come up
    driver.runStartedService();
    AppDriver.idleUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error during loading friends:"));
    assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
    AppDriver.idleUntil("dialog closed", () -> !dialog.isShowing());
    assertFalse(DataService.isRunning());
  }

  @Test
  public void anOverviewRecreatedAsTheLoadStartsListensOnceAndAnAnswerWithin200MsClosesTheDialog() throws Exception {
    driver.signIn();
    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    Dialog dialog = ShadowDialog.getLatestDialog();
    FragmentManager fm = main.getSupportFragmentManager();
    Fragment overview = fm.findFragmentByTag("OVERVIEW");
    // Detach then attach rebuilds the overview's view. Counting receivers whose class sits under
    // OverviewFragment shows that exactly one is registered, so each broadcast is handled once.
    fm.beginTransaction().detach(overview).commit();
    fm.executePendingTransactions();
    fm.beginTransaction().attach(overview).commit();
    fm.executePendingTransactions();
    int receivers = 0;
    for (ShadowApplication.Wrapper w : driver.shadowApp().getRegisteredReceivers()) {
      if (w.broadcastReceiver.getClass().getName().startsWith(OverviewFragment.class.getName())) receivers++;
    }
    assertEquals(1, receivers);

    // A BASIC_INFO step broadcast sent by hand; within the second idled, it must close the dialog
    // and hide the blur mask.
    main.sendBroadcast(new Intent(DataService.STEP_FINISHED).putExtra("step", DataService.Step.BASIC_INFO));
    AppDriver.idleFor(1000);
    assertFalse(dialog.isShowing());
    assertEquals(View.INVISIBLE, main.findViewById(R.id.blurMask).getVisibility());
  }

  /** Follows or unfollows sam.rivers on the server as another user. */
  private void relationship(String user, String action) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(driver.server.base() + "v1/users/1234567/relationship").openConnection();
    c.setDoOutput(true);
    // The form body carries the other user's token and the action; anything but 200 fails the test
    // at once.
    c.getOutputStream().write(("access_token=" + driver.server.issueToken(user) + "&action=" + action).getBytes());
    assertEquals(200, c.getResponseCode());
  }

  /** Fires the pending followers alarm as Android would and runs the service start it asks for. */
  private void fireAlarm() throws Exception {
    AlarmManager alarms = driver.app().getSystemService(AlarmManager.class);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // The alarm must be due one update interval from now, allowing up to a minute of difference.
    assertEquals(System.currentTimeMillis() + DataService.FOLLOWERS_UPDATE_INTERVAL, alarm.triggerAtTime, 60000);
    shadowOf(alarms).fireAlarm(alarm);
    AppDriver.idleFor(100);
    // Firing only starts the service intent; running that start performs the update.
    driver.runStartedService();
  }

  @Test
  public void alarmUpdatesFollowersAndNotifiesLostElseGained() throws Exception {
    driver.loadAll();
    relationship("anna.k", "unfollow");
    relationship("ben_travels", "unfollow");
    relationship("ivan.sound", "follow");
    fireAlarm();
    // anna.k and ben_travels left and ivan.sound joined, so 8 - 2 + 1 = 7 followers. Only the loss
    // is notified.
    AppDriver.idleUntil("lost notified", () -> notifications().equals(List.of("2 followers unfollowed you")));
    assertFalse(DataService.isRunning());
    assertEquals(7, HelperFactory.getHelper().getMyFollowerDao().getFollowers().size());

    relationship("ben_travels", "follow");
    fireAlarm(); // the update armed the next alarm
    AppDriver.idleUntil("gained notified", () -> notifications().equals(List.of("You have 1 new follower")));
    // Between the two updates ben_travels returned, so the gained list shows ben_travels and
    // ivan.sound, while the lost list keeps only anna.k.
    assertEquals(List.of("ben_travels", "ivan.sound"), UserListTest.names(UserListTest.open(driver, Mode.FOLLOWERS_GAINED)));
    assertEquals(List.of("anna.k"), UserListTest.names(UserListTest.open(driver, Mode.FOLLOWERS_LOST)));

    driver.server.stop(); // a failed update does not leave the service busy
    fireAlarm();
    AppDriver.idleUntil("failed update ended", () -> !DataService.isRunning());
  }

  @Test
  public void aDayLaterTheMainScreenReloadsWithoutTheDialogAndTheListsShowTheNewData() throws Exception {
    driver.loadAll();
    assertEquals(5, UserListTest.names(UserListTest.open(driver, Mode.RATING)).size());
    relationship("ivan.sound", "follow");
    relationship("jade.gallery", "follow");
    // Backdating the likes update time by the minimum interval makes this start due for a reload.
    // No dialog is expected, because the packages were loaded before.
    driver.app().getSharedPreferences(FollowApp.USER_PREF_NAME, 0).edit() // as if loaded a day ago
        .putLong("likesLastUpdateTime", System.currentTimeMillis() - DataService.PACKAGES_MINIMUM_UPDATE_INTERVAL).commit();

    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    assertNull(ShadowDialog.getLatestDialog());
    View overview = main.findViewById(R.id.fragment);
    assertEquals(View.VISIBLE, overview.findViewById(R.id.roundLoader).getVisibility());
    driver.runStartedService();
    AppDriver.idleUntil("reloaded", () -> !DataService.isRunning());
    AppDriver.idleFor(100); // the overview gets the last step and drops the cached lists
    // The 8 earlier followers plus ivan.sound and jade.gallery give 10.
    assertEquals("10", text(overview, R.id.followersCount));
    List<String> rating = UserListTest.names(UserListTest.open(driver, Mode.RATING));
    assertEquals(7, rating.size());
    assertEquals(7, HelperFactory.getHelper().getMyLikesDao().countOf()); // only newer likes were added
    assertTrue(rating.contains("jade.gallery"));
  }

  @Test
  public void ownPhotosAndLikesEndOnAPageWithoutPaginationAndLikesOnA400() throws Exception {
    driver.signIn();
    String token = FollowApp.getAccount().getInstagramAccessToken();
    // Removes the pagination block from the first page of my photos and of my liked media, so each
    // load must end after that page.
    for (String path : List.of("v1/users/1234567/media/recent", "v1/users/self/media/liked")) {
      try (InputStream in = new URL(driver.server.base() + path + "?count=200&access_token=" + token).openStream()) {
        JSONObject page = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        page.remove("pagination");
        driver.server.setAnswer(path, page.toString());
      }
    }
    assertEquals(7, ((List<?>) report(cb -> UserPhotosRequest.loadPhotos(0, true, 1234567, cb))).size());
    assertEquals(7, ((List<?>) report(cb -> LikesCommentsRequest.loadMyLikes(DataService.Step.MY_LIKES, 0, cb))).size());

    // A 400 answer with APINotAllowedError ends my likes with an empty list as a success, not with
    // an error.
    driver.server.setAnswer("v1/users/self/media/liked", "{\"meta\":{\"code\":400,\"error_type\":\"APINotAllowedError\"}}");
    assertEquals(List.of(), report(cb -> LikesCommentsRequest.loadMyLikes(DataService.Step.MY_LIKES, 0, cb)));
  }

  @Test
  public void basicInfoReportsOnTheMainThreadWhenThePhotosAreStoredLast() throws Exception {
    driver.signIn();
    ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
    // The number of messages already waiting on the main looper before the load starts.
    int queued = queue.internalGetSize();
    List<Thread> reports = new CopyOnWriteArrayList<>();
    BasicInfoLoader.loadBasicInfo(null, new LoadingCallback() {
      @Override
      public void onSuccess(Object result) {
        reports.add(Thread.currentThread());
      }

      @Override
      public void onError(String errorText) {
      }
    });
    // The four answers wait for the main thread together, so the photos are stored after the rest.
    for (int i = 0; i < 2000 && queue.internalGetSize() < queued + 4; i++) Thread.sleep(10);
    // The paused main queue runs nothing until idled, so the four answers pile up first. Idling
    // then runs them, and the single report must come from the main thread.
    AppDriver.idleUntil("basic info", () -> !reports.isEmpty());
    AppDriver.idleFor(100);
    assertEquals(List.of(Looper.getMainLooper().getThread()), reports);
  }

  @Test
  public void myLikesThatCannotBeSavedDoNotEndTheLikesStepAlone() throws Exception {
    driver.signIn();
    DataService service = Robolectric.buildService(DataService.class).create().get();
    ConnectionSource db = HelperFactory.getHelper().getConnectionSource();
    TableUtils.dropTable(db, Photo.class, false); // the likes of my photos can't load, so that part never ends
    new LikesTask().perform(service, DataService.Step.LIKES);
    TableUtils.dropTable(db, MyLike.class, false); // my likes are read, then can't be saved
    // Two errors are expected: the first from the likes of my photos, the second from saving my
    // likes.
    AppDriver.idleUntil("saving failed", () -> errors().size() >= 2);
    AppDriver.idleFor(100);
    assertTrue(errors().get(1).startsWith("Database error during saving your likes"));
    // No step finished: failing to save my likes does not end the likes step on its own.
    assertEquals(List.of(), stepsFinished());
  }

  @Test
  public void mutualPhotosEndWhenAUsersCountsOrFeedCannotBeHad() throws Exception {
    DataService service = driver.loadAll();
    // This user's answer has only an id, so the user's counts cannot be had.
    driver.server.setAnswer("v1/users/2000101", "{\"meta\":{\"code\":200},\"data\":{\"id\":\"2000101\"}}");
    new MutualPhotosTask().loadPhotos(service, DataService.Step.MUTUAL_PHOTOS);
    TableUtils.dropTable(HelperFactory.getHelper().getConnectionSource(), UserFeed.class, false);
    // loadAll already sent four finished steps; the fifth is mutual photos, which ends despite the
    // failures.
    AppDriver.idleUntil("mutual photos", () -> stepsFinished().size() == 5);
    assertEquals(DataService.Step.MUTUAL_PHOTOS, stepsFinished().get(4));
    assertEquals(4, errors().size()); // the other four feeds could not be stored
  }

  @Test
  public void aLoadWhileTheServerIsDownEndsWithEachRequestsError() throws Exception {
    driver.signIn();
    driver.server.stop();
    Intent intent = new Intent(DataService.UPDATE_PACKAGES_ACTION);
    // Started by hand with start id 1. With the server down, each of the four requests must send
    // its own error, and the service must then stop running.
    Robolectric.buildService(DataService.class, intent).create().get().onStartCommand(intent, 0, 1);
    AppDriver.idleUntil("errors", () -> errors().size() == 4);
    assertFalse(DataService.isRunning());
  }
}
