/*
 * Shows one list of accounts, chosen by the Mode that the launching intent carries under "mode",
 * under an action bar colored and titled for that mode. onCreate reads the mode first, then builds
 * the views and an adapter bound to the users field, then starts getUsers. The background step of
 * getUsers fills a fresh list from the app's package objects or from the follower and following
 * tables, and its UI step copies that list into users. The options menu depends on the mode and on
 * whether users is empty, so each load ends by invalidating it. In the people-you-may-know and
 * ninja-friends modes, a broadcast receiver follows the potentials service and reloads the list
 * when a step ends; it is registered in onResume and unregistered in onPause.
 */
package com.jalsanix.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.adapter.UserAdapter;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.service.DataService;
import com.jalsanix.service.PotentialService;
import com.jalsanix.util.FreePackage;
import com.jalsanix.util.ImageUtils;
import com.jalsanix.util.LovePackage;
import com.jalsanix.util.NinjaPackage;
import com.jalsanix.util.RateHelper;
import com.jalsanix.util.SpyPackage;
import com.jalsanix.view.ShareView;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.SimpleListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListActivity extends FollowActivity {

    /**
     * Each constant pairs a title string resource with an action bar drawable. The drawable
     * follows the group a mode is listed under, while getModePackageName decides the package with
     * its own switch.
     */
    public enum Mode {

        // ================= Free package ==================

        FOLLOWERS(R.string.my_followers, R.drawable.yellow_actionbar),
        FOLLOWINGS(R.string.i_following, R.drawable.yellow_actionbar),
        FOLLOWERS_GAINED(R.string.followers_gained, R.drawable.yellow_actionbar),
        FOLLOWERS_LOST(R.string.followers_lost, R.drawable.yellow_actionbar),
        NOT_FOLLOW_ME_BACK(R.string.users_not_follow_me_back, R.drawable.yellow_actionbar),
        I_AM_NOT_FOLLOWING(R.string.users_i_not_follow_back, R.drawable.yellow_actionbar),
        PEOPLE_YOU_MAY_KHOW(R.string.people_you_may_khow, R.drawable.yellow_actionbar),
        RATING(R.string.rating, R.drawable.yellow_actionbar),

        // ================= Anti spy package ==================

        SPEECHLESS_LIKERS(R.string.speechless_likers, R.drawable.blue_actionbar),
        HEARTLESS_COMMENTATORS(R.string.heartless_commentators, R.drawable.blue_actionbar),
        SECRET_SPY(R.string.secret_spies, R.drawable.blue_actionbar),
        LEAST_LIKES(R.string.least_likes_given, R.drawable.blue_actionbar),
        LEAST_COMMENTS(R.string.least_comments_given, R.drawable.blue_actionbar),
        FORGOTTEN(R.string.lost_and_forgotten, R.drawable.blue_actionbar),

        // ================= Insights Package ==================

        TOP_LIKERS(R.string.my_top_likers, R.drawable.red_actionbar),
        TOP_COMMENTATORS(R.string.my_top_commentators, R.drawable.red_actionbar),
        ACTIVE_FOLLOWERS(R.string.my_active_followers, R.drawable.red_actionbar),
        MY_FAVOURITES(R.string.my_favorites, R.drawable.red_actionbar),
        SECRET_ADMIRES(R.string.my_secret_admirers, R.drawable.red_actionbar),
        PERFECT_MATCHES(R.string.my_perfect_matches, R.drawable.red_actionbar),

        // ================= Ninja Package ==================

        NINJA_FRIENDS(R.string.ninja_friends, R.drawable.green_actionbar),
        PHOTOMONK(R.string.photomonk, R.drawable.green_actionbar),
        LIKES_SENSEI(R.string.likes_sensei, R.drawable.green_actionbar),
        COMMENTS_MASTER(R.string.comments_master, R.drawable.green_actionbar),
        GHOST_NINJA(R.string.ghost_ninja, R.drawable.green_actionbar),
        PHOTO_MONSTERS(R.string.photo_monsters, R.drawable.green_actionbar);

        /**
         * String resource id used as the action bar title in initActionBar.
         */
        public int modeName;

        /**
         * Drawable resource id set as the action bar background in initActionBar.
         */
        public int actionbarColor;

        Mode(int modeName, int colorDrawable) {
            this.modeName = modeName;
            this.actionbarColor = colorDrawable;
        }

        /**
         * String resource ids returned by getModePackageName. initControls compares their resolved
         * text with the free package name to decide whether the full legend is shown.
         */
        static final int FREE_PACKAGE = R.string.free_package_name;
        static final int ANTISPY_PACKAGE = R.string.antispy;
        static final int INSIGHTS_PACKAGE = R.string.insights;
        static final int NINJA_PACKAGE = R.string.ninja_package_title;

        /**
         * Maps the mode to its package name resource with a switch. Any mode not listed, such as
         * FOLLOWERS, RATING or PEOPLE_YOU_MAY_KHOW, keeps the free package. For example,
         * TOP_LIKERS gives INSIGHTS_PACKAGE and GHOST_NINJA gives NINJA_PACKAGE.
         */
        public int getModePackageName() {
            int packId = R.string.free_package_name;
            switch (this) {
                case TOP_LIKERS:
                case PERFECT_MATCHES:
                case ACTIVE_FOLLOWERS:
                case TOP_COMMENTATORS:
                case MY_FAVOURITES:
                case SECRET_ADMIRES: {
                    packId = INSIGHTS_PACKAGE;
                    break;
                }
                case SPEECHLESS_LIKERS:
                case HEARTLESS_COMMENTATORS:
                case SECRET_SPY:
                case LEAST_LIKES:
                case LEAST_COMMENTS:
                case FORGOTTEN: {
                    packId = ANTISPY_PACKAGE;
                    break;
                }
                case NINJA_FRIENDS:
                case PHOTOMONK:
                case LIKES_SENSEI:
                case COMMENTS_MASTER:
                case GHOST_NINJA:
                case PHOTO_MONSTERS: {
                    packId = NINJA_PACKAGE;
                    break;
                }
            }
            return packId;
        }
    }

    /**
     * Background image that showCover fills with the blurred cover.
     */
    private ImageView cover;

    /**
     * Made visible only when a non-potentials mode loads no rows; showCover sets its color from
     * the cover's brightness.
     */
    private TextView emptyText;

    /**
     * Set once from the intent in readIntent and read throughout; it must be set before
     * initActionBar and initControls run.
     */
    private Mode mode;

    /**
     * The one list the adapter displays. It is refilled in place and never reassigned.
     */
    private ArrayList<Friend> users = new ArrayList<>();

    private ListView listView;

    private UserAdapter adapter;

    /**
     * Loading view, hidden when each load finishes.
     */
    private View loader;

    /**
     * Legend overlay, toggled from the menu item, by a tap on itself or by its close button.
     */
    private View legend;

    /**
     * Potentials controls. They are found only in initPYMKControls, so they stay null until the
     * first load of a potentials mode ends.
     */
    private View pymkControls;

    private View loadPotentials;

    private ProgressBar progressBar;

    private TextView loadPotentialsText;

    /**
     * Non-null only in the two potentials modes, from the first onResume on.
     */
    private BroadcastReceiver loadingReceiver;

    /**
     * Mode-specific texts for an empty list. Modes without an entry keep whatever text the layout
     * gives emptyText, and FOLLOWERS_GAINED and FOLLOWERS_LOST share one message.
     */
    private Map<UserListActivity.Mode, Integer> emptyTexts = new HashMap<Mode, Integer>() {
        {
            put(Mode.FOLLOWERS_LOST, R.string.empty_text_gained_lost);
            put(Mode.FOLLOWERS_GAINED, R.string.empty_text_gained_lost);
            put(Mode.FORGOTTEN, R.string.empty_text_forgotten);
            put(Mode.SECRET_SPY, R.string.empty_text_secret_spies);
            put(Mode.HEARTLESS_COMMENTATORS, R.string.empty_text_heartless);
            put(Mode.SECRET_ADMIRES, R.string.empty_text_secret_admires);
            put(Mode.PERFECT_MATCHES, R.string.empty_text_perfect_matches);
        }
    };

    /**
     * The order matters. initActionBar and initControls need mode from readIntent, getUsers needs
     * the adapter and loader from initControls, and showCover needs cover and emptyText.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);
        readIntent();
        initActionBar();
        initControls();
        getUsers();
        showCover();
    }

    /**
     * In the potentials modes the receiver is registered on every resume and removed in onPause,
     * so progress broadcasts only reach the screen while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RateHelper.showRateDialogIfNeeded(this);
        if (mode == Mode.PEOPLE_YOU_MAY_KHOW || mode == Mode.NINJA_FRIENDS) {
            registerLoadingReceiver();
        }
    }

    /**
     * Potentials modes get no item until potentials have been loaded at least once; after that
     * they get a spinner while PotentialService runs, or a refresh item otherwise. The four ranked
     * modes offer sharing only once rows exist, and all other modes get the legend item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (mode == Mode.PEOPLE_YOU_MAY_KHOW || mode == Mode.NINJA_FRIENDS) {
            if (FollowPreferencesConstants.werePotentialsEverLoaded(this)) {
                if (PotentialService.isRunning()) {
                    inflater.inflate(R.menu.spinner, menu);
                } else {
                    inflater.inflate(R.menu.refresh, menu);
                }
            }
        } else {
            if (mode == Mode.RATING || mode == Mode.TOP_LIKERS || mode == Mode.PERFECT_MATCHES
                    || mode == Mode.ACTIVE_FOLLOWERS) {
                // users is empty until the first load ends, so the share item appears only after
                // onPostExecute invalidates the menu.
                if (!users.isEmpty()) {
                    inflater.inflate(R.menu.share, menu);
                }
            } else {
                inflater.inflate(R.menu.legend, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * ImageUtils supplies the blurred cover bitmap as the first callback parameter. The empty-list
     * text is then made black over a light image and white over a dark one, so it stays readable.
     */
    private void showCover() {
        ImageUtils.showBluredCover(new SimpleListener() {
            @Override
            public void perform(Object... params) {
                Bitmap coverBitmap = (Bitmap) params[0];
                cover.setImageBitmap(coverBitmap);
                if (ImageUtils.isImageLight(coverBitmap)) {
                    emptyText.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    emptyText.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // Background and title come straight from the mode's two resource ids.
        actionBar.setBackgroundDrawable(getResources().getDrawable(mode.actionbarColor));
        actionBar.setTitle(getString(mode.modeName));
    }

    /**
     * Handled items return true. Any other id goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_legend: {
                toggleLegendVisibility();
                break;
            }
            case R.id.refresh: {
                refreshPotentials();
                break;
            }
            case R.id.action_share: {
                openShareRatingActivity();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Opens ShareActivity with a ShareView mode and a page count taken from the list mode. RATING
     * shares 2 pages, TOP_LIKERS and ACTIVE_FOLLOWERS share 1, and PERFECT_MATCHES shares one page
     * per match, up to 5.
     */
    private void openShareRatingActivity() {
        Intent intentOpen = new Intent(this, ShareActivity.class);
        int pages = 5;
        ShareView.Mode shareMode;
        switch (mode) {
            case RATING: {
                shareMode = ShareView.Mode.RATING;
                pages = 2;
                break;
            }
            case TOP_LIKERS: {
                shareMode = ShareView.Mode.LIKERS;
                pages = 1;
                break;
            }
            case PERFECT_MATCHES: {
                shareMode = ShareView.Mode.PERFECT_MATCH;
                // With 3 matches the page count becomes 3; with 7 it stays at 5.
                if (users.size() < 5) {
                    pages = users.size();
                }
                break;
            }
            case ACTIVE_FOLLOWERS: {
                shareMode = ShareView.Mode.ACTIVE_FOLLOWERS;
                pages = 1;
                break;
            }
            // The share item is only inflated for the four modes above, so this branch is reached
            // by no menu path; it would send RATING with 0 pages.
            default: {
                pages = 0;
                shareMode = ShareView.Mode.RATING;
                break;
            }
        }
        // ShareActivity receives these under the keys "mode" and "pageCount".
        intentOpen.putExtra("mode", shareMode);
        intentOpen.putExtra("pageCount", pages);
        startActivity(intentOpen);
        // Slides the new screen in from the right; onBackPressed plays the mirror animation.
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
    }

    /**
     * Any state other than INVISIBLE becomes INVISIBLE, and INVISIBLE becomes VISIBLE. So a
     * VISIBLE legend hides on the first call, while a GONE legend needs two calls to appear.
     */
    private void toggleLegendVisibility() {
        if (legend.getVisibility() != View.INVISIBLE) {
            legend.setVisibility(View.INVISIBLE);
        } else {
            if (legend.getVisibility() != View.VISIBLE) {
                legend.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The launcher must put a Mode under "mode". A null mode would make initActionBar throw when
     * it reads mode.actionbarColor.
     */
    private void readIntent() {
        mode = (Mode) getIntent().getSerializableExtra("mode");
    }

    private void initControls() {
        legend = findViewById(R.id.legend);
        // The comparison is on resolved text, so only modes whose package resolves to the free
        // package name lose the full part of the legend.
        if (getString(mode.getModePackageName()).equals(getString(R.string.free_package_name))) {
            legend.findViewById(R.id.full).setVisibility(View.GONE);
        } else {
            legend.findViewById(R.id.full).setVisibility(View.VISIBLE);
        }
        legend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLegendVisibility();
            }
        });
        legend.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLegendVisibility();
            }
        });
        listView = (ListView) findViewById(R.id.userListView);
        try {
            // The follower and following tables are passed along so the adapter can decide, for
            // each row, which follow state to show.
            List<Follower> followers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
            List<Following> followings = HelperFactory.getHelper().getMyFollowingDao()
                    .getFollowings();
            // The adapter is given the users field itself. getUsers refills that same list in
            // place, so the field must not be reassigned. If either query throws SQLException, the
            // adapter gets empty lists and every row shows the no-relation follow icon.
            adapter = new UserAdapter(this, users, followers, followings);
        } catch (SQLException e) {
            adapter = new UserAdapter(this, users, new ArrayList<Follower>(), new ArrayList<Following>());
        }
        listView.setAdapter(adapter);
        cover = (ImageView) findViewById(R.id.userListCover);
        emptyText = (TextView) findViewById(R.id.emptyText);
        loader = findViewById(R.id.userListLoader);
    }

    /**
     * Public so it can run again, as the loading receiver does after a potentials step ends.
     */
    public void getUsers() {
        // doGetUsers runs off the UI thread into a list of its own. The adapter's list is refilled,
        // the adapter notified and views changed only in onPostExecute, on the UI thread.
        new AsyncTask<Void, Void, ArrayList<Friend>>() {
            protected ArrayList<Friend> doInBackground(Void... params) {
                return doGetUsers();
            }

            protected void onPostExecute(ArrayList<Friend> loaded) {
                users.clear();
                users.addAll(loaded);
                adapter.notifyDataSetChanged();
                loader.setVisibility(View.GONE);
                // Potentials modes leave visibility to initPYMKControls and never show the empty
                // text.
                if (mode == Mode.PEOPLE_YOU_MAY_KHOW || mode == Mode.NINJA_FRIENDS) {
                    initPYMKControls();
                } else {
                    // getCount reflects users, which was just refilled above.
                    if (adapter.getCount() == 0) {
                        showEmptyText();
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                // Rebuilds the menu now that users is filled, which can add the share item or swap
                // the spinner for the refresh item.
                invalidateOptionsMenu();
            }
        }.execute();
    }

    /**
     * Keeps the layout's text when the mode has no entry in emptyTexts, but always makes the view
     * visible.
     */
    private void showEmptyText() {
        if (emptyTexts.containsKey(mode)) {
            emptyText.setText(emptyTexts.get(mode));
        }
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses, for each mode, where the rows come from and which UserAdapter settings are passed
     * as varargs to setSettings. Every Mode constant has a case here.
     */
    private ArrayList<Friend> doGetUsers() {
        // A new list on every load, so a reload after a broadcast replaces entries instead of
        // appending duplicates. This runs on the background thread and leaves the users field,
        // which the adapter reads, to onPostExecute.
        ArrayList<Friend> users = new ArrayList<>();
        try {
            // The four package objects come from the app object and hold the computed lists; the
            // anti-spy calls also receive the app object.
            FreePackage freePackage = getFollowApp().getFreePackage();
            SpyPackage spyPackage = getFollowApp().getSpyPackage();
            LovePackage lovePackage = getFollowApp().getLovePackage();
            NinjaPackage ninjaPackage = getFollowApp().getNinjaPackage();
            switch (mode) {
                case FOLLOWERS_GAINED: {
                    users.addAll(freePackage.getFollowersGained());
                    adapter.setSettings(UserAdapter.Settings.FOLLOW);
                    break;
                }
                case RATING: {
                    users.addAll(ninjaPackage.getRating());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.RATING);
                    break;
                }
                case TOP_LIKERS: {
                    users.addAll(lovePackage.getTopLikers());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.LIKE_ME);
                    break;
                }
                case LEAST_LIKES: {
                    users.addAll(spyPackage.getLeastLikesGiven(getFollowApp()));
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.SHOW_ONLY,
                            UserAdapter.Settings.LIKE_ME);
                    break;
                }
                case LEAST_COMMENTS: {
                    users.addAll(spyPackage.getLeastCommentsGiven(getFollowApp()));
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.SHOW_ONLY,
                            UserAdapter.Settings.COMMENT);
                    break;
                }
                case TOP_COMMENTATORS: {
                    users.addAll(lovePackage.getTopCommentators());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.COMMENT);
                    break;
                }
                case MY_FAVOURITES: {
                    users.addAll(lovePackage.getMyBestFavourites());
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.I_LIKE);
                    break;
                }
                case FORGOTTEN: {
                    users.addAll(spyPackage.getLostAndForgotten(getFollowApp()));
                    adapter.setSettings(UserAdapter.Settings.I_LIKE, UserAdapter.Settings.FOLLOW);
                    break;
                }
                case SECRET_SPY: {
                    users.addAll(spyPackage.getSecretSpies(getFollowApp()));
                    adapter.setSettings(UserAdapter.Settings.LIKE_ME, UserAdapter.Settings.COMMENT,
                            UserAdapter.Settings.FOLLOW);
                    break;
                }
                case HEARTLESS_COMMENTATORS: {
                    users.addAll(spyPackage.getHeartlessCommentators(getFollowApp()));
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.LIKE_ME, UserAdapter.Settings.FOLLOW,
                            UserAdapter.Settings.COMMENT);
                    break;
                }
                case SPEECHLESS_LIKERS: {
                    users.addAll(spyPackage.getSpeechlessLikers(getFollowApp()));
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.COMMENT, UserAdapter.Settings.FOLLOW,
                            UserAdapter.Settings.LIKE_ME);
                    break;
                }
                case FOLLOWERS_LOST: {
                    users.addAll(freePackage.getFollowersLost());
                    adapter.setSettings(UserAdapter.Settings.FOLLOW);
                    break;
                }
                case NOT_FOLLOW_ME_BACK: {
                    users.addAll(freePackage.getNotFollowMeBack());
                    adapter.setSettings(UserAdapter.Settings.FOLLOW);
                    break;
                }
                case I_AM_NOT_FOLLOWING: {
                    users.addAll(freePackage.getINotFollowBack());
                    adapter.setSettings(UserAdapter.Settings.FOLLOW);
                    break;
                }
                // FOLLOWERS and FOLLOWINGS read the database tables directly instead of a package.
                case FOLLOWERS: {
                    List<Follower> followers = HelperFactory.getHelper().getMyFollowerDao()
                            .getFollowers();
                    users.addAll(followers);
                    adapter.setSettings(UserAdapter.Settings.FOLLOW);
                    break;
                }
                case FOLLOWINGS: {
                    List<Following> followings = HelperFactory.getHelper().getMyFollowingDao()
                            .getFollowings();
                    users.addAll(followings);
                    adapter.setSettings(UserAdapter.Settings.FOLLOW);
                    break;
                }
                // Lists the free package's weak potentials; the receiver calls clearWeak on that
                // package before each reload that follows a finished step.
                case PEOPLE_YOU_MAY_KHOW: {
                    users.addAll(freePackage.getWeakPotentials());
                    adapter.setSettings(UserAdapter.Settings.IN_COMMON);
                    break;
                }
                case PERFECT_MATCHES: {
                    users.addAll(lovePackage.getPerfectMatches());
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.MATCH);
                    break;
                }
                case ACTIVE_FOLLOWERS: {
                    users.addAll(lovePackage.getActiveFollowers());
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.LIKE_ME,
                            UserAdapter.Settings.COMMENT);
                    break;
                }
                case SECRET_ADMIRES: {
                    users.addAll(lovePackage.getSecretAdmires());
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.LIKE_ME,
                            UserAdapter.Settings.COMMENT, UserAdapter.Settings.FOLLOW);
                    break;
                }
                // NINJA_FRIENDS is the other potentials mode; the receiver calls clearStrong on
                // the ninja package before reloading.
                case NINJA_FRIENDS: {
                    users.addAll(ninjaPackage.getNinjaFriends());
                    adapter.setSettings(UserAdapter.Settings.MUTUALS, UserAdapter.Settings.FOLLOW);
                    break;
                }
                case PHOTOMONK: {
                    users.addAll(ninjaPackage.getPhotoMonk());
                    adapter.setSettings(UserAdapter.Settings.POSITION, UserAdapter.Settings.CAPTIONS,
                            UserAdapter.Settings.FOLLOW);
                    break;
                }
                case LIKES_SENSEI: {
                    users.addAll(ninjaPackage.getLikesSensei());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.LIKES_PER_PHOTO, UserAdapter.Settings.FOLLOW);
                    break;
                }
                case COMMENTS_MASTER: {
                    users.addAll(ninjaPackage.getCommentMaster());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.COMMENTS_PER_PHOTO, UserAdapter.Settings.FOLLOW);
                    break;
                }
                case GHOST_NINJA: {
                    users.addAll(ninjaPackage.getGhostNinja());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.PHOTOS_PER_WEEK, UserAdapter.Settings.FOLLOW);
                    break;
                }
                case PHOTO_MONSTERS: {
                    users.addAll(ninjaPackage.getPhotoMonsters());
                    adapter.setSettings(UserAdapter.Settings.POSITION,
                            UserAdapter.Settings.PHOTOS_PER_WEEK, UserAdapter.Settings.FOLLOW);
                    break;
                }
            }
        } catch (SQLException e) {
            // On a database error a generic error is shown and the list is returned as built so
            // far. onPostExecute then shows it like any other result.
            MobbApp.showSomeError();
        }
        return users;
    }

    /**
     * Finds the potentials views that showPymkLoading and showProgress rely on. If potentials were
     * never loaded, the list stays hidden and the load button is shown; otherwise the list is
     * shown.
     */
    private void initPYMKControls() {
        pymkControls = findViewById(R.id.pymkControls);
        loadPotentials = findViewById(R.id.loadPotentials);
        loadPotentialsText = (TextView) findViewById(R.id.loadPotentialsText);
        progressBar = (ProgressBar) findViewById(R.id.potentialProgressBar);
        if (!FollowPreferencesConstants.werePotentialsEverLoaded(this)) {
            pymkControls.setVisibility(View.VISIBLE);
            loadPotentials.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshPotentials();
                }
            });
            // If a load started elsewhere is already running, the screen picks up the service's
            // current progress and loading state instead of only offering the button.
            if (PotentialService.isRunning()) {
                showProgress(PotentialService.service.get().progress);
                showPymkLoading();
            }
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts PotentialService only when checkConnection passes, potentialsNeedUpdate allows an
     * update and DataService is not running. Each of the last two refusals is explained by a
     * toast.
     */
    private void refreshPotentials() {
        if (checkConnection()) {
            if (!FollowPreferencesConstants.potentialsNeedUpdate(this)) {
                MobbApp.showToast(getString(R.string.not_to_load_potentials_more_than_once_a_hour));
            } else {
                if (DataService.isRunning()) {
                    MobbApp.showToast(getString(R.string.not_to_load_potentials_while_packages_are_loading));
                } else {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction(PotentialService.UPDATE_POTENTIALS_ACTION);
                    // Setting the package keeps the action-based intent inside this app.
                    serviceIntent.setPackage(getPackageName());
                    startService(serviceIntent);
                    // Swaps the load button for the progress bar at once, before the service
                    // reports anything.
                    showPymkLoading();
                }
            }
        }
    }

    /**
     * Reacts to three broadcasts from the services: the start of an update rebuilds the menu, a
     * progress broadcast moves the bar, and the end of a step reloads the list.
     */
    private void registerLoadingReceiver() {
        loadingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(PotentialService.UPDATE_STARTED)) {
                    // onCreateOptionsMenu then checks PotentialService.isRunning again and can
                    // show the spinner.
                    invalidateOptionsMenu();
                }
                if (intent.getAction().equals(PotentialService.POTENTIAL_PROGRESS_ACTION)) {
                    // The fraction arrives as "stepProgress"; a missing extra counts as 0.
                    showProgress(intent.getFloatExtra("stepProgress", 0f));
                }
                // getUsers reloads the list from the package data, once their potentials are
                // dropped, and then invalidates the menu again. That way the refresh item
                // replaces the spinner once loading is done.
                if (intent.getAction().equals(DataService.STEP_FINISHED)) {
                    // pymkControls is set by the first load; before it ends there is nothing to hide.
                    if (pymkControls != null) {
                        pymkControls.setVisibility(View.GONE);
                    }
                    getFollowApp().getFreePackage().clearWeak();
                    getFollowApp().getNinjaPackage().clearStrong();
                    getUsers();
                    invalidateOptionsMenu();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PotentialService.POTENTIAL_PROGRESS_ACTION);
        intentFilter.addAction(DataService.STEP_FINISHED);
        intentFilter.addAction(PotentialService.UPDATE_STARTED);
        // The same receiver object is removed in onPause.
        registerReceiver(loadingReceiver, intentFilter);
    }

    /**
     * Relies on initPYMKControls having found these three views.
     */
    private void showPymkLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loadPotentials.setVisibility(View.GONE);
        loadPotentialsText.setText(R.string.loading_potentials);
    }

    /**
     * Turns a fraction into bar units, adding one before rounding down. With a max of 100, 0.5
     * gives 51 and 0 gives 1. The null check covers progress broadcasts that arrive before
     * initPYMKControls has run.
     */
    private void showProgress(float progressPercent) {
        if (progressBar != null) {
            int progress = (int) Math.floor(progressBar.getMax() * progressPercent + 1);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Pairs with the registration in onResume; the field stays null in modes that never register.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loadingReceiver != null) {
            unregisterReceiver(loadingReceiver);
        }
    }

    /**
     * Plays the reverse of the slide used when opening ShareActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
    }
}
