/*
 * Exercises ProfileActivity end to end against ApiServer. Each test signs in first. A test that
 * reaches a profile through a list, whose rows come from the loaded data, uses loadAll; a test
 * that starts the profile straight from a Friend extra through open() uses signIn. Checks wait on
 * the paused looper with AppDriver.idleUntil, then compare the screen with what the server's API
 * reports through api(), or with the table of follows read through HelperFactory.
 */
package com.jalsanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Friend;
import com.jalsanix.view.FollowButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: header, counts, friends in common, photo grid, follow button, Instagram button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
  @Rule
  public final AppDriver driver = new AppDriver();

  /** Taps the row of the user in the list of that mode and returns the profile it opens. */
  private ProfileActivity openFromList(UserListActivity.Mode mode, String username) throws Exception {
    // The mode extra selects which of the loaded lists UserListActivity shows.
    UserListActivity list = driver.launch(UserListActivity.class, new Intent().putExtra("mode", mode));
    ListView rows = list.findViewById(R.id.userListView);
    AppDriver.idleUntil("list", () -> rows.getVisibility() == View.VISIBLE);
    for (int i = 0; i < rows.getCount(); i++) {
      // Rows are built fresh from the adapter rather than taken from laid-out children, so every
      // position can be read and clicked, even one that is off screen.
      View row = rows.getAdapter().getView(i, null, rows);
      if (username.equals(((TextView) row.findViewById(R.id.userName)).getText().toString())) {
        row.performClick();
        // The click queues the profile start, and followStartedActivity launches it with the
        // queued intent.
        return (ProfileActivity) driver.followStartedActivity();
      }
    }
    throw new AssertionError("No row for " + username);
  }

  private ProfileActivity open(long id, String username) {
    Friend user = new Friend();
    user.setInstagramId(id);
    user.setName(username);
    // The avatar points at an image served by ApiServer, so loading it goes to the test server.
    user.setAvatarLink(driver.server.base() + "images/user_red.png");
    return driver.launch(ProfileActivity.class, new Intent().putExtra("profile", user));
  }

  private static ListAdapter grid(ProfileActivity profile) {
    ListView list = profile.findViewById(R.id.profileListView);
    // Unwrapping skips the ListView's header views, so counts and positions cover only the
    // adapter's own rows. Those rows include a footer row of the adapter's own while more pages
    // remain.
    return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  private static boolean hasBitmap(ImageView view) {
    return view.getDrawable() instanceof BitmapDrawable;
  }

  /** What the stand-in answers the signed-in user for the path. */
  private String api(String path) throws Exception {
    String token = FollowApp.getAccount().getInstagramAccessToken();
    // Every request carries count=200 and the signed-in user's token; the body comes back as raw
    // text, and try-with-resources closes the stream.
    try (InputStream in = new URL(driver.server.base() + path + "?count=200&access_token=" + token).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private String myFollows() throws Exception {
    // Callers search this raw JSON text for a username, which is a substring check.
    return api("v1/users/self/follows");
  }

  @Test
  public void rowOpensProfileWithCountsCommonsAndPhotosAndCommonFriendOpensTheirs() throws Exception {
    // loadAll is needed because the list rows come from the app's stored data.
    driver.loadAll();
    ProfileActivity profile = openFromList(UserListActivity.Mode.FOLLOWINGS, "anna.k");
    assertEquals("@anna.k", profile.getActionBar().getTitle());
    assertEquals("Anna Kowal", profile.getActionBar().getSubtitle());
    TextView followers = profile.findViewById(R.id.followersCount);
    AppDriver.idleUntil("counts", () -> followers.getText().length() > 0);
    JSONObject counts = new JSONObject(api("v1/users/2000101")).getJSONObject("data").getJSONObject("counts");
    // Counts are compared with the API's own strings, so a followed_by of 57 must show as "57".
    assertEquals(counts.getString("followed_by"), followers.getText().toString());
    assertEquals(counts.getString("follows"), ((TextView) profile.findViewById(R.id.followingCount)).getText().toString());
    // The loader is hidden once the counts are shown.
    assertEquals(View.GONE, profile.findViewById(R.id.followersLoader).getVisibility());

    // Anna follows sam, ben, kai and ivan: ben and ivan are in sam's lists.
    LinearLayout commons = profile.findViewById(R.id.commonsLayout);
    AppDriver.idleUntil("friends in common", () -> commons.getVisibility() == View.VISIBLE);
    // While friends in common are shown, the banner stays hidden.
    assertEquals(View.GONE, profile.findViewById(R.id.banner).getVisibility());
    assertEquals("2", ((TextView) profile.findViewById(R.id.commonCount)).getText().toString());
    assertEquals("ben_travels", ((TextView) commons.getChildAt(0).findViewById(R.id.name)).getText().toString());
    assertEquals("ivan.sound", ((TextView) commons.getChildAt(1).findViewById(R.id.name)).getText().toString());

    // Her three photos fill one row; the last page drops the footer.
    ListView list = profile.findViewById(R.id.profileListView);
    // Three photos fill exactly one row of three, and because no further page remains no footer
    // row is added, so the count is 1.
    AppDriver.idleUntil("photos", () -> grid(profile).getCount() == 1);
    View row = grid(profile).getView(0, null, list);
    ImageView third = row.findViewById(R.id.third);
    // The row's third image gets a bitmap only after its download; the avatar is then checked
    // without waiting.
    AppDriver.idleUntil("thumbnails", () -> hasBitmap(third));
    assertTrue(hasBitmap((ImageView) profile.findViewById(R.id.avatar)));
    // The open button is enabled once the profile's media link has arrived.
    assertTrue(profile.findViewById(R.id.openInInstagram).isEnabled());

    // Tapping a friend in common opens that friend's own profile, which loads its own counts in
    // turn.
    commons.getChildAt(0).performClick();
    ProfileActivity ben = (ProfileActivity) driver.followStartedActivity();
    assertEquals("@ben_travels", ben.getActionBar().getTitle());
    TextView benFollowers = ben.findViewById(R.id.followersCount);
    AppDriver.idleUntil("counts", () -> benFollowers.getText().length() > 0);
  }

  @Test
  public void gridLoadsNextPageOnScrollAndPrivateUserShowsText() throws Exception {
    driver.signIn();
    // star.ada has 20 photos: a page of 18, then 2 more.
    ProfileActivity profile = open(11830955, "star.ada");
    ListView list = profile.findViewById(R.id.profileListView);
    // 18 photos fill six rows of three, and position 6 holds the footer row while a further page
    // remains, which makes 7 rows.
    AppDriver.idleUntil("first page", () -> grid(profile).getCount() == 7);
    assertEquals("footer", grid(profile).getView(6, null, list).getTag());
    // Selecting the last position scrolls to the footer, which triggers the load of the next page.
    list.setSelection(list.getCount() - 1);
    // Row 6 is rebuilt on every check, so its tag changes once the two extra photos replace the
    // footer.
    AppDriver.idleUntil("next page", () -> !"footer".equals(grid(profile).getView(6, null, list).getTag()));
    View last = grid(profile).getView(6, null, list);
    assertEquals(View.VISIBLE, last.findViewById(R.id.second).getVisibility());
    // 20 photos leave two in the last row. The empty third cell is INVISIBLE, so it keeps its
    // space, and the count stays at 7.
    assertEquals(View.INVISIBLE, last.findViewById(R.id.third).getVisibility());
    assertEquals(7, grid(profile).getCount());

    // A second profile opens in the same test without a new sign-in.
    ProfileActivity hana = open(2000108, "hana.private");
    TextView empty = hana.findViewById(R.id.emptyProfileText);
    AppDriver.idleUntil("private text", () -> empty.getVisibility() == View.VISIBLE);
    assertEquals(hana.getString(R.string.private_user_error), empty.getText().toString());
    assertEquals(0, grid(hana).getCount());
  }

  @Test
  public void followButtonFollowsAndUnfollows() throws Exception {
    driver.loadAll();
    ProfileActivity profile = openFromList(UserListActivity.Mode.FOLLOWERS, "eli_runs");
    Button button = profile.findViewById(R.id.followBtn);
    assertEquals("Follow", button.getText().toString());

    // Each click waits for the server's answer before the label flips; after that, both the
    // server's list of follows and the local table are checked.
    button.performClick();
    AppDriver.idleUntil("follow", () -> "Unfollow".contentEquals(button.getText()));
    assertTrue(myFollows().contains("eli_runs"));
    // The local table is checked by the user's numeric id, while the server's list is searched by
    // name.
    assertNotNull(HelperFactory.getHelper().getMyFollowingDao().getFollowingById(2000105));

    button.performClick();
    AppDriver.idleUntil("unfollow", () -> "Follow".contentEquals(button.getText()));
    assertFalse(myFollows().contains("eli_runs"));
    assertNull(HelperFactory.getHelper().getMyFollowingDao().getFollowingById(2000105));
  }

  @Test
  public void followOfPrivateUserIsRequestedAndErrorsResetTheButton() throws Exception {
    driver.signIn();
    Button button = open(2000108, "hana.private").findViewById(R.id.followBtn);
    button.performClick();
    // A private user's follow is only requested, so no row is added to the local table.
    AppDriver.idleUntil("requested", () -> "Requested".contentEquals(button.getText()));
    assertNull(HelperFactory.getHelper().getMyFollowingDao().getFollowingById(2000108));

    // The stand-in refuses a follow or unfollow of oneself.
    ProfileActivity self = open(1234567, "sam.rivers");
    Button own = self.findViewById(R.id.followBtn);
    // After the refusal, the button falls back to its previous label and the toast shows
    // could_not_follow.
    own.performClick();
    AppDriver.idleUntil("follow error", () -> "Follow".contentEquals(own.getText()) && ShadowToast.getLatestToast() != null);
    assertEquals(self.getString(R.string.could_not_follow), ShadowToast.getTextOfLatestToast());
    ((FollowButton) self.findViewById(R.id.followButton)).setFollowState(FollowButton.State.FOLLOWING);
    // The state was forced to following above, so this click attempts an unfollow, which the
    // server also refuses.
    own.performClick();
    AppDriver.idleUntil("unfollow error", () -> "Unfollow".contentEquals(own.getText())
        && self.getString(R.string.could_not_unfollow).equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void openInInstagramStartsTheAppOrOffersTheStore() throws Exception {
    driver.signIn();
    ProfileActivity profile = open(2000101, "anna.k");
    View open = profile.findViewById(R.id.openInInstagram);
    // The button stays disabled until the profile's media link has loaded.
    AppDriver.idleUntil("media link", open::isEnabled);

    // With no such package installed, the click shows a dialog instead of starting the app.
    open.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(profile.getString(R.string.instagram_is_not_installed_dialog_title),
        shadowOf(dialog).getTitle().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // 100 ms of looper time runs 7 frames, or 112 ms, before the queued store intent is read.
    AppDriver.idleFor(100);
    assertEquals("market://details?id=com.instagram.android",
        driver.shadowApp().getNextStartedActivity().getDataString());

    PackageInfo instagram = new PackageInfo();
    instagram.packageName = "com.instagram.android";
    // Once the package is registered with the shadow package manager, the same click sends a view
    // intent to that package instead.
    shadowOf(profile.getPackageManager()).installPackage(instagram);
    open.performClick();
    Intent view = driver.shadowApp().getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("com.instagram.android", view.getPackage());
    // The data is a post link on the test server, under its "p/" path.
    assertTrue(view.getDataString().startsWith(driver.server.base() + "p/"));
  }
}
