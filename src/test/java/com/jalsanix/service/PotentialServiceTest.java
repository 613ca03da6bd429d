/*
 * Runs the people-you-may-know feature end to end under Robolectric, with the AppDriver rule
 * standing in for the app and loadAll called before each test. The first test starts from the main
 * drawer screen and opens the list. It then starts a load and runs the service the click queued,
 * checking the rows, the ready toast, the hourly refusal and finally the ninja friends list. The
 * second test builds PotentialService directly and records its broadcasts, then checks the stored
 * potentials and links after a load and after a reload. tearDown matters because purchases
 * recorded with the billing helper live in a static set shared by every test in the JVM.
 */
package com.jalsanix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.billing.IabHelper;
import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.Relationship;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** People you may know: loading them from the list, PotentialService and the two lists showing them. */
@RunWith(RobolectricTestRunner.class)
public class PotentialServiceTest {
  @Rule
  public final AppDriver driver = new AppDriver();

  @Before
  public void setUp() {
    driver.loadAll();
  }

  @After
  public void tearDown() {
    // Without this, the product the first test records as owned would stay owned for every later
    // test in the same JVM.
    IabHelper.clearPurchasesForTest();
  }

  /** Each row as "username column", the column being the in-common or mutuals count. */
  private static List<String> rows(UserListActivity list) {
    // Each row comes straight from the adapter through getView(i, null, view), so rows are read in
    // adapter order even if the ListView has not laid them out.
    ListView view = list.findViewById(R.id.userListView);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < view.getAdapter().getCount(); i++) {
      View row = view.getAdapter().getView(i, null, view);
      rows.add(((TextView) row.findViewById(R.id.userName)).getText() + " "
          + ((TextView) row.findViewById(R.id.commentText)).getText());
    }
    return rows;
  }

  private UserListActivity follow(ActivityController<MainDrawerActivity> main) throws Exception {
    // The main activity is paused first, as it would be when the list opens over it; the wait on
    // userListLoader being GONE keeps rows from being read before the list has loaded.
    main.pause();
    UserListActivity list = (UserListActivity) driver.followStartedActivity();
    AppDriver.idleUntil("the list", () -> list.findViewById(R.id.userListLoader).getVisibility() == View.GONE);
    return list;
  }

  @Test
  public void loadedFromTheirListPeopleYouMayKnowShowThereAndAmongNinjaFriends() throws Exception {
    // This is recorded before the activity is built, and queryInventoryAsync copies the owned set
    // at call time, so the inventory the activity receives already holds the product.
    IabHelper.recordPurchaseForTest("com.jalsanix.fellowship");
    ActivityController<MainDrawerActivity> main = Robolectric.buildActivity(MainDrawerActivity.class, new Intent()).setup();
    AppDriver.idleFor(500);
    main.get().findViewById(R.id.peopleYouMayKnow).findViewById(R.id.clickHandle).performClick();
    AppDriver.idleFor(600);
    UserListActivity pymk = follow(main);
    View controls = pymk.findViewById(R.id.pymkControls);
    assertEquals(View.VISIBLE, controls.getVisibility());

    pymk.findViewById(R.id.loadPotentials).performClick();
    // The progress bar and loading text show at once on the click, before any service work has
    // run.
    assertEquals(View.VISIBLE, pymk.findViewById(R.id.potentialProgressBar).getVisibility());
    assertEquals(pymk.getString(R.string.loading_potentials),
        ((TextView) pymk.findViewById(R.id.loadPotentialsText)).getText().toString());
    // The click only queues the service start; runStartedService runs it, and the controls hide
    // only when loading is done.
    driver.runStartedService();
    AppDriver.idleUntil("potentials", () -> controls.getVisibility() == View.GONE);
    AppDriver.idleFor(500);
    // The counts match the following counts stored for these two (2/0 and 1/0 in assertStored),
    // the only potentials with no mutuals.
    assertEquals(List.of("omar.lens 2", "pia.moves 1"), rows(pymk));
    assertEquals(View.VISIBLE, pymk.findViewById(R.id.userListView).getVisibility());
    assertTrue(((ProgressBar) pymk.findViewById(R.id.potentialProgressBar)).getProgress() > 50);
    // In front, the list gets the toast rather than the notification.
    AppDriver.idleUntil("ready toast", () -> ShadowToast.showedToast(pymk.getString(R.string.potentials_ready_toast)));

    // A second load within the hour is refused.
    shadowOf(pymk).clickMenuItem(R.id.refresh);
    AppDriver.idleUntil("refusal", () -> ShadowToast.showedToast(pymk.getString(
        R.string.not_to_load_potentials_more_than_once_a_hour)));
    // No service intent was queued, so the refusal comes before any start.
    assertNull(driver.shadowApp().getNextStartedService());

    pymk.onBackPressed();
    main.resume();
    main.get().getMenu().getView().findViewById(R.id.ninja).performClick();
    AppDriver.idleFor(500);
    main.get().findViewById(R.id.sixth).findViewById(R.id.background).performClick();
    List<String> ninjaFriends = rows(follow(main));
    // These mutual counts match assertStored: kai.surf 4/2 and lena.s 3/2 lead with 2 each.
    assertEquals(List.of("kai.surf 2", "lena.s 2"), ninjaFriends.subList(0, 2));
    // milo_b and nora.writes tie at 1, so their order is not asserted; the double-brace subclass
    // copies the two rows and sorts them by name before comparing.
    assertEquals(List.of("milo_b 1", "nora.writes 1"), new ArrayList<>(ninjaFriends.subList(2, 4)) {{ sort(null); }});
    // Four rows means omar.lens and pia.moves, with no mutuals, are left out of this list.
    assertEquals(4, ninjaFriends.size());
  }

  @Test
  public void serviceStoresPotentialsAndLinksReportingProgressFinishAndNotification() throws Exception {
    List<String> sent = new ArrayList<>();
    IntentFilter filter = new IntentFilter(PotentialService.POTENTIAL_PROGRESS_ACTION);
    filter.addAction(DataService.STEP_FINISHED);
    driver.app().registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent i) {
        // A STEP_FINISHED broadcast carries "step" and is recorded by its value; a progress
        // broadcast is recorded as its float, and -1.0 would mean stepProgress was missing.
        sent.add(i.hasExtra("step") ? "" + i.getSerializableExtra("step") : "" + i.getFloatExtra("stepProgress", -1));
      }
    }, filter);
    Intent intent = new Intent(PotentialService.UPDATE_POTENTIALS_ACTION).setPackage(driver.app().getPackageName());
    // create only runs onCreate, so onStartCommand is called by hand; the same service object is
    // reused for the reload.
    PotentialService service = Robolectric.buildService(PotentialService.class, intent).create().get();
    service.onStartCommand(intent, 0, 1);
    // isRunning is still true after onStartCommand returns, so the work goes on afterwards and the
    // test waits for the POTENTIAL finish.
    assertTrue(PotentialService.isRunning());
    AppDriver.idleUntil("potentials", () -> sent.contains("POTENTIAL"));
    assertFalse(PotentialService.isRunning());
    assertTrue(FollowPreferencesConstants.werePotentialsEverLoaded(driver.app()));

    // One progress report a friend (ten of them: the followings, then the other followers), then the finish.
    assertEquals(List.of("0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1.0", "POTENTIAL"), sent);
    // With no activity in front, the finish shows as notification 0 instead of the toast the first
    // test sees.
    Notification note = shadowOf((NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(0);
    assertEquals(driver.app().getString(R.string.potentials_ready_notification),
        shadowOf(note).getContentText().toString());

    assertStored();
    // A reload replaces what the first load stored.
    sent.clear();
    // A new startId on the same service; the second assertStored proves the counts and the 12
    // links were replaced, not added twice.
    service.onStartCommand(intent, 0, 2);
    AppDriver.idleUntil("reload", () -> sent.contains("POTENTIAL"));
    assertStored();
  }

  /** Who my friends follow, with how many of them follow each and how many are followed back. */
  private static void assertStored() throws Exception {
    List<String> potentials = new ArrayList<>();
    for (Potential p : HelperFactory.getHelper().getPotentialDao().queryForAll()) {
      potentials.add(p.getName() + " " + p.getFollowingCount() + "/" + p.getMutualCount());
    }
    // Sorted because the order queryForAll returns is not asserted.
    potentials.sort(null);
    assertEquals(List.of("kai.surf 4/2", "lena.s 3/2", "milo_b 1/1", "nora.writes 1/1", "omar.lens 2/0",
        "pia.moves 1/0"), potentials);
    List<Relationship> links = HelperFactory.getHelper().getRelationshipDao().queryForAll();
    // 12 equals the sum of the following counts above, 4+3+1+1+2+1.
    assertEquals(12, links.size());
    List<String> inCommon = new ArrayList<>();
    for (Friend f : HelperFactory.getHelper().getPotentialDao().getInCommon(2000111, true)) inCommon.add(f.getName());
    assertEquals(List.of("anna.k", "jade.gallery"), inCommon);
  }
}
