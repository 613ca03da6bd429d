/*
 * Drives the main drawer activity under Robolectric through its three package screens and checks
 * several things: the badges on their six buttons, the purchase banner and button, the unlock
 * dialogs, the user lists each button opens, and the falling-flake screen shown after the first
 * load. The helpers share the controller and main fields that startMain sets, so startMain must
 * run before fromDrawer, tap or list. The list helper pauses that controller while the opened list
 * activity runs and resumes it afterwards. Purchase taps are read back from the FlurryAgent log
 * lines, and recorded purchases are cleared after each test.
 */
package com.jalsanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.billing.IabHelper;
import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.MainDrawerActivity.TopLevelScreen;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.UserFeed;
import com.jalsanix.util.NinjaPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Love insights, Antispy and Ninja screens, buying them, their lists and the dessert. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
  /**
   * The six button containers of a package screen, in the order counters reports them and the
   * tests call first through sixth.
   */
  private static final int[] BUTTONS = {R.id.first, R.id.second, R.id.third, R.id.fourth, R.id.fifth, R.id.sixth};
  @Rule
  public final AppDriver driver = new AppDriver();
  /**
   * Set by startMain and reused by every helper; list pauses and resumes this controller around
   * the list activity it opens.
   */
  private ActivityController<MainDrawerActivity> controller;
  private MainDrawerActivity main;

  /**
   * Clears the purchases recorded with recordPurchaseForTest, so one test's unlocked packages do
   * not carry over into the next test.
   */
  @After
  public void tearDown() {
    IabHelper.clearPurchasesForTest();
  }

  private void startMain() {
    // setup takes the activity through create, start and resume. The half-second idle lets work
    // posted to the main looper run before any screen is read.
    controller = Robolectric.buildActivity(MainDrawerActivity.class, new Intent()).setup();
    main = controller.get();
    AppDriver.idleFor(500);
  }

  private PackageFragment fromDrawer(int item, TopLevelScreen screen) {
    // Clicks the drawer item inside the menu fragment's view and waits for the transaction. The
    // screen is then found by the tag equal to the enum constant's toString, so a screen never
    // shown yields null.
    main.getMenu().getView().findViewById(item).performClick();
    AppDriver.idleFor(500);
    return (PackageFragment) main.getSupportFragmentManager().findFragmentByTag(screen.toString());
  }

  /** The badges of the six buttons: the number, NEW, "..." while loading, "" when hidden. */
  private static String counters(PackageFragment f) {
    List<String> shown = new ArrayList<>();
    for (int id : BUTTONS) {
      View b = f.getView().findViewById(id);
      // A badge counts only when both the button and its counter are visible. A hidden button
      // therefore reads as an empty entry, which is why the love screen gives "NEW,5,3,,,".
      boolean on = b.getVisibility() == View.VISIBLE && b.findViewById(R.id.counter).getVisibility() == View.VISIBLE;
      // A visible loader wins over the text: a counter still waiting for data reads "..." whatever
      // its text view holds.
      shown.add(!on ? "" : b.findViewById(R.id.loader).getVisibility() == View.VISIBLE ? "..."
          : ((TextView) b.findViewById(R.id.counterText)).getText().toString());
    }
    // Joining keeps the empty entries. For example, entries 3, "", "", "" join to "3,,,".
    return String.join(",", shown);
  }

  private static boolean locked(PackageFragment f) {
    int banner = f.getView().findViewById(R.id.purchaseBanner).getVisibility();
    // The banner and the buy button must show and hide together; if only one of them changed, this
    // assertion fails the test.
    assertEquals(banner, f.getView().findViewById(R.id.purchaseButton).getVisibility());
    return banner == View.VISIBLE;
  }

  private static void tap(PackageFragment f, int button) {
    // Clicks the inner background view of the button container. The short idle lets the resulting
    // dialog, toast or activity start get posted.
    f.getView().findViewById(button).findViewById(R.id.background).performClick();
    AppDriver.idleFor(100);
  }

  /** Taps the button, reads the list it opens as its rows show it, and comes back. */
  private List<String> list(PackageFragment f, int button) throws Exception {
    tap(f, button);
    // Pausing the main activity before following the started list matches a real switch of
    // activities. The resume after back puts the package screen in front again for the next tap.
    controller.pause();
    UserListActivity list = (UserListActivity) driver.followStartedActivity();
    // The list counts as loaded only when its loader is gone; reading rows before that would see a
    // partial or empty adapter.
    AppDriver.idleUntil("the list", () -> list.findViewById(R.id.userListLoader).getVisibility() == View.GONE);
    ListView rows = list.findViewById(R.id.userListView);
    List<String> names = new ArrayList<>();
    // Rows are built straight from the adapter rather than read from the ListView's children, so
    // every entry is read even if the simulated screen lays out only some of them.
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      View row = rows.getAdapter().getView(i, null, rows);
      names.add(((TextView) row.findViewById(R.id.userName)).getText().toString());
    }
    // An empty adapter yields the empty-text message as the single entry, so callers compare an
    // empty list against a one-element list of that string.
    if (names.isEmpty()) {
      names.add(((TextView) list.findViewById(R.id.emptyText)).getText().toString());
    }
    list.onBackPressed();
    controller.resume();
    return names;
  }

  private static List<String> purchaseTaps() {
    List<String> taps = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
      // Keeps only purchase-tap events and cuts each message down to what lies between the last
      // "Type=" and the closing brace. For example, a message ending "Type=Ninja banner}" gives
      // "Ninja banner".
      if (item.msg.contains("IAP_purchase_tap")) taps.add(item.msg.replaceAll(".*Type=(.*)}", "$1"));
    }
    return taps;
  }

  @Test
  public void screensFromTheDrawerGetTheirCountersWhenTheOverviewHasLoadedTheData() throws Exception {
    driver.signIn();
    startMain();
    // No dessert yet: nothing has been loaded so far.
    assertNull(main.getSupportFragmentManager().findFragmentByTag("dessert"));
    PackageFragment ninja = fromDrawer(R.id.ninja, TopLevelScreen.NINJA_PACKAGE);
    // All six badges show the loader because the package data has not been loaded yet.
    assertEquals("...,...,...,...,...,...", counters(ninja));
    assertEquals("Ninja", main.getActionBar().getTitle());
    tap(ninja, R.id.first);
    // Tapping a button before the load only toasts that the data is still being prepared; no list
    // opens.
    AppDriver.idleUntil("cooking toast", () -> ShadowToast.showedToast(main.getString(R.string.cooking_data)));

    // Runs the service the main screen started and polls the preference that marks the packages as
    // loaded. The extra second lets every screen refresh its badges.
    driver.runStartedService();
    AppDriver.idleUntil("the packages", () -> FollowPreferencesConstants.werePackagesEverLoaded(main));
    AppDriver.idleFor(1000);
    assertTrue(main.getSupportFragmentManager().findFragmentByTag("dessert").isAdded());
    assertEquals("NEW,5,5,5,NEW,NEW", counters(ninja));
    assertTrue(locked(ninja));
    assertEquals("6 new insights", ((TextView) ninja.getView().findViewById(R.id.bannerInsightsCount)).getText().toString());
    assertEquals("All for\n$2.99", ((TextView) ninja.getView().findViewById(R.id.bannerPurchase)).getText().toString());

    PackageFragment love = fromDrawer(R.id.insights, TopLevelScreen.LOVE_PACKAGE);
    assertEquals("NEW,5,3,,,", counters(love));
    // The love screen fills only three buttons, so its second row is hidden and its last three
    // badges read empty.
    assertEquals(View.GONE, love.getView().findViewById(R.id.secondButtonRow).getVisibility());
    assertEquals("3 new insights", ((TextView) love.getView().findViewById(R.id.bannerInsightsCount)).getText().toString());
    assertEquals("All for\n$1.99", ((TextView) love.getView().findViewById(R.id.bannerPurchase)).getText().toString());
    assertTrue(locked(love));

    PackageFragment spy = fromDrawer(R.id.antispy, TopLevelScreen.SPY_PACKAGE);
    assertEquals("4,2,1,NEW,NEW,NEW", counters(spy));
    assertTrue(locked(spy));
  }

  @Test
  public void buyingALockedPackageReachesTheStoreAndLeavesItLocked() throws Exception {
    driver.loadAll();
    // The activity is only created, not started, so buyProduct runs before billing is set up. It
    // must only show the billing-not-set-up toast and report no purchase tap.
    ActivityController<MainDrawerActivity> early = Robolectric.buildActivity(MainDrawerActivity.class, new Intent()).create();
    early.get().buyProduct("com.jalsanix.fellowship", "Ninja Unlock button");
    assertEquals(early.get().getString(R.string.billing_not_set_up), ShadowToast.getTextOfLatestToast());
    assertEquals(List.of(), purchaseTaps());

    startMain();
    PackageFragment ninja = fromDrawer(R.id.ninja, TopLevelScreen.NINJA_PACKAGE);
    // Three ways into the store are used, in order: the buy button, the banner price and the
    // locked insight's dialog. Each is reported with its own type.
    ninja.getView().findViewById(R.id.purchaseButton).performClick();
    ninja.getView().findViewById(R.id.bannerPurchase).performClick();
    tap(ninja, R.id.second);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Ghost ninja is part of the Ninja package. Unlock the package to see it.",
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppDriver.idleFor(500);
    assertEquals(List.of("Ninja Unlock button", "Ninja banner", "Ghost ninja"), purchaseTaps());
    assertTrue(locked(ninja));
    // Reaching the store is not buying: with no purchase recorded, the package stays locked.
    assertFalse(main.getFollowApp().getNinjaPackage().isPurchased());

    PackageFragment love = fromDrawer(R.id.insights, TopLevelScreen.LOVE_PACKAGE);
    tap(love, R.id.third);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("My secret admirers is part of the Love Insights package. Unlock the package to see it.",
        shadowOf(dialog).getMessage().toString());
    // Declining the dialog adds no tap, keeping the count at three, and starts no activity.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    AppDriver.idleFor(500);
    assertEquals(3, purchaseTaps().size());
    assertNull(driver.shadowApp().getNextStartedActivity());
  }

  @Test
  public void aRecordedPurchaseUnlocksItsPackage() throws Exception {
    // The purchase is recorded before the load and the start, so the love screen is built already
    // unlocked.
    IabHelper.recordPurchaseForTest("com.jalsanix.insight");
    driver.loadAll();
    startMain();
    PackageFragment love = fromDrawer(R.id.insights, TopLevelScreen.LOVE_PACKAGE);
    assertFalse(locked(love));
    assertRanked("milo_b; nora.writes; ivan.sound", list(love, R.id.third));
    // Only the insight product was recorded, so the Antispy package stays locked.
    assertTrue(locked(fromDrawer(R.id.antispy, TopLevelScreen.SPY_PACKAGE)));

    PackageFragment ninja = fromDrawer(R.id.ninja, TopLevelScreen.NINJA_PACKAGE);
    assertTrue(locked(ninja));
    // The fellowship purchase is recorded first, so pressing the buy button unlocks the Ninja
    // screen in place and marks the package purchased.
    IabHelper.recordPurchaseForTest("com.jalsanix.fellowship");
    ninja.getView().findViewById(R.id.purchaseButton).performClick();
    AppDriver.idleFor(500);
    assertFalse(locked(ninja));
    assertTrue(main.getFollowApp().getNinjaPackage().isPurchased());
  }

  @Test
  public void eachBoughtListShowsItsUsersInOrder() throws Exception {
    IabHelper.recordPurchaseForTest("com.jalsanix.insight");
    IabHelper.recordPurchaseForTest("com.jalsanix.antispy");
    IabHelper.recordPurchaseForTest("com.jalsanix.fellowship");
    driver.loadAll();
    startMain();
    // Antispy first: its lists are cut from the love package's rankings, which must stay as they are.
    PackageFragment spy = fromDrawer(R.id.antispy, TopLevelScreen.SPY_PACKAGE);
    assertRanked("eli_runs; hana.private milo_b; ivan.sound", list(spy, R.id.first));
    assertRanked("fay.draws; nora.writes", list(spy, R.id.second));
    assertRanked("gus", list(spy, R.id.third));
    assertRanked("ivan.sound; hana.private milo_b; anna.k carla.cooks dev.patel; ben_travels eli_runs",
        list(spy, R.id.fourth));
    assertRanked("dev.patel; anna.k ben_travels carla.cooks nora.writes; fay.draws", list(spy, R.id.fifth));
    // The empty sixth Antispy list shows its own empty message, not the generic one the Ninja
    // lists use.
    assertEquals(List.of(main.getString(R.string.empty_text_forgotten)), list(spy, R.id.sixth));

    PackageFragment love = fromDrawer(R.id.insights, TopLevelScreen.LOVE_PACKAGE);
    assertRanked("fay.draws; anna.k ben_travels carla.cooks nora.writes; dev.patel", list(love, R.id.first));
    assertRanked("anna.k ivan.sound; ben_travels carla.cooks dev.patel", list(love, R.id.second));
    assertRanked("milo_b; nora.writes; ivan.sound", list(love, R.id.third));

    // The ninja lists rank the mutual friends and me by our feeds.
    PackageFragment ninja = fromDrawer(R.id.ninja, TopLevelScreen.NINJA_PACKAGE);
    // The generic empty-list message, expected for the first and fifth Ninja lists with this data.
    List<String> none = List.of(main.getString(R.string.userlist_empty_text));
    assertEquals(none, list(ninja, R.id.first));
    assertRanked("dev.patel; ben_travels; anna.k; carla.cooks; sam.rivers", list(ninja, R.id.second));
    assertRanked("sam.rivers; anna.k; ben_travels carla.cooks; dev.patel", list(ninja, R.id.third));
    assertRanked("sam.rivers; ben_travels dev.patel; anna.k; carla.cooks", list(ninja, R.id.fourth));
    assertEquals(none, list(ninja, R.id.fifth));
  }

  /** Ranks are separated by "; ", users tied in a rank by " " and may come in any order. */
  private static void assertRanked(String ranks, List<String> names) {
    // Works on a copy so that names stays whole for the failure messages.
    List<String> got = new ArrayList<>(names);
    for (String rank : ranks.split("; ")) {
      List<String> tied = new ArrayList<>(Arrays.asList(rank.split(" ")));
      // Takes as many leading names as the rank holds, or fewer if the list runs out. For example,
      // ranks "a; b c" against [a, c, b] take [a], then [c, b]; that pair is sorted to [b, c] and
      // matches.
      List<String> head = new ArrayList<>(got.subList(0, Math.min(tied.size(), got.size())));
      got.subList(0, head.size()).clear();
      tied.sort(null);
      head.sort(null);
      // A list that runs short leaves head smaller than tied, and the assertion fails here with
      // the full list as its message.
      assertEquals(names.toString(), tied, head);
    }
    // Names left over after the last rank mean the list is longer than expected.
    assertEquals(names.toString(), List.of(), got);
  }

  @Test
  public void ninjaKeepsQuietCaptionersAndDailyPostersOnly() throws Exception {
    // Feed times are in seconds, so each oldest-photo time is now minus a number of days times
    // 86400.
    long now = System.currentTimeMillis() / 1000;
    feed(1, "quiet", 10, 3, now - 20 * 86400);
    feed(2, "chatty", 10, 4, now - 5 * 86400);
    feed(3, "silent", 6, 0, now - 2 * 86400);
    feed(4, "slow", 2, 2, now - 4 * 86400);
    NinjaPackage ninja = driver.app().getNinjaPackage();
    // The lists are compared in order. With these four feeds, slow (2 photos, 2 captions over 4
    // days) is expected in neither list.
    assertEquals(Arrays.asList("silent", "quiet"), names(ninja.getPhotoMonk()));
    assertEquals(Arrays.asList("silent", "chatty"), names(ninja.getPhotoMonsters()));
  }

  /**
   * Stores the friend as one of my followers and stores a feed row under the same id. The Ninja
   * lists are then read from these two records.
   */
  private static void feed(long id, String name, int photos, int captions, long oldest) throws Exception {
    Friend friend = new Friend();
    friend.setInstagramId(id);
    friend.setName(name);
    HelperFactory.getHelper().getMyFollowerDao().create(new Follower(friend));
    UserFeed feed = new UserFeed();
    feed.setUserId(id);
    feed.setPhotosCount(photos);
    feed.setCaptionCount(captions);
    feed.setLastPhotoCreatedTime(oldest);
    HelperFactory.getHelper().getUserPhotoDao().addUserFeed(feed);
  }

  private static List<String> names(List<? extends Friend> friends) {
    List<String> names = new ArrayList<>();
    for (Friend f : friends) names.add(f.getName());
    return names;
  }

  /**
   * Native graphics mode makes draw paint real pixels, so the snapshots can be counted and
   * compared.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theDessertFallsOnceAfterTheLoadAndBackClosesIt() throws Exception {
    driver.loadAll();
    startMain();
    DessertFragment dessert = (DessertFragment) main.getSupportFragmentManager().findFragmentByTag("dessert");
    // While the dessert shows, the drawer is locked closed; once the dessert is removed, the
    // drawer is unlocked again.
    assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.getDrawer().getDrawerLockMode(Gravity.LEFT));
    View flakes = dessert.getView().findViewById(R.id.flakeView);
    Bitmap first = snapshot(flakes);
    AppDriver.idleFor(300);
    Bitmap later = snapshot(flakes);
    assertTrue(painted(first) > 0);
    // A non-empty first frame that differs from a frame 300 ms later shows that the flakes are
    // drawn and moving.
    assertFalse(first.sameAs(later));

    // The first back stops the flakes and shows the share view. The second back removes the
    // fragment, and the third leaves the activity.
    main.onBackPressed();
    assertEquals(View.VISIBLE, dessert.getView().findViewById(R.id.dessertShareView).getVisibility());
    assertEquals(View.VISIBLE, dessert.getView().findViewById(R.id.sharePreview5).getVisibility());
    assertEquals(View.GONE, flakes.getVisibility());
    main.onBackPressed();
    AppDriver.idleFor(100);
    assertFalse(dessert.isAdded());
    assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.getDrawer().getDrawerLockMode(Gravity.LEFT));
    main.onBackPressed(); // back on the last screen leaves
    assertTrue(main.isFinishing());

    // A fresh start after the load shows no dessert: it falls only once.
    startMain();
    assertNull(main.getSupportFragmentManager().findFragmentByTag("dessert"));
  }

  private static Bitmap snapshot(View v) {
    // The bitmap takes the view's laid-out size; a zero width or height would make createBitmap
    // throw.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b;
  }

  private static int painted(Bitmap b) {
    int n = 0;
    // Samples every second pixel in each direction, about a quarter of the area, and counts those
    // whose value is not zero.
    for (int x = 0; x < b.getWidth(); x += 2) for (int y = 0; y < b.getHeight(); y += 2) if (b.getPixel(x, y) != 0) n++;
    return n;
  }
}
