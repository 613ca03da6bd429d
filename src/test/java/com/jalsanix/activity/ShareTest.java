/*
 * Drives the share screen under Robolectric with native graphics, so card bitmaps are really
 * rendered and their pixels can be probed. The share helper opens a user list, invokes its share
 * action, follows the started ShareActivity and waits until each preview holds a finished
 * 640-pixel-wide bitmap. assertDrawn then checks that a chosen point shows something other than
 * the background. Tests either load all data through the AppDriver rule, or sign in only and drop
 * tables, or stop the server, to see how cards behave when data or avatars are missing.
 */
package com.jalsanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Comment;
import com.jalsanix.dto.Like;
import com.jalsanix.view.ShareView;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The share screen opened from the lists: its cards drawn from the loaded data, and Share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
  /**
   * Preview views in page order: card i is read from index i, so at most five pages can be
   * checked, as many as the perfect-match screen has.
   */
  private static final int[] PREVIEWS = {R.id.sharePreview1, R.id.sharePreview2, R.id.sharePreview3,
      R.id.sharePreview4, R.id.sharePreview5};
  /**
   * Each test goes through this rule to launch activities, follow the ones they start, run started
   * services and reach the server.
   */
  @Rule
  public final AppDriver driver = new AppDriver();

  /** Opens the list, taps its share action and waits until every card of the share screen is drawn. */
  private Bitmap[] share(UserListActivity.Mode mode, ShareView.Mode shareMode, int pages) throws Exception {
    UserListActivity list = driver.launch(UserListActivity.class, new Intent().putExtra("mode", mode));
    ListView rows = list.findViewById(R.id.userListView);
    // Waiting for the rows to become visible ensures the list's data has loaded before its share
    // action is invoked.
    AppDriver.idleUntil("list", () -> rows.getVisibility() == View.VISIBLE);
    list.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
    ShareActivity share = (ShareActivity) driver.followStartedActivity();
    // The list picks the card mode and page count and passes them as extras; for example, the
    // RATING list asks for two pages.
    assertEquals(shareMode, share.getIntent().getSerializableExtra("mode"));
    assertEquals(pages, share.getIntent().getIntExtra("pageCount", 0));
    Bitmap[] cards = new Bitmap[pages];
    for (int i = 0; i < pages; i++) {
      ImageView preview = share.findViewById(PREVIEWS[i]);
      // Only a BitmapDrawable 640 pixels wide counts as a finished card, so the wait skips
      // anything set earlier, such as the 1-pixel bitmap an empty card shows.
      AppDriver.idleUntil(shareMode + " card " + i, () -> preview.getDrawable() instanceof BitmapDrawable
          && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 640);
      cards[i] = ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }
    return cards;
  }

  /** Something of the data (an avatar) is drawn at the point: it is opaque and not the card's background. */
  private static void assertDrawn(Bitmap card, int x, int y) {
    int pixel = card.getPixel(x, y);
    assertEquals(255, Color.alpha(pixel));
    // Pixel (5, 5) near the corner is taken as the card background, so an opaque pixel of another
    // colour means an image was drawn at the point.
    assertNotEquals(card.getPixel(5, 5), pixel);
  }

  @Test
  public void listsShareTheirCardsAndShareSendsTheImageToInstagram() throws Exception {
    driver.loadAll();
    // Registering a package with this name in the shadow package manager lets the Share button
    // address its intent to it, as checked further down.
    PackageInfo instagram = new PackageInfo();
    instagram.packageName = "com.instagram.android";
    shadowOf(driver.app().getPackageManager()).installPackage(instagram);

    Bitmap[] rating = share(UserListActivity.Mode.RATING, ShareView.Mode.RATING, 2);
    assertDrawn(rating[0], 320, 200); // my avatar
    assertDrawn(rating[0], 320, 535); // the celebrity I am as cool as
    assertDrawn(rating[1], 183, 226); // the best rated friend
    assertDrawn(share(UserListActivity.Mode.TOP_LIKERS, ShareView.Mode.LIKERS, 1)[0], 106, 350);
    assertDrawn(share(UserListActivity.Mode.ACTIVE_FOLLOWERS, ShareView.Mode.ACTIVE_FOLLOWERS, 1)[0], 322, 203);
    Bitmap[] matches = share(UserListActivity.Mode.PERFECT_MATCHES, ShareView.Mode.PERFECT_MATCH, 5);
    for (Bitmap match : matches) {
      assertDrawn(match, 404, 280); // me
      assertDrawn(match, 541, 380); // the match
    }
    // The match's point differs between the first two pages, so each page draws its own match and
    // does not repeat the first.
    assertNotEquals(matches[0].getPixel(541, 380), matches[1].getPixel(541, 380));

    // driver.current is the perfect-match share screen from the last share call, so the image sent
    // is one of its cards.
    driver.current.findViewById(R.id.shareButton).performClick();
    Intent send = driver.shadowApp().getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/*", send.getType());
    assertEquals("com.instagram.android", send.getPackage());
    // The stream extra is a Uri to a file the share wrote; decoding it at full width shows that
    // the whole card was saved.
    File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    Bitmap sent = BitmapFactory.decodeFile(image.getPath());
    assertEquals(640, sent.getWidth());
  }

  private ImageView card(ShareView.Mode mode) {
    // Opens the share screen directly with one page and no list, so only the card's own loading
    // runs.
    ShareActivity share = driver.launch(ShareActivity.class, new Intent().putExtra("mode", mode).putExtra("pageCount", 1));
    return share.findViewById(PREVIEWS[0]);
  }

  @Test
  public void cardsOfListsThatCannotBeReadLeaveTheShareScreenEmpty() throws Exception {
    driver.signIn();
    ConnectionSource db = HelperFactory.getHelper().getConnectionSource();
    // With the Like and Comment tables gone, the queries behind the likers and active-followers
    // cards fail.
    TableUtils.dropTable(db, Like.class, false);
    TableUtils.dropTable(db, Comment.class, false);
    for (ShareView.Mode mode : List.of(ShareView.Mode.LIKERS, ShareView.Mode.ACTIVE_FOLLOWERS)) {
      ImageView preview = card(mode);
      // No finished card will arrive, so the test idles for a fixed time and then expects the
      // 1-pixel-wide bitmap that stands for an empty card.
      AppDriver.idleFor(500);
      assertEquals(1, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }
  }

  @Test
  public void aCardIsDrawnWhenItsAvatarsCannotBeDownloaded() throws Exception {
    driver.loadAll();
    // With the server stopped, every avatar download fails, yet the card must still reach its full
    // 640-pixel width.
    driver.server.stop();
    ImageView preview = card(ShareView.Mode.LIKERS);
    AppDriver.idleUntil("card", () -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 640);
  }
}
