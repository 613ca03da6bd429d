/*
 * Sets up the process-wide state when the application starts: the preference names and app name
 * that MobbApp code reads, the ORMLite helper, the API and login URLs, the stored account and a
 * relogin hook. Calling that hook runs clearSession, which empties the database tables, the
 * account fields, the two load times, the package caches, cookies and queued requests, then closes
 * every screen and opens WelcomeActivity. The four packages are fields of the single application
 * object, so every screen that reaches them through it shares the same instances. getAccount casts
 * MobbApp's static account, which onCreate sets to a FollowAccount.
 */
package com.jalsanix.app;

import android.content.Intent;
import android.content.SharedPreferences;

import com.jalsanix.R;
import com.jalsanix.activity.WelcomeActivity;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.FollowAccount;
import com.jalsanix.util.FreePackage;
import com.jalsanix.util.LovePackage;
import com.jalsanix.util.NinjaPackage;
import com.jalsanix.util.SpyPackage;
import com.sydaro.app.MobbApp;
import com.sydaro.app.Relogin;
import com.sydaro.connect.JSONRequestTask;
import com.sydaro.connect.Request;
import com.sydaro.connect.UrlConstants;
import com.sydaro.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;

/**
 * The application: sets up MobbApp's state, the database helper and the login URLs, and keeps the
 * packages for the whole process, so their purchased flags and caches survive between screens.
 */
public class FollowApp extends MobbApp {

    /**
     * The account that "Follow us" in the settings follows.
     */
    public static final long OUR_INSTAGRAM_ID = 100001L;

    /**
     * Made together with the application object, before onCreate runs; the fields are final, so
     * clearPackages empties their data but never replaces them.
     */
    private final FreePackage freePackage = new FreePackage();
    private final SpyPackage spyPackage = new SpyPackage();
    private final LovePackage lovePackage = new LovePackage();
    private final NinjaPackage ninjaPackage = new NinjaPackage();

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
        // FollowPreferencesConstants and clearSession both open USER_PREF_NAME, so these names
        // must be set before either of them runs.
        APP_PREF_NAME = "jalsanix_app";
        USER_PREF_NAME = "jalsanix_user";
        appName = getString(R.string.app_name);
        // The one helper is made here and shared through HelperFactory; clearSession reaches the
        // tables through it.
        HelperFactory.setHelper(this);
        // Starts from the host already in UrlConstants and rebuilds the login URLs from it.
        setApiBase(UrlConstants.instHost);
        // The account reads the user preferences, so it comes after the context and names above.
        account = new FollowAccount();
        // When relogin() is called on this object, it runs clearSession on the application.
        relogin = new Relogin() {
            @Override
            public void relogin() {
                clearSession();
            }
        };
    }

    /**
     * Points the API and the login pages at the given base, which ends with "/".
     */
    public static void setApiBase(String base) {
        // loginSuccess is set before login because login embeds it: for a base B, loginSuccess is
        // B + "oauth/success/", and login carries that string URL-encoded as redirect_uri, so its
        // ':' and '/' characters become percent escapes.
        UrlConstants.instHost = base;
        UrlConstants.loginSuccess = base + "oauth/success/";
        try {
            UrlConstants.login = base + "oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri="
                    + URLEncoder.encode(UrlConstants.loginSuccess, "UTF-8") + "&response_type=token";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the account, its stored data and pending requests, closes every screen and opens the
     * welcome screen.
     */
    private void clearSession() {
        try {
            // A failure here is only logged; the account, preferences, packages and requests are
            // still reset below.
            HelperFactory.getHelper().clearAllTables();
            // clearAllTables drops the tables, so they are made again, empty, for the next login.
            HelperFactory.getHelper().createAllTables();
        } catch (SQLException e) {
            MyLog.e(this, "Could not clear the database: " + e.getMessage());
        }
        // Emptying the token and zeroing the user id makes FollowAccount.isAuthorized false; save
        // then writes the cleared values to the preferences.
        FollowAccount followAccount = getAccount();
        followAccount.clear();
        followAccount.setInstagramAccessToken("");
        followAccount.setInstagramUserId(0);
        followAccount.save();
        // The tables are empty now, so the data counts as never loaded.
        SharedPreferences.Editor editor = getSharedPreferences(USER_PREF_NAME, MODE_PRIVATE | MODE_MULTI_PROCESS).edit();
        // With both times at 0, FollowPreferencesConstants reports packages and potentials as
        // never loaded and due for an update. The editor opens the file with MODE_MULTI_PROCESS,
        // as that reader does.
        editor.putLong("lastUpdateTime", 0L).putLong("likesLastUpdateTime", 0L).commit();
        clearPackages();
        // Cookies and queued JSON requests of the old session are dropped, so none of them carries
        // over to the next login.
        Request.clearCookie();
        JSONRequestTask.clearQueue();

        // The broadcast closes the open screens before the welcome screen is started.
        sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTION));
        // The application is not an activity, so the screen needs a task of its own.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Static, so code without the application object can reach the account; it is only a
     * FollowAccount once onCreate has run.
     */
    public static FollowAccount getAccount() {
        return (FollowAccount) account;
    }

    public FreePackage getFreePackage() {
        return freePackage;
    }

    public SpyPackage getSpyPackage() {
        return spyPackage;
    }

    public LovePackage getLovePackage() {
        return lovePackage;
    }

    public NinjaPackage getNinjaPackage() {
        return ninjaPackage;
    }

    /**
     * Drops the cached lists of every package; the purchased flags are kept.
     */
    public void clearPackages() {
        freePackage.clearData();
        spyPackage.clearData();
        lovePackage.clearData();
        ninjaPackage.clearData();
    }
}
