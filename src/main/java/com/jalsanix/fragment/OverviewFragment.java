/*
 * Shows the account overview screen: follower and following counts, list counters and a rating,
 * each opening a user list when tapped. On creation it either starts a data-loading run and
 * listens for its broadcasts, or fills the counters from stored data by replaying the
 * finished-step handling. Broadcast progress drives the round loader and a changing caption.
 * Finished steps refresh the counters, title, avatar and blurred cover. The cover also decides the
 * counter text colors, which the touch listeners reuse. The receiver registered on the activity is
 * unregistered when another one replaces it or in onDestroy.
 */
package com.jalsanix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.service.DataService;
import com.jalsanix.service.PotentialService;
import com.jalsanix.util.AnalyticUtils;
import com.jalsanix.util.ImageUtils;
import com.jalsanix.view.AdvancedStatsButton;
import com.jalsanix.view.OpenUserListClickListener;
import com.jalsanix.view.RoundLoader;
import com.jalsanix.view.SimpleStat;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.MyLog;

import java.sql.SQLException;
import java.util.HashMap;

public class OverviewFragment extends FollowFragment {

    private final String TAG = FollowApp.getAppName() + "/" + OverviewFragment.class.getName();

    private TextView rateCount;
    private View rateLoader;
    private RoundLoader rateRoundLoader;
    private TextView followingsText;
    private TextView followingsCounter;
    private TextView followersText;
    private TextView followersCounter;
    private SimpleStat followersGained;
    private SimpleStat followersLost;
    private SimpleStat notFollowMeBack;
    private SimpleStat notFollowBack;
    private SimpleStat youMayKnow;
    private AdvancedStatsButton topLikers;
    private AdvancedStatsButton matchesButton;
    private AdvancedStatsButton activeFollowers;
    /**
     * Null until the first registration. Kept in a field so it can be unregistered both when
     * re-registering and in onDestroy.
     */
    private BroadcastReceiver loadingReceiver;
    private TextView progressInfo;

    /**
     * Counter text colors at rest and while pressed. setupColorScheme switches both to dark values
     * when the cover is light, and the touch listeners read whatever these fields hold at the time
     * of each event.
     */
    private int currentCounterColor = Color.parseColor("#ffffff");
    private int currentCounterSemiColor = Color.parseColor("#4fffffff");
    /**
     * Each step's share of the round loader's range, used by showProgress. The four shares add up
     * to 1. Only these four steps have entries.
     */
    private HashMap<DataService.Step, Float> stepProgresses = new HashMap<DataService.Step, Float>() {
        {
            put(DataService.Step.BASIC_INFO, 1f / 6);
            put(DataService.Step.LIKES, 1f / 6);
            put(DataService.Step.COMMENTS, 1f / 6);
            put(DataService.Step.MUTUAL_PHOTOS, 1f / 2);
        }
    };

    /**
     * Ten captions picked in showProgress by the loader progress divided by 0.11. Progress from 0
     * to 1 therefore maps to indices 0 through 9.
     */
    private int[] loadingTexts = {R.string.loading_step_1,
            R.string.loading_step_2,
            R.string.loading_step_3,
            R.string.loading_step_4,
            R.string.loading_step_5,
            R.string.loading_step_6,
            R.string.loading_step_7,
            R.string.loading_step_8,
            R.string.loading_step_9,
            R.string.loading_step_10};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.overview_fragment, container, false);
        // Controls must be bound before showOrLoadData, because the loading path and the
        // finished-step handling write straight into them.
        initControls();
        showOrLoadData();
        initActionBar();
        return view;
    }

    private void showOrLoadData() {
        // Loading is skipped when a run is already active, when the preferences say no update is
        // due, or when the connection check fails. Because of short-circuiting, checkConnection is
        // only called when both earlier tests pass.
        if (DataService.isRunning() || !FollowPreferencesConstants.packagesNeedUpdate(getActivity()) || !getDrawerActivity().checkConnection()) {
            // Shows stored data right away. If a run is active, the receiver then picks up its
            // later broadcasts.
            forceFinishLoading();
            if (DataService.isRunning()) {
                registerLoadingReceiver();
            }
            // No loader animation runs on this path, so the rating is shown at once rather than
            // from the loader's hide callback.
            view.findViewById(R.id.rating).setVisibility(View.VISIBLE);
        } else {
            loadInstagramData();
        }
    }

    private void forceFinishLoading() {
        // The account is reloaded before the replayed steps read its counts. MUTUAL_PHOTOS and
        // POTENTIAL only act if their data was ever loaded, so a first launch without a connection
        // shows just the basic counters. BASIC_INFO also calls showProgress(BASIC_INFO, 1): 1/6 ≈
        // 0.167, divided by 0.11 gives index 1, so the second caption appears.
        FollowApp.getAccount().reload();
        onStepFinished(DataService.Step.BASIC_INFO);
        onStepFinished(DataService.Step.MUTUAL_PHOTOS);
        onStepFinished(DataService.Step.POTENTIAL);
    }

    private void showYouMayKhow() {
        // youMayKnow is bound in initControls, so the check covers a call made before the view
        // exists. The four branches give: a loader during a main run before potentials were ever
        // loaded, a loader while PotentialService runs, the stored count once potentials were
        // loaded, and otherwise zero with neither counter nor loader.
        if (youMayKnow != null) {
            if (DataService.isRunning() && !FollowPreferencesConstants.werePotentialsEverLoaded(getActivity())) {
                youMayKnow.setCount(0);
                youMayKnow.hideCounter();
                youMayKnow.showLoader();
            } else if (PotentialService.isRunning()) {
                youMayKnow.setCount(0);
                youMayKnow.hideCounter();
                youMayKnow.showLoader();
            } else if (FollowPreferencesConstants.werePotentialsEverLoaded(getActivity())) {
                showPotentialCounters();
                youMayKnow.hideLoader();
            } else {
                youMayKnow.setCount(0);
                youMayKnow.hideCounter();
                youMayKnow.hideLoader();
            }
        }
    }

    private void registerLoadingReceiver() {
        // A recreated view registers again, so the receiver of the earlier view is dropped first.
        if (loadingReceiver != null) {
            getActivity().unregisterReceiver(loadingReceiver);
        }
        loadingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action is compared in turn. The four filtered actions are distinct, so an
                // intent triggers at most one branch.
                if (intent.getAction().equals(DataService.LOADING_STARTED)) {
                    showYouMayKhow();
                }
                if (intent.getAction().equals(DataService.LOADING_PROGRESS_ACTION)) {
                    DataService.Step step = (DataService.Step) intent.getSerializableExtra("step");
                    // A missing progress extra counts as 0, which sets the loader to zero for that
                    // step.
                    showProgress(step, intent.getFloatExtra("stepProgress", 0));
                }
                if (intent.getAction().equals(DataService.STEP_FINISHED)) {
                    DataService.Step step = (DataService.Step) intent.getSerializableExtra("step");
                    onStepFinished(step);
                }
                if (intent.getAction().equals(DataService.LOADING_ERROR_ACTION)) {
                    // Only hides the dialog and shows the message. The loader and caption stay as
                    // they were.
                    getDrawerActivity().hideLoadingDialog();
                    FollowApp.showToast(intent.getStringExtra("error"));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataService.LOADING_STARTED);
        filter.addAction(DataService.STEP_FINISHED);
        filter.addAction(DataService.LOADING_ERROR_ACTION);
        filter.addAction(DataService.LOADING_PROGRESS_ACTION);
        // Registered on the activity, so it outlives this view until unregistered.
        getActivity().registerReceiver(loadingReceiver, filter);
    }

    /**
     * Steps without a case, such as LIKES and COMMENTS, fall through the switch and change nothing
     * here.
     */
    private void onStepFinished(DataService.Step step) {
        switch (step) {
            case BASIC_INFO:
                getDrawerActivity().updateTitle();
                // The free package's cached data is cleared before showFreeCounters reads its
                // lists, so the counts come from fresh queries.
                getFollowApp().getFreePackage().clearData();
                showFreeCounters();
                ((MainDrawerActivity) getActivity()).getMenu().setAvatar(FollowApp.getAccount().getAvatar());
                getDrawerActivity().hideLoadingDialog();
                AnalyticUtils.sendFollowerCount(getActivity(), FollowApp.getAccount().getFollowersCount(), FollowApp.getAccount().getFollowingsCount());
                showCover();
                // Sets the loader to the full BASIC_INFO share, 1/6.
                showProgress(DataService.Step.BASIC_INFO, 1);
                break;
            case MUTUAL_PHOTOS:
                // Nothing happens until packages have been loaded at least once. That keeps the
                // loading state for first-time users.
                if (FollowPreferencesConstants.werePackagesEverLoaded(getActivity())) {
                    getFollowApp().getLovePackage().clearData();
                    getFollowApp().getSpyPackage().clearData();
                    getFollowApp().getNinjaPackage().clearData();
                    (getDrawerActivity()).showPackageCounters();
                    showBottomPackageCounters();
                    hideProgressInfo();
                    // The rating becomes visible only after the loader's hide animation ends, so
                    // the two are never shown together.
                    rateRoundLoader.setHideListener(new RoundLoader.HideListener() {
                        @Override
                        public void onHide() {
                            view.findViewById(R.id.rating).setVisibility(View.VISIBLE);
                        }
                    });
                    rateRoundLoader.hideAfterAnimation();
                    (getDrawerActivity()).showDessert();
                    showYouMayKhow();
                }
                break;
            case POTENTIAL:
                if (FollowPreferencesConstants.werePotentialsEverLoaded(getActivity())) {
                    // Clears the cached potential sets before showYouMayKhow may count them again.
                    getFollowApp().getFreePackage().clearWeak();
                    getFollowApp().getNinjaPackage().clearStrong();
                    showYouMayKhow();
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        showYouMayKhow();
    }

    /**
     * Holds the string resource id of the caption last shown. It starts at 0, so the first
     * showProgress call always shows a caption.
     */
    private int currentTextNumber;

    private void showProgressInfo(String info) {
        // A visible caption fades out first. hideProgressInfo's end callback then calls back here
        // with the view INVISIBLE, so the appear branch runs with the new text.
        if (progressInfo.getVisibility() == View.VISIBLE) {
            hideProgressInfo(info);
        } else {
            Animation appear = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_info_appear);
            appear.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible when the animation starts, so the text doesn't show before the
                    // fade-in begins.
                    progressInfo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            progressInfo.setText(info);
            progressInfo.startAnimation(appear);
        }
    }

    private void showProgress(DataService.Step step, float stepProgress) {
        // The loader is set to the step's share times the step's own fraction. For example,
        // MUTUAL_PHOTOS at 0.6 gives 0.5 × 0.6 = 0.3. Progress from other steps is not added in
        // here.
        rateRoundLoader.setProgress(stepProgresses.get(step) * stepProgress);
        // Worked example: progress 0.3 / 0.11 ≈ 2.7, which truncates to index 2, the third
        // caption. Progress 1 gives 9.09, which is index 9, the last one.
        int newTextNumber = loadingTexts[(int) (rateRoundLoader.getProgress() / 0.11f)];
        // The caption only animates when the chosen resource changes, so repeated progress in the
        // same band causes no flicker.
        if (currentTextNumber != newTextNumber) {
            currentTextNumber = newTextNumber;
            showProgressInfo(getResources().getString(newTextNumber));
        }
    }

    /**
     * The varargs act as an optional next caption. Called with no argument, as from
     * onStepFinished, the caption fades out and stays INVISIBLE.
     */
    private void hideProgressInfo(final String... info) {
        Animation disappear = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_info_disappear);
        disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressInfo.setVisibility(View.INVISIBLE);
                if (info.length > 0) {
                    showProgressInfo(info[0]);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressInfo.startAnimation(disappear);
    }

    @Override
    public void initActionBar() {
        // A mostly opaque black bar, given as an ARGB literal, so the cover stays partly visible
        // behind it.
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(0xbf000000));
        getActivity().getActionBar().setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        String userName = FollowApp.getAccount().getUsername();
        // TextUtils.isEmpty treats null and "" the same, so a missing username falls back to the
        // app name.
        return !TextUtils.isEmpty(userName) ? "@" + userName : MobbApp.getAppName();
    }

    private void loadInstagramData() {
        // The blocking dialog only appears on the very first load. Later runs report progress only
        // through the round loader and caption.
        if (!FollowPreferencesConstants.werePackagesEverLoaded(getActivity())) {
            getDrawerActivity().showLoadingDialog();
        }
        getDrawerActivity().setloadingDialogMessage(getActivity().getString(R.string.updating_basic_info));
        getDrawerActivity().startDataService();
        registerLoadingReceiver();
        rateRoundLoader.setVisibility(View.VISIBLE);
    }

    private void showFreeCounters() {
        try {
            // Concatenating with "" turns the counts into text. Any SQLException stops the
            // remaining counters, which keep their previous values, and shows a generic error.
            followingsCounter.setText(FollowApp.getAccount().getFollowingsCount() + "");
            followersCounter.setText(FollowApp.getAccount().getFollowersCount() + "");
            followersLost.setCount(getFollowApp().getFreePackage().getFollowersLost().size());
            followersGained.setCount(getFollowApp().getFreePackage().getFollowersGained().size());
            notFollowMeBack.setCount(getFollowApp().getFreePackage().getNotFollowMeBack().size());
            notFollowBack.setCount(getFollowApp().getFreePackage().getINotFollowBack().size());
        } catch (SQLException e) {
            FollowApp.showSomeError();
        }
    }

    public void showBottomPackageCounters() {
        try {
            topLikers.setCount(getFollowApp().getLovePackage().getTopLikers().size());
            matchesButton.setCount(getFollowApp().getLovePackage().getPerfectMatches().size());
            activeFollowers.setCount(getFollowApp().getLovePackage().getActiveFollowers().size());
            double myRating = getFollowApp().getNinjaPackage().getMyRating();
            // Rounds to one decimal, for example 3.46 → round(34.6) = 35 → 3.5. The rating loader
            // is swapped for the number only after every query above has succeeded. On failure the
            // error is just logged and the loader stays.
            rateCount.setText("" + (double) Math.round(myRating * 10) / 10);
            rateCount.setVisibility(View.VISIBLE);
            rateLoader.setVisibility(View.GONE);
        } catch (SQLException e) {
            MyLog.e(this, e.getMessage());
        }
    }

    private void showPotentialCounters() {
        new AsyncTask<Void, Void, Void>() {
            private int weak;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The query runs off the main thread. If it throws, weak keeps its default 0,
                    // so the counter shows zero.
                    weak = getFollowApp().getFreePackage().getWeakPotentials().size();
                } catch (SQLException e) {
                    MyLog.e(OverviewFragment.this, e.getMessage());
                } catch (NullPointerException e) {
                    MyLog.e(OverviewFragment.this, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread. The counter is set even when the fragment
                // is detached; the activity check only guards the tag lookup below.
                youMayKnow.setCount(weak);
                if (getActivity() != null) {
                    // If the NINJA_PACKAGE screen fragment exists, it refreshes its own potential
                    // counters at the same time.
                    Fragment ninjaFragment = getActivity().getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TopLevelScreen.NINJA_PACKAGE.toString());
                    if (ninjaFragment != null) {
                        ((NinjaFragment) ninjaFragment).showPotentialCounters();
                    }
                }
            }
        }.execute();
    }

    private void initControls() {
        rateRoundLoader = (RoundLoader) view.findViewById(R.id.roundLoader);
        rateCount = (TextView) view.findViewById(R.id.rateCount);
        rateLoader = view.findViewById(R.id.rateLoader);
        view.findViewById(R.id.rating).setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.RATING, null));
        followingsCounter = (TextView) view.findViewById(R.id.followingsCount);
        followingsText = (TextView) view.findViewById(R.id.followingsText);
        followersCounter = (TextView) view.findViewById(R.id.followersCount);
        followersText = (TextView) view.findViewById(R.id.followersText);
        followersGained = (SimpleStat) view.findViewById(R.id.followersGained);
        followersGained.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.FOLLOWERS_GAINED, null));
        followersLost = (SimpleStat) view.findViewById(R.id.followersLost);
        followersLost.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.FOLLOWERS_LOST, null));
        notFollowMeBack = (SimpleStat) view.findViewById(R.id.notFollowMeBack);
        notFollowMeBack.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.NOT_FOLLOW_ME_BACK, null));
        notFollowBack = (SimpleStat) view.findViewById(R.id.notFollowBack);
        notFollowBack.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.I_AM_NOT_FOLLOWING, null));
        youMayKnow = (SimpleStat) view.findViewById(R.id.peopleYouMayKnow);
        youMayKnow.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.PEOPLE_YOU_MAY_KHOW, null));
        // The followers and followings blocks use touch listeners rather than click listeners, so
        // their counter and label can dim while pressed.
        view.findViewById(R.id.followers).setOnTouchListener(getTouchListener(followersCounter, followersText, new OpenUserListClickListener(UserListActivity.Mode.FOLLOWERS, null)));
        view.findViewById(R.id.followings).setOnTouchListener(getTouchListener(followingsCounter, followingsText, new OpenUserListClickListener(UserListActivity.Mode.FOLLOWINGS, null)));
        topLikers = (AdvancedStatsButton) view.findViewById(R.id.topLikers);
        topLikers.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.TOP_LIKERS, null));
        matchesButton = (AdvancedStatsButton) view.findViewById(R.id.matchesButton);
        matchesButton.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.PERFECT_MATCHES, null));
        activeFollowers = (AdvancedStatsButton) view.findViewById(R.id.activeFollowers);
        activeFollowers.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.ACTIVE_FOLLOWERS, null));
        initCover();
        progressInfo = (TextView) view.findViewById(R.id.progressInfo);
        // The bottom buttons show the LOADING state until packages have been loaded once. After
        // that, stored values are shown straight away.
        if (FollowPreferencesConstants.werePackagesEverLoaded(getActivity())) {
            showBottomPackageCounters();
        } else {
            topLikers.setCount(AdvancedStatsButton.LOADING);
            matchesButton.setCount(AdvancedStatsButton.LOADING);
            activeFollowers.setCount(AdvancedStatsButton.LOADING);
        }
    }

    private View.OnTouchListener getTouchListener(final TextView counter, final TextView text, final OpenUserListClickListener listener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        counter.setTextColor(currentCounterSemiColor);
                        text.setTextColor(currentCounterSemiColor);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are relative to the view. Adding left and top converts
                        // them to parent coordinates, matching the Rect built from the view's
                        // bounds. For example, with left 100 and width 200, x = 250 gives 350,
                        // which is outside, so the colors return to rest.
                        if (!new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()).contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            counter.setTextColor(currentCounterColor);
                            text.setTextColor(currentCounterColor);
                        } else {
                            counter.setTextColor(currentCounterSemiColor);
                            text.setTextColor(currentCounterSemiColor);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        counter.setTextColor(currentCounterColor);
                        text.setTextColor(currentCounterColor);
                        // The click fires only when the finger lifts inside the view. Returning
                        // true below consumes the whole gesture for this view.
                        if (new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()).contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            listener.onClick(view);
                        }
                        break;
                }
                return true;
            }
        };
    }

    private void initCover() {
        View stub = view.findViewById(R.id.stub);
        // Makes the cover stub as tall as the display is wide.
        stub.getLayoutParams().height = FollowApp.getDisplayWidth();
        stub.requestLayout();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The height-to-width ratio of the screen. For example, 1080×1920 gives about 1.78 and is
        // not adjusted, while 1200×1920 gives 1.6 and is.
        float ratio = Float.valueOf(metrics.heightPixels) / (metrics.widthPixels * 1f);
        if (ratio < 1.69f) {
            adjustForFatScreen();
        }
    }

    private void adjustForFatScreen() {
        FrameLayout header = (FrameLayout) view.findViewById(R.id.overviewFragmentHeader);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Moves the header up 40dp and the main info down 20dp inside it. Each call shifts by
        // these amounts again, so this relies on freshly inflated layout params.
        headerParams.setMargins(0, headerParams.topMargin - MainDrawerActivity.dp2px(40), 0, 0);
        header.requestLayout();
        View mainInfo = view.findViewById(R.id.previewFragmentMainInfo);
        FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) mainInfo.getLayoutParams();
        infoParams.setMargins(0, infoParams.topMargin + MainDrawerActivity.dp2px(20), 0, 0);
        mainInfo.requestLayout();
    }

    private void showCover() {
        ImageUtils.showBluredCover(new SimpleListener() {
            @Override
            public void perform(Object... params) {
                // The blurred cover bitmap arrives as the first callback argument.
                Bitmap bitmap = (Bitmap) params[0];
                // The user may have left the screen by the time the cover is blurred.
                if (getActivity() != null) {
                    getDrawerActivity().setCoverBitmap(bitmap);
                }
                // Runs even when the activity is gone. It only touches this fragment's own views
                // and color fields.
                setupColorScheme(bitmap);
            }
        });
    }

    private void setupColorScheme(Bitmap bitmap) {
        // Colors only ever switch from light to dark here. A dark cover leaves the light defaults
        // the fields start with.
        if (ImageUtils.isImageLight(bitmap)) {
            currentCounterColor = Color.parseColor("#000000");
            currentCounterSemiColor = Color.parseColor("#4f000000");
            followersText.setTextColor(currentCounterColor);
            followersCounter.setTextColor(currentCounterColor);
            followingsCounter.setTextColor(currentCounterColor);
            followingsText.setTextColor(currentCounterColor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only if a receiver was ever registered. The activity is still attached
        // during onDestroy.
        if (loadingReceiver != null) {
            getActivity().unregisterReceiver(loadingReceiver);
        }
    }
}
