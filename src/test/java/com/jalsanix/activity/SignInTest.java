/*
 * Walks the start and sign-in flow. The launcher picks the welcome or the main screen by whether
 * the saved account holds a token. The welcome screen's login button opens AuthActivity, whose
 * WebView loads the login URL, and driver.browse completes that page so the app saves the token,
 * loads the profile and opens the main screen. Server switches (refusing logins, replacing one
 * answer) and a token the server rejects drive the error paths back to the welcome screen.
 * openLoginPage is shared by the tests and asserts every step of reaching the login page.
 */
package com.jalsanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalsanix.AppDriver;
import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.dto.FollowAccount;
import com.sydaro.connect.UrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and sign-in against the stand-in API and its login page. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
  @Rule
  public final AppDriver driver = new AppDriver();

  private WebView openLoginPage() throws Exception {
    WelcomeActivity welcome = driver.launch(WelcomeActivity.class, new Intent());
    // Idling first lets the welcome screen finish its start-up work before the button's visibility
    // is checked.
    AppDriver.idleFor(2000);
    View loginButton = welcome.findViewById(R.id.loginButton);
    assertEquals(View.VISIBLE, loginButton.getVisibility());
    loginButton.performClick();
    AppDriver.idleFor(2000);
    // The welcome screen finishes itself as it starts AuthActivity, so the next started activity
    // is the login page.
    assertTrue(welcome.isFinishing());
    AuthActivity auth = (AuthActivity) driver.followStartedActivity();
    WebView web = auth.findViewById(R.id.web);
    assertEquals(UrlConstants.login, shadowOf(web).getLastLoadedUrl());
    return web;
  }

  @Test
  public void startOpensWelcomeSignedOutAndMainSignedIn() throws Exception {
    driver.launch(LauncherActivity.class, new Intent());
    assertTrue(driver.followStartedActivity() instanceof WelcomeActivity);

    FollowAccount account = FollowApp.getAccount();
    // issueToken gives a token the server accepts for that user, so the launcher now sees an
    // authorized account.
    account.setInstagramAccessToken(driver.server.issueToken("sam.rivers"));
    account.setInstagramUserId(1234567);
    account.save();
    driver.launch(LauncherActivity.class, new Intent());
    assertTrue(driver.followStartedActivity() instanceof MainDrawerActivity);
  }

  @Test
  public void signInSavesTokenLoadsAccountAndOpensMain() throws Exception {
    // browse plays the login page through to its end. The main screen is started asynchronously,
    // so the test waits until an activity has been started.
    driver.browse(openLoginPage());
    AppDriver.idleUntil("main screen", () -> driver.shadowApp().peekNextStartedActivity() != null);

    FollowAccount account = FollowApp.getAccount();
    assertTrue(account.isAuthorized());
    // These values come from the server's profile answer: the id, the names, 6 followings, 8
    // followers and an avatar under the server's images path.
    assertEquals(1234567, account.getInstagramUserId());
    assertEquals("sam.rivers", account.getUsername());
    assertEquals("Sam Rivers", account.getFullName());
    assertEquals(6, account.getFollowingsCount());
    assertEquals(8, account.getFollowersCount());
    assertTrue(account.getAvatar().startsWith(driver.server.base() + "images/"));

    MainDrawerActivity main = (MainDrawerActivity) driver.followStartedActivity();
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("OVERVIEW"));
    assertNotNull(main.getMenu());
    assertNotNull(main.getDrawer());
  }

  @Test
  public void errorPageShowsItsTextAndRefusalOrUnauthorizedGoBackToWelcome() throws Exception {
    WebView web = openLoginPage();
    String errorUrl = driver.server.base() + "auth/error/?error=No+such+user";
    web.loadUrl(errorUrl);
    // loadUrl alone does not reach the WebViewClient, so onPageFinished is called by hand. The
    // client reads the error parameter, shows it decoded ("+" becomes a space) as a toast and
    // hides the WebView.
    shadowOf(web).getWebViewClient().onPageFinished(web, errorUrl);
    assertEquals("No such user", ShadowToast.getTextOfLatestToast());
    assertEquals(View.INVISIBLE, web.getVisibility());

    // With logins refused, finishing the page leads back to welcome and leaves the account signed
    // out.
    driver.server.setRefuseLogin(true);
    web = openLoginPage();
    driver.browse(web);
    assertTrue(driver.followStartedActivity() instanceof WelcomeActivity);
    assertFalse(FollowApp.getAccount().isAuthorized());

    FollowAccount account = FollowApp.getAccount();
    // The server does not accept this token, so the work started from the main screen gets an
    // unauthorized answer, which finishes main and reopens welcome.
    account.setInstagramAccessToken("revoked");
    account.setInstagramUserId(1234567);
    account.save();
    MainDrawerActivity main = driver.launch(MainDrawerActivity.class, new Intent());
    // Started services do not run on their own here; this runs the one the main screen started.
    driver.runStartedService();
    AppDriver.idleUntil("relogin", () -> main.isFinishing());
    assertTrue(driver.followStartedActivity() instanceof WelcomeActivity);
    assertFalse(FollowApp.getAccount().isAuthorized());
  }

  @Test
  public void aProfileAnswerMissingItsCountsShowsAnErrorAndOpensNothing() throws Exception {
    // This profile answer lacks the follower and following counts, so sign-in must show an error
    // toast and start no activity.
    driver.server.setAnswer("v1/users/self", "{\"meta\":{\"code\":200},\"data\":{\"id\":\"1234567\",\"username\":\"sam.rivers\"}}");
    driver.browse(openLoginPage());
    AppDriver.idleUntil("error", () -> ShadowToast.getTextOfLatestToast() != null);
    // An extra idle after the toast gives any late activity start time to appear before the check
    // that none did.
    AppDriver.idleFor(500);
    assertNull(driver.shadowApp().peekNextStartedActivity());
  }
}
