/*
 * Hosts the app's top-level screens as fragments inside a navigation drawer and adds, on top of
 * the billing base, purchase refresh, a one-time dessert panel, a loading dialog and a blurred
 * screen mask. openTopLevelScreen is the single switch point: it shows or creates the fragment
 * tagged with the screen's enum name, hides the previous one and records the visit in backStack,
 * which onBackPressed walks. Package fragments are looked up by the same tags, so purchase and
 * counter updates reach only screens already opened. The drawer lock mode links showDessert,
 * hideDessert and menu handling.
 */
package com.jalsanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.fragment.AntispyFragment;
import com.jalsanix.fragment.DessertFragment;
import com.jalsanix.fragment.FollowFragment;
import com.jalsanix.fragment.LeftSlideMenu;
import com.jalsanix.fragment.LoveFragment;
import com.jalsanix.fragment.NinjaFragment;
import com.jalsanix.fragment.OverviewFragment;
import com.jalsanix.fragment.PackageFragment;
import com.jalsanix.fragment.SettingsFragment;
import com.jalsanix.service.DataService;
import com.jalsanix.util.AnalyticUtils;
import com.jalsanix.util.BitmapBlurer;
import com.jalsanix.util.NotificationUtil;
import com.jalsanix.view.SuperLongLoadingDialog;
import com.sydaro.app.MobbApp;

import java.util.Stack;

/**
 * Main activity of the application.
 */
public class MainDrawerActivity extends BillingActivity {

    private static final String TAG = FollowApp.getAppName()+"/"+MainDrawerActivity.class.toString();
    private FragmentManager fm = getSupportFragmentManager();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Fragment current;
    private LeftSlideMenu leftSlide;
    private ImageView cover;
    private ImageView blurMask;
    private View maskParent;
    /**
     * True only once the fade-in has ended, and false again after the fade-out ends; with bluring
     * it keeps blurScreen from starting a new blur.
     */
    private boolean blurMaskShown = false;
    private boolean bluring = false;
    private SuperLongLoadingDialog longLoadingDialog;
    private TopLevelScreen currentScreen;
    /**
     * Screens in order of last visit, each present at most once; the top is the screen on display.
     */
    private Stack<TopLevelScreen> backStack = new Stack<>();
    /**
     * Set by showDessert and cleared by hideDessert; while it is non-null, back presses go to the
     * dessert panel instead of the screen history.
     */
    DessertFragment dessertFragment;

    public TopLevelScreen getCurrentScreen() {
        return currentScreen;
    }

    public enum TopLevelScreen {
        OVERVIEW, SPY_PACKAGE, SETTINGS, LOVE_PACKAGE, NINJA_PACKAGE
    }

    public LeftSlideMenu getMenu() {
        return leftSlide;
    }

    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    public void setCoverBitmap(Bitmap bitmap) {
        cover.setImageBitmap(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        initBlur();
        initDrawer();

        cover = (ImageView) findViewById(R.id.cover);
        // Looked up after setContentView; it is null if no fragment is registered under
        // "left_slide".
        leftSlide = (LeftSlideMenu) fm.findFragmentByTag("left_slide");

        // Order matters: openTopLevelScreen closes the drawers, so opening the overview after the
        // first-run toggle would shut the drawer again.
        readIntent();
        toggleDrawerIfFirstTime();
    }

    /**
     * Each package screen is refreshed, only if already created.
     */
    @Override
    protected void changeUIAfterPurchase() {
        // The casts assume the fragment stored under each package tag is a PackageFragment.
        Fragment f = fm.findFragmentByTag(TopLevelScreen.SPY_PACKAGE.toString());
        if(f != null) {
            PackageFragment pf = (PackageFragment)f;
            pf.changeUIAfterPurchase();
        }
        Fragment f2 = fm.findFragmentByTag(TopLevelScreen.LOVE_PACKAGE.toString());
        if(f2 != null) {
            PackageFragment pf = (PackageFragment)f2;
            pf.changeUIAfterPurchase();
        }
        Fragment f3 = fm.findFragmentByTag(TopLevelScreen.NINJA_PACKAGE.toString());
        if(f3 != null) {
            ((PackageFragment) f3).changeUIAfterPurchase();
        }
    }

    public void startDataService() {
        Intent intent = new Intent();
        intent.setAction(DataService.UPDATE_PACKAGES_ACTION);
        // Setting the package limits the action intent to this app's own service.
        intent.setPackage(getPackageName());
        startService(intent);
    }

    /**
     * Same lookup as changeUIAfterPurchase: only package screens opened at least once get their
     * counters shown.
     */
    public void showPackageCounters() {
        Fragment f = fm.findFragmentByTag(TopLevelScreen.SPY_PACKAGE.toString());
        if(f != null) {
            PackageFragment pf = (PackageFragment)f;
            pf.showCounters();
        }

        f = fm.findFragmentByTag(TopLevelScreen.LOVE_PACKAGE.toString());
        if(f != null) {
            PackageFragment pf = (PackageFragment)f;
            pf.showCounters();
        }

        f = fm.findFragmentByTag(TopLevelScreen.NINJA_PACKAGE.toString());
        if(f != null) {
            PackageFragment pf = (PackageFragment)f;
            pf.showCounters();
        }
    }

    private void initBlur() {
        blurMask = (ImageView) findViewById(R.id.blurMask);
        maskParent = (View) blurMask.getParent();
    }

    private void readIntent() {
        openTopLevelScreen(TopLevelScreen.OVERVIEW);

        // A missing extra defaults to 0, so a normal launch still reports whatever analytics name
        // NotificationUtil gives for 0.
        int push = getIntent().getIntExtra("push", 0);
        AnalyticUtils.trackAppOpenedFromPush(NotificationUtil.getNotificationAnalyticsName(push));
    }


    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Zero alpha makes the scrim fully transparent, so content behind the open drawer is not
        // dimmed.
        drawerLayout.setScrimColor(Color.parseColor("#00ffffff"));
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,          /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // Closing restores the current fragment's title; opening shows the app name instead.
            public void onDrawerClosed(View view) {
                updateTitle();
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(MobbApp.getAppName());
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    public void updateTitle() {
        // set the title
        String title = "";
        // The title stays empty when no fragment is shown or the fragment is not a FollowFragment.
        if (current != null) {
            if (current instanceof FollowFragment) {
                title = ((FollowFragment) current).getTitle();
            }
        }
        getActionBar().setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean handled = false;
        switch (keycode) {
            // The hardware menu key opens or closes the drawer and is consumed.
            case KeyEvent.KEYCODE_MENU:
                toggleDrawer();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keycode, e);
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer is locked, menu items are swallowed.
        if (drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            return true;
        }
        // The action bar home/up action should open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reselecting the screen on display only resumes its fragment. Otherwise an existing tagged
     * fragment is shown, resumed and has its action bar set up again, or a new one is created with
     * the intent extras as arguments. The previous fragment is hidden, not removed, so each screen
     * keeps its state.
     */
    public void openTopLevelScreen(TopLevelScreen toplevel) {
        // onStop is called directly even when the same screen is reselected, paired with the
        // onResume below.
        if (current != null) current.onStop();
        drawerLayout.closeDrawers();
        if (currentScreen != null && currentScreen.equals(toplevel)) {
            current.onResume();
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            currentScreen = toplevel;
            Fragment fragment = fm.findFragmentByTag(toplevel.toString());
            if (fragment != null) {
                ft.show(fragment);
                fragment.onResume();
                if (fragment instanceof FollowFragment) {
                    ((FollowFragment) fragment).initActionBar();
                }
            } else {
                fragment = instantiateFragment(toplevel);
                fragment.setArguments(getIntent().getExtras());
                ft.add(R.id.fragment, fragment, toplevel.toString());
            }

            if (current != null) {
                ft.hide(current);
            }

            // Allowing state loss lets a switch go through even after state is saved;
            // executePendingTransactions applies it at once, so tag lookups right after find the
            // new fragment.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();

            // back stack
            backStack.remove(toplevel);
            current = fragment;
            backStack.push(currentScreen);

            updateTitle();
        }
    }

    /**
     * Every TopLevelScreen value has a case, so no value of the enum yields null.
     */
    private Fragment instantiateFragment(TopLevelScreen toplevel) {
        Fragment fragment = null;
        switch (toplevel) {
            case OVERVIEW:
                fragment = new OverviewFragment();
                break;
            case SPY_PACKAGE:
                fragment = new AntispyFragment();
                break;
            case LOVE_PACKAGE:
                fragment = new LoveFragment();
                break;
            case NINJA_PACKAGE:
                fragment = new NinjaFragment();
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
        }
        return fragment;
    }

    public void showDessert() {
        SharedPreferences prefs = getSharedPreferences(
                FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        // The dessert appears at most once while the preference is kept: only after packages have
        // loaded at least once, and the flag is written as soon as it is shown.
        if (FollowPreferencesConstants.werePackagesEverLoaded(this)
                && !prefs.getBoolean("dessert_dialog_shown", false)) {
            dessertFragment = new DessertFragment();
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            // Animations apply only to operations added after them.
            ft.setCustomAnimations(R.anim.appear_from_bottom, 0);
            ft.add(R.id.fragment, dessertFragment, "dessert");
            // The back-stack entry is what hideDessert pops to remove the panel.
            ft.addToBackStack(null);
            ft.commit();
            // Locking the drawer closed keeps it shut, and onOptionsItemSelected then swallows
            // action bar items while the dessert is up.
            drawerLayout
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            prefs.edit().putBoolean("dessert_dialog_shown", true).commit();
        }
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // Closing is always allowed, but opening only happens while the drawer is unlocked, so
            // a dessert lock also blocks the menu key.
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Unlocks the drawer only when a dessert was shown; a second call does nothing. Popping the
     * back-stack entry that showDessert added removes the dessert with it, so a later back press
     * on the last screen leaves the activity.
     */
    public void hideDessert() {
        if(dessertFragment != null) {
            getSupportFragmentManager().popBackStack();
            dessertFragment = null;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press on the dessert reveals its share view; the next one dismisses the
        // dessert.
        if (dessertFragment != null) {
            if(!dessertFragment.isShareViewShowen) {
                dessertFragment.showShareView();
            } else {
                hideDessert();
            }
        } else {
            // With [OVERVIEW, SPY_PACKAGE, SETTINGS], back removes SETTINGS and opens SPY_PACKAGE,
            // which openTopLevelScreen removes and pushes again, leaving [OVERVIEW, SPY_PACKAGE].
            backStack.remove(currentScreen);
            if (!backStack.isEmpty()) {
                openTopLevelScreen(backStack.peek());
            } else {
            	// With no screen left, package data is cleared before the default back handling
            	// finishes the activity.
            	getFollowApp().clearPackages();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast assumes every top-level fragment is a FollowFragment.
        if (current != null)
            ((FollowFragment) current).initActionBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes fragments created later receive the newest extras as
        // arguments.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only purchase results are passed to the billing helper, which completes the flow started
        // in buyProduct.
        if (requestCode == RC_BUY) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void toggleDrawerIfFirstTime() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                FollowApp.USER_PREF_NAME,
                Context.MODE_MULTI_PROCESS);
        // The flag defaults to true, so the drawer opens on the first launch only and stays closed
        // from then on.
        if (sharedPreferences.getBoolean("firstTimeInApp", true))
        {
            toggleDrawer();
            sharedPreferences.edit().putBoolean("firstTimeInApp", false).commit();
        }
    }

    public void showLoadingDialog() {
        // The dialog is created on first use; hideLoadingDialog drops it, so the next show builds
        // a fresh one.
        if(longLoadingDialog == null) {
            longLoadingDialog = new SuperLongLoadingDialog(this);
        }
        longLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if(longLoadingDialog != null) {
            longLoadingDialog.dismiss();
            longLoadingDialog = null;
        }
    }

    public void setloadingDialogMessage(String message) {
        // A message set while no dialog exists is dropped, not stored for later.
        if(longLoadingDialog != null) {
            longLoadingDialog.setMessage(message);
        }
    }

    public void blurScreen() {
        // No new blur starts while one is running or while the mask is fully shown.
        if (!bluring && !blurMaskShown) {
            bluring = true;
            // Captures what the mask's parent currently draws as the bitmap to blur.
            maskParent.setDrawingCacheEnabled(true);
            maskParent.buildDrawingCache();
            Bitmap bm = maskParent.getDrawingCache(true);
            BitmapBlurer.blur(bm, 15, new BitmapBlurer.BlurCallback() {
                @Override
                public void onBlured(Bitmap bm) {
                    blurMask.setImageBitmap(bm);
                    // bluring is cleared before the fade-in starts; blurMaskShown is set only when
                    // the fade-in ends.
                    bluring = false;
                    showMask();
                }
            });
        }
    }

    public void unblurScreen() {
        // Frees the captured bitmap; the fade-out then clears the mask image and resets
        // blurMaskShown when it ends.
        maskParent.destroyDrawingCache();
        hideMask();
    }

    private void showMask() {
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(400);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                blurMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blurMaskShown = true;
            }
        });
        blurMask.startAnimation(in);
    }

    private void hideMask() {
        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(400);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blurMask.setVisibility(View.INVISIBLE);
                blurMask.setImageBitmap(null);
                blurMaskShown = false;
            }
        });
        blurMask.startAnimation(out);
    }
}
