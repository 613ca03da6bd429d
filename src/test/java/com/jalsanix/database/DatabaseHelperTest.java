/*
 * Works on the same database the app reaches through HelperFactory.getHelper, and reads back the
 * last posted notification through the notification manager's shadow. friends builds Friend
 * subclasses with given ids and names "user<id>", and ids turns results into sorted id sets, so
 * checks ignore row order. The tests cover follower diffs and their notifications, mutuals, the
 * merging of potentials found through several friends, and onUpgrade for each version step.
 */
package com.jalsanix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.j256.ormlite.table.TableUtils;
import com.jalsanix.R;
import com.jalsanix.dao.MyFollowerDao;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.Relationship;
import com.jalsanix.dto.UserFeed;
import com.jalsanix.util.NotificationUtil;
import com.sydaro.app.MobbApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The database as the app reaches it through HelperFactory: follower history, mutuals, potentials, upgrades. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
  private Context app;
  private DatabaseHelper helper;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    helper = HelperFactory.getHelper();
    notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /**
   * newInstance needs a public no-argument constructor on each Friend subclass; any failure
   * surfaces as the test's exception.
   */
  private static <T extends Friend> List<T> friends(Class<T> type, long... ids) throws Exception {
    List<T> list = new ArrayList<T>();
    for (long id : ids) {
      T friend = type.newInstance();
      friend.setInstagramId(id);
      friend.setName("user" + id);
      list.add(friend);
    }
    return list;
  }

  /**
   * A TreeSet drops order and duplicates, so comparisons check only which ids are present.
   */
  private static TreeSet<Long> ids(List<? extends Friend> list) {
    TreeSet<Long> ids = new TreeSet<Long>();
    for (Friend friend : list) ids.add(friend.getInstagramId());
    return ids;
  }

  private static TreeSet<Long> set(Long... ids) {
    return new TreeSet<Long>(Arrays.asList(ids));
  }

  private String lastNotificationText() {
    Notification notification = notifications.getNotification(0);
    // Reads the notification with id 0, which these follower updates reuse, so it holds the latest
    // one; null means nothing was posted.
    return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  @Test
  public void followerUpdatesGiveGainedLostMutualsAndNotification() throws Exception {
    MyFollowerDao followers = helper.getMyFollowerDao();
    followers.updateFollowers(app, friends(Follower.class, 1, 2, 3));
    // The first load is the baseline: nothing gained or lost, nothing posted.
    assertEquals(set(), ids(followers.getFollowersGained()));
    assertEquals(set(), ids(followers.getFollowersLost()));
    assertNull(lastNotificationText());

    followers.updateFollowers(app, friends(Follower.class, 2, 3, 4, 5));
    assertEquals(set(2L, 3L, 4L, 5L), ids(followers.getFollowers()));
    // From {1, 2, 3} to {2, 3, 4, 5}: 4 and 5 are gained and 1 is lost, and the notification
    // reports the one loss, in the singular.
    assertEquals(set(4L, 5L), ids(followers.getFollowersGained()));
    assertEquals(set(1L), ids(followers.getFollowersLost()));
    assertEquals(app.getString(R.string.unfollow_push).replace("<N>", "1").replace("followers", "follower"),
        lastNotificationText());

    // Mutuals are current followers I follow: 1 has left, 9 does not follow me.
    helper.getMyFollowingDao().addFriends(friends(Following.class, 1, 3, 9));
    List<Friend> mutuals = followers.getMutuals();
    assertEquals(set(3L), ids(mutuals));
    // Adding to the result must not throw, so getMutuals returns a list the caller may change.
    mutuals.add(new Friend());

    // A returning follower leaves the lost list and counts as gained.
    followers.updateFollowers(app, friends(Follower.class, 1, 2, 3, 4, 5));
    assertEquals(set(), ids(followers.getFollowersLost()));
    // Gained accumulates: 1 returns, so gained becomes {1, 4, 5}, and the notification reports the
    // single follower gained by this update.
    assertEquals(set(1L, 4L, 5L), ids(followers.getFollowersGained()));
    assertEquals(app.getString(R.string.followers_gained_push).replace("<N>", "1").replace("followers", "follower"),
        lastNotificationText());
  }

  @Test
  public void potentialsOfTwoFriendsMergeAndShareInCommon() throws Exception {
    helper.getMyFollowingDao().addFriends(friends(Following.class, 10));
    // Friend 10 comes from the followings and friend 20 from the followers, so in-common lookups
    // draw on both tables.
    helper.getMyFollowerDao().updateFollowers(app, friends(Follower.class, 20));
    // Friend 10 follows 100 (who follows back) and 200; friend 20 follows 100.
    addPotentials(10, new long[] {100, 200}, new boolean[] {true, false});
    addPotentials(20, new long[] {100}, new boolean[] {false});

    Potential merged = helper.getPotentialDao().queryForId(100L);
    // Potential 100 was added by two friends, so its following count is 2, and only friend 10's
    // link is mutual, giving a mutual count of 1.
    assertEquals(2, merged.getFollowingCount());
    assertEquals(1, merged.getMutualCount());
    // Potentials with a mutual link count as strong and the rest as weak; getInCommon with true
    // keeps only the friends whose link is mutual.
    assertEquals(set(100L), ids(helper.getPotentialDao().getStrongPotentials()));
    assertEquals(set(200L), ids(helper.getPotentialDao().getWeakPotentials()));
    assertEquals(set(10L, 20L), ids(helper.getPotentialDao().getInCommon(100, false)));
    assertEquals(set(10L), ids(helper.getPotentialDao().getInCommon(100, true)));
  }

  private void addPotentials(long friendId, long[] potentialIds, boolean[] mutual) throws Exception {
    List<Potential> potentials = friends(Potential.class, potentialIds);
    List<Relationship> relationships = new ArrayList<Relationship>();
    for (int i = 0; i < potentialIds.length; i++) {
      // Each row starts with a mutual count of 0 or 1 for this one friend; merging with earlier
      // rows adds them up, as checked above.
      potentials.get(i).setMutualCount(mutual[i] ? 1 : 0);
      Relationship relationship = new Relationship();
      relationship.setFriendId(friendId);
      relationship.setPotentialId(potentialIds[i]);
      relationship.setMutual(mutual[i]);
      relationships.add(relationship);
    }
    // Potentials are stored before the relationships that refer to them by id.
    helper.getPotentialDao().addPotentials(potentials);
    helper.getRelationshipDao().addRelationships(relationships);
  }

  private void upgrade(int from, int to) {
    // Calls onUpgrade directly on the live database, so each version step can be run on chosen
    // data.
    helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), from, to);
  }

  @Test
  public void upgradesKeepOrRebuildTables() throws Exception {
    SharedPreferences prefs = app.getSharedPreferences(MobbApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
    // Nonzero update times make it visible whether the upgrade resets them; a sum of 0 shows both
    // were set to 0.
    prefs.edit().putLong("lastUpdateTime", 5L).putLong("likesLastUpdateTime", 5L).commit();
    helper.getMyFollowerDao().updateFollowers(app, friends(Follower.class, 1));
    UserFeed feed = new UserFeed();
    feed.setUserId(1);
    helper.getUserPhotoDao().addUserFeed(feed);

    // 2 -> 3 rebuilds only UserFeed and zeroes the update times.
    upgrade(2, 3);
    assertEquals(1, helper.getMyFollowerDao().getFollowers().size());
    assertEquals(0, helper.getUserPhotoDao().getAllUserFeeds().size());
    assertEquals(0L, prefs.getLong("lastUpdateTime", -1) + prefs.getLong("likesLastUpdateTime", -1));

    // 1 -> 2 adds the UserFeed table a version 1 database lacks and announces the ninja package.
    TableUtils.dropTable(helper.getConnectionSource(), UserFeed.class, false);
    upgrade(1, 2);
    helper.getUserPhotoDao().addUserFeed(feed);
    assertEquals(1, helper.getMyFollowerDao().getFollowers().size());
    assertEquals(app.getString(R.string.new_ninja_package_push), lastNotificationText());

    // Any other step, such as 1 -> 3, drops every table and rebuilds them empty.
    upgrade(1, 3);
    assertEquals(0, helper.getMyFollowerDao().getFollowers().size());
    assertEquals(0, helper.getUserPhotoDao().getAllUserFeeds().size());
  }

  @Test
  public void tappingTheLatestFollowersNotificationTellsItsOwnType() throws Exception {
    MyFollowerDao followers = helper.getMyFollowerDao();
    // Baseline {1, 2}, then 2 leaves, then 3 arrives, so the latest notification is a
    // follower-gained one.
    followers.updateFollowers(app, friends(Follower.class, 1, 2));
    followers.updateFollowers(app, friends(Follower.class, 1));
    followers.updateFollowers(app, friends(Follower.class, 1, 3));
    Intent tap = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
    // The main screen reports the push it was opened from under this name.
    assertEquals(NotificationUtil.FOLLOWERS_GAINED, NotificationUtil.getNotificationAnalyticsName(tap.getIntExtra("push", 0)));
  }
}
