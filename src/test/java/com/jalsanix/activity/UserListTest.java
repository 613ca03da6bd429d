/*
 * Covers the overview fragment of MainDrawerActivity and UserListActivity in each mode, reading
 * values as a user sees them. text returns a TextView's text only when it is visible, rows asks
 * the adapter for each row view, and names collects the user names. open and loaded wait until the
 * loader view is gone, the sign that a list's data has arrived. opened takes the next started
 * intent and returns its mode, so each tap is checked against the list it opens. The last test
 * holds AsyncTask work in a list so broadcasts can arrive at chosen points of a load.
 */
package com.jalsanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.activity.UserListActivity.Mode;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.service.DataService;
import com.jalsanix.view.AdvancedStatsButton;
import com.jalsanix.view.DotLoader;
import com.jalsanix.view.ShareView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The overview's counters and the user lists open before any purchase. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {
  @Rule
  public final AppDriver driver = new AppDriver();

  /** Opens the list as the overview does and waits until it has loaded. */
  public static UserListActivity open(AppDriver driver, Mode mode) {
    // Public and static so other tests can open lists and read their rows the same way.
    return loaded(driver.launch(UserListActivity.class, new Intent().putExtra("mode", mode)));
  }

  private static UserListActivity loaded(UserListActivity list) {
    // The loader becomes GONE once the load has ended, even when the query fails (see the
    // dropped-table test), so this wait also ends for empty lists.
    AppDriver.idleUntil("list loaded", () -> list.findViewById(R.id.userListLoader).getVisibility() == View.GONE);
    return list;
  }

  /** The list's rows as its adapter draws them. */
  public static List<View> rows(UserListActivity list) {
    ListView view = list.findViewById(R.id.userListView);
    List<View> rows = new ArrayList<>();
    // Passing a null convertView makes the adapter build a fresh row for each position, so the
    // returned views are separate and not one recycled view.
    for (int i = 0; i < view.getAdapter().getCount(); i++) rows.add(view.getAdapter().getView(i, null, view));
    return rows;
  }

  public static List<String> names(UserListActivity list) {
    List<String> names = new ArrayList<>();
    for (View row : rows(list)) names.add(text(row, R.id.userName));
    return names;
  }

  private static String text(View root, int id) {
    TextView view = root.findViewById(id);
    // Null for hidden fields lets tests tell a hidden column from an empty one; for example, the
    // last top liker's comment column is null.
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
  }

  private static int followIcon(View row) {
    ImageView icon = row.findViewById(R.id.followIcon);
    // The resource id the drawable was created from tells which follow icon is shown; 0 means the
    // icon is hidden.
    return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
  }

  private Mode opened() {
    // getNextStartedActivity removes the intent it returns, so each call checks only the latest
    // tap and fails on null if nothing was started.
    Intent intent = driver.shadowApp().getNextStartedActivity();
    assertNotNull(intent);
    assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
    return (Mode) intent.getSerializableExtra("mode");
  }

  private void tap(View view) {
    // Sends a down event and an up event 50 ms apart at (2, 2), so the view's touch handling sees
    // a whole tap rather than a click call.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
  }

  @Test
  public void overviewCountersShowLoadedDataAndOpenTheirLists() throws Exception {
    driver.loadAll();
    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    // Idling lets the fragment fill its counters from the loaded data before they are read.
    AppDriver.idleFor(1000);
    View o = main.findViewById(R.id.fragment);
    assertEquals("8", text(o, R.id.followersCount));
    assertEquals("6", text(o, R.id.followingsCount));
    int[] stats = {R.id.followersGained, R.id.followersLost, R.id.notFollowMeBack, R.id.notFollowBack, R.id.peopleYouMayKnow};
    // "2" and "4" are the followings not following back and the followers not followed back, the
    // same sizes as the two lists checked in the next test.
    String[] counts = {"0", "0", "2", "4", ""}; // no potentials loaded yet
    Mode[] modes = {Mode.FOLLOWERS_GAINED, Mode.FOLLOWERS_LOST, Mode.NOT_FOLLOW_ME_BACK, Mode.I_AM_NOT_FOLLOWING,
        Mode.PEOPLE_YOU_MAY_KHOW};
    for (int i = 0; i < stats.length; i++) {
      View stat = o.findViewById(stats[i]);
      assertEquals(counts[i], text(stat, R.id.counterTextView));
      stat.findViewById(R.id.clickHandle).performClick();
      // The list is started after a delay, so idling is needed before opened finds its intent.
      AppDriver.idleFor(500);
      assertEquals(modes[i], opened());
    }
    int[] buttons = {R.id.topLikers, R.id.matchesButton, R.id.activeFollowers};
    String[] buttonCounts = {"8", "5", "4"};
    Mode[] buttonModes = {Mode.TOP_LIKERS, Mode.PERFECT_MATCHES, Mode.ACTIVE_FOLLOWERS};
    for (int i = 0; i < buttons.length; i++) {
      View button = o.findViewById(buttons[i]);
      assertEquals(buttonCounts[i], ((TextView) button.findViewById(R.id.counterText)).getText().toString());
      button.findViewById(R.id.background).performClick();
      assertEquals(buttonModes[i], opened());
    }
    // The same 54.5 appears as the first row of the RATING list.
    assertEquals("54.5", text(o, R.id.rateCount));
    o.findViewById(R.id.rating).performClick();
    assertEquals(Mode.RATING, opened());
    tap(o.findViewById(R.id.followers));
    assertEquals(Mode.FOLLOWERS, opened());
    tap(o.findViewById(R.id.followings));
    assertEquals(Mode.FOLLOWINGS, opened());
  }

  @Test
  public void listsShowTheirUsersInOrderWithTheirColumns() throws Exception {
    driver.loadAll();
    UserListActivity list = open(driver, Mode.FOLLOWERS);
    // Of these followers only the first four are also followings, so row 0 shows the both-ways
    // icon and row 4 the follows-me-only icon.
    assertEquals(List.of("anna.k", "ben_travels", "carla.cooks", "dev.patel", "eli_runs", "fay.draws", "gus",
        "hana.private"), names(list));
    assertEquals(R.drawable.ic_follow_m, followIcon(rows(list).get(0)));
    assertEquals(R.drawable.ic_follow_i, followIcon(rows(list).get(4)));
    list = open(driver, Mode.FOLLOWINGS);
    assertEquals(List.of("anna.k", "ben_travels", "carla.cooks", "dev.patel", "ivan.sound", "jade.gallery"),
        names(list));
    // The last following is not among the followers, so it shows the I-follow-only icon.
    assertEquals(R.drawable.ic_follow_o, followIcon(rows(list).get(5)));
    // These lists are the set differences of the two above: followings minus followers gives 2
    // names, and followers minus followings gives 4.
    assertEquals(List.of("ivan.sound", "jade.gallery"), names(open(driver, Mode.NOT_FOLLOW_ME_BACK)));
    assertEquals(List.of("eli_runs", "fay.draws", "gus", "hana.private"), names(open(driver, Mode.I_AM_NOT_FOLLOWING)));

    list = open(driver, Mode.RATING);
    // The rating list starts with the signed-in account itself at position 1, carrying the 54.5
    // rating.
    assertEquals(List.of("sam.rivers", "anna.k", "ben_travels", "carla.cooks", "dev.patel"), names(list));
    View first = rows(list).get(0);
    assertEquals("1", text(first, R.id.position));
    assertEquals("54.5", text(first, R.id.commentText));

    list = open(driver, Mode.TOP_LIKERS);
    // Ordered by likes, most first; the list holds a user who is neither follower nor following,
    // so likers come from likes and not from the follower lists.
    assertEquals(List.of("eli_runs", "ben_travels", "dev.patel", "carla.cooks", "anna.k", "hana.private", "milo_b",
        "ivan.sound"), names(list));
    View last = rows(list).get(7);
    assertEquals("8", text(last, R.id.position));
    assertEquals("1", text(last, R.id.likeMeText));
    assertNull(text(last, R.id.commentText));

    list = open(driver, Mode.PERFECT_MATCHES);
    assertEquals(List.of("anna.k", "ben_travels", "dev.patel", "carla.cooks", "ivan.sound"), names(list));
    // Match scores are shown with one decimal and a percent sign, falling from 90.0% in the first
    // row to 60.0% in the fifth.
    assertEquals("90.0%", text(rows(list).get(0), R.id.commentText));
    assertEquals("60.0%", text(rows(list).get(4), R.id.commentText));

    list = open(driver, Mode.ACTIVE_FOLLOWERS);
    assertEquals(List.of("ben_travels", "carla.cooks", "anna.k", "dev.patel"), names(list));
    first = rows(list).get(0);
    // For active followers the like column holds likes and the comment column holds comments, 5
    // and 2 for the first row.
    assertEquals("5", text(first, R.id.likeMeText));
    assertEquals("2", text(first, R.id.commentText));
  }

  @Test
  public void menuTogglesLegendAndSharesTheList() throws Exception {
    driver.loadAll();
    UserListActivity list = open(driver, Mode.FOLLOWERS);
    Menu menu = shadowOf(list).getOptionsMenu();
    assertNotNull(menu.findItem(R.id.action_legend));
    View legend = list.findViewById(R.id.legend);
    // The legend starts hidden, and in this mode its full section stays GONE even when the legend
    // is shown.
    assertEquals(View.INVISIBLE, legend.getVisibility());
    assertEquals(View.GONE, legend.findViewById(R.id.full).getVisibility());
    shadowOf(list).clickMenuItem(R.id.action_legend);
    assertEquals(View.VISIBLE, legend.getVisibility());
    legend.findViewById(R.id.closeButton).performClick();
    assertEquals(View.INVISIBLE, legend.getVisibility());

    UserListActivity pymk = open(driver, Mode.PEOPLE_YOU_MAY_KHOW);
    // The refresh item is absent until a search for potentials has been run.
    assertNull(shadowOf(pymk).getOptionsMenu().findItem(R.id.refresh));
    pymk.findViewById(R.id.loadPotentials).performClick();
    driver.runStartedService();
    AppDriver.idleUntil("potentials", () -> pymk.findViewById(R.id.pymkControls).getVisibility() == View.GONE);
    // The menu is rebuilt after the search, so the test waits for the item rather than reading the
    // menu at once.
    AppDriver.idleUntil("refresh item", () -> shadowOf(pymk).getOptionsMenu().findItem(R.id.refresh) != null);
    shadowOf(pymk).clickMenuItem(R.id.refresh);
    // A second search within the hour is refused with this toast.
    AppDriver.idleUntil("refresh refused", () -> ShadowToast.showedToast("You can search again in an hour"));

    UserListActivity likers = open(driver, Mode.TOP_LIKERS);
    // The share item appears only once the list has loaded, hence the wait.
    AppDriver.idleUntil("share item", () -> shadowOf(likers).getOptionsMenu().findItem(R.id.action_share) != null);
    shadowOf(likers).clickMenuItem(R.id.action_share);
    Intent share = driver.shadowApp().getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    assertEquals(ShareView.Mode.LIKERS, share.getSerializableExtra("mode"));
    assertEquals(1, share.getIntExtra("pageCount", 0));
  }

  @Test
  public void beforeTheFirstLoadOnlyFreeListsOpenAndAnEmptyListShowsItsText() throws Exception {
    driver.signIn();
    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    View o = main.findViewById(R.id.fragment);
    o.findViewById(R.id.topLikers).findViewById(R.id.background).performClick();
    // Before the first full load, the top-likers button only shows this toast and starts nothing,
    // while the followers-gained counter still opens its list.
    AppDriver.idleUntil("cooking toast", () -> ShadowToast.showedToast("Your data is still being prepared. Please wait a moment."));
    assertNull(driver.shadowApp().getNextStartedActivity());
    o.findViewById(R.id.followersGained).findViewById(R.id.clickHandle).performClick();
    AppDriver.idleFor(500);
    UserListActivity list = loaded((UserListActivity) driver.followStartedActivity());
    // emptyText is looked up from the activity's content root, because it lies outside the list
    // view, which stays INVISIBLE when there are no rows.
    assertEquals("No changes since your last visit", text(list.findViewById(android.R.id.content), R.id.emptyText));
    assertEquals(View.INVISIBLE, list.findViewById(R.id.userListView).getVisibility());
  }

  @Test
  public void aBadgeSetToZeroWhileItGrowsEndsHiddenAndADotLoaderMadeInCodeRuns() throws Exception {
    driver.loadAll();
    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    AdvancedStatsButton likers = main.findViewById(R.id.topLikers);
    // After 50 ms the badge is still animating towards 8; hiding it now checks that the
    // animation's end does not make it visible again.
    AppDriver.idleFor(50); // the badge of 8 is growing
    likers.setCount(AdvancedStatsButton.NO_COUNT);
    AppDriver.idleFor(500);
    assertEquals(View.INVISIBLE, likers.findViewById(R.id.counter).getVisibility());

    // A DotLoader built without XML attributes must still start and build its three dots.
    DotLoader dots = new DotLoader(main); // made in code, without attributes
    AppDriver.idleFor(1000);
    assertEquals(3, ((ViewGroup) dots.findViewById(R.id.layout)).getChildCount());
  }

  @Test
  public void aListWhoseQueryFailsStillOpens() throws Exception {
    driver.loadAll();
    // Dropping the Followers table makes the list's query fail, yet the list must still open, with
    // an empty adapter.
    HelperFactory.getHelper().getWritableDatabase().execSQL("DROP TABLE Followers");
    UserListActivity list = open(driver, Mode.FOLLOWERS);
    assertEquals(0, ((ListView) list.findViewById(R.id.userListView)).getAdapter().getCount());
  }

  /** Runs the background work of the AsyncTasks held since the last call, as their thread would. */
  public static void runHeld(List<Runnable> held) {
    while (!held.isEmpty()) held.remove(0).run();
  }

  @Test
  public void potentialsFoundBeforeOrWhileTheListLoadsReachItWhole() throws Exception {
    driver.loadAll();
    List<Runnable> held = new ArrayList<>();
    // Every AsyncTask's background work is added to held instead of being run, so the broadcast
    // below arrives while the list's own load is still pending.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    UserListActivity pymk = driver.launch(UserListActivity.class, new Intent().putExtra("mode", Mode.PEOPLE_YOU_MAY_KHOW));
    Intent found = new Intent(DataService.STEP_FINISHED).putExtra("step", DataService.Step.POTENTIAL);
    pymk.sendBroadcast(found); // before the list's own load has ended
    AppDriver.idleFor(100);
    // The held loads then run in the order they were queued, and the executor is restored so later
    // tasks run normally.
    runHeld(held);
    ShadowPausedAsyncTask.overrideExecutor(null);
    loaded(pymk);
    // The search controls stay visible because no search has run yet; the early broadcast has not
    // disturbed the load.
    assertEquals(View.VISIBLE, pymk.findViewById(R.id.pymkControls).getVisibility());

    pymk.findViewById(R.id.loadPotentials).performClick();
    driver.runStartedService();
    // The search finds two potentials, which reach the list as two rows.
    AppDriver.idleUntil("potentials", () -> names(pymk).size() == 2);
    // A later search finds nobody: the shown rows stay until the reload hands the list its new ones.
    HelperFactory.getHelper().clearPotential();
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    pymk.sendBroadcast(found);
    AppDriver.idleFor(100);
    runHeld(held);
    ListView view = pymk.findViewById(R.id.userListView);
    // Right after the held background work runs, the adapter still has the old 2 rows, because the
    // empty result is handed over on the main thread only after further idling.
    assertEquals(2, view.getAdapter().getCount());
    AppDriver.idleFor(100);
    assertEquals(0, view.getAdapter().getCount());
  }
}
