/*
 * Rebuilds the stored potentials and relationships in a started service. It clears both tables,
 * takes the full friend list and its first 200 entries, and hands both lists to PotentialLoader
 * with a callback. Each successful result is saved on a background AsyncTask, and each result or
 * error counts one finished friend, updating the shared progress fields and broadcasting progress.
 * When the count reaches the size of the capped list, the run records its time, shows a
 * notification and broadcasts STEP_FINISHED with Step.POTENTIAL. isInProgress blocks a second run,
 * and isRunning reads it through the static weak reference.
 */
package com.jalsanix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.flurry.android.FlurryAgent;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.Relationship;
import com.jalsanix.loader.PotentialLoader;
import com.jalsanix.util.MyFlurryAgent;
import com.jalsanix.util.NotificationUtil;
import com.sydaro.app.MobbApp;
import com.sydaro.util.LoadingCallback;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public class PotentialService extends Service {

    public static final String UPDATE_POTENTIALS_ACTION = "com.jalsanix.service.PotentialService.UpdatePotentials";

    public static final String UPDATE_STARTED = "1423";

    public static final String POTENTIAL_PROGRESS_ACTION = "55555";

    /**
     * Weak, so the static field does not hold a destroyed service; it is null until the first
     * onCreate.
     */
    public static WeakReference<PotentialService> service;

    public boolean isInProgress;

    @Override
    public void onCreate() {
        super.onCreate();
        service = new WeakReference<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences p = getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        String instagramToken = p.getString("access_token", "");

        // Loading starts only with a stored token, no run in progress, and a non-null intent
        // carrying the potentials action; any other start does nothing.
        if (!TextUtils.isEmpty(instagramToken) && !isInProgress && intent != null && intent.getAction() != null && intent.getAction().equals(UPDATE_POTENTIALS_ACTION )){
            loadPotentials();
        }

        return START_STICKY_COMPATIBILITY;
    }

    public static boolean isRunning() {
        boolean isRunning = false;
        if (PotentialService.service != null) {
            PotentialService service = PotentialService.service.get();
            if (service != null && service.isInProgress) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void sendProgress(float stepProgress) {
        Intent intent = new Intent();
        intent.putExtra("stepProgress", stepProgress);
        intent.setAction(POTENTIAL_PROGRESS_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Only clears isInProgress, so a later start command can begin a new run.
     */
    public void sendErrorBroadcast(String errorText) {
        isInProgress = false;
    }

    /**
     * Reuses the STEP_FINISHED action from DataService with Step.POTENTIAL, so receivers of the
     * loading steps also see this run end.
     */
    private void sendSuccessBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("step", DataService.Step.POTENTIAL);
        intent.setAction(DataService.STEP_FINISHED);
        sendBroadcast(intent);
    }

    /**
     * Caps the second list and the friend count; allfriends asks for Integer.MAX_VALUE, so it is
     * not capped in practice.
     */
    private static final int FRIENDS_LIMIT = 200;

    /**
     * progress, finishedFriends and myFriendsCount hold the state of one run: myFriendsCount is
     * set when a run starts, and the other two are reset when it ends.
     */
    public float progress;
    private int finishedFriends;
    private int myFriendsCount;

    public void loadPotentials() {
        isInProgress = true;

        // UPDATE_STARTED is broadcast only when potentials were loaded before, that is, for a
        // reload.
        if (FollowPreferencesConstants.werePotentialsEverLoaded(this)) {
            sendBroadcast(new Intent().setAction(PotentialService.UPDATE_STARTED));
        }
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        MyFlurryAgent.logEvent("Funnel - 3d part of data loaded", true);

        try {
            // Both tables are cleared first so earlier results do not mix with new ones; an
            // SQLException here ends the run through sendErrorBroadcast.
            HelperFactory.getHelper().clearPotential();
            HelperFactory.getHelper().clearRelationships();
            final List<Friend> allfriends = PotentialLoader.getFirstFriends(Integer.MAX_VALUE);
            List<Friend> friends = PotentialLoader.getFirstFriends(FRIENDS_LIMIT);
            myFriendsCount =  friends.size();
            // With no friends, progress jumps to 1.0 and the run ends at once, since
            // onFriendFinished would never be called and its division would be 0/0.
            if (friends.isEmpty()) {
                sendProgress(1.0f);
                onLoadingFinished();
            } else {
                PotentialLoader.loadPotentials(allfriends, friends, new LoadingCallback() {

                    @Override
                    public void onSuccess(final Object result) {
                        // Saving runs on a background thread, so onFriendFinished is then called
                        // from that thread too.
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                onSuccessBackground(result);
                                return null;
                            }
                        }.execute();
                    }

                    @Override
                    public void onError(String errorText) {
                        // A failed friend still counts as finished, so one error does not keep the
                        // run from ending.
                        onFriendFinished();
                    }
                });
            }
        } catch (SQLException e) {
            sendErrorBroadcast("Database error while clearing potentials:\n" + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void onSuccessBackground(Object result) {
        try {
            // The result is expected to be a Pair holding potentials first and relationships
            // second; a result that is not a Pair throws ClassCastException here.
            Pair<List<Potential>, List<Relationship>> pairResult = (Pair<List<Potential>, List<Relationship>>) result;
            List<Potential> potentials = pairResult.first;

            HelperFactory.getHelper().getPotentialDao().addPotentials(potentials);
            HelperFactory.getHelper().getRelationshipDao().addRelationships(pairResult.second);
        } catch (SQLException e) {
            sendErrorBroadcast("Database error during saving potentials:\n" + e.getMessage());
        }
        // Also runs after a database error, so the friend is still counted.
        onFriendFinished();
    }

    private void onFriendFinished() {
        // Sends the progress after counting this friend: with 200 friends the fourth call reports
        // 4/200 = 0.02, and the last one 1.0.
        finishedFriends++;
        progress = finishedFriends * 1.0f / myFriendsCount;
        sendProgress(progress);
        // Ending relies on the callback firing once per friend in the capped list; only then does
        // the count reach myFriendsCount.
        if (finishedFriends == myFriendsCount) {
            onLoadingFinished();
        }
    }

    private void onLoadingFinished() {
        SharedPreferences p = getSharedPreferences(MobbApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        p.edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
        MyFlurryAgent.endTimedEvent("Funnel - 3d part of data loaded");
        FlurryAgent.onEndSession(this);
        isInProgress = false;
        // Resetting the counters lets the next run count from zero.
        progress = 0;
        finishedFriends = 0;
        NotificationUtil.showPotentialsAreReadyNotification(this);
        sendSuccessBroadcast();
    }
}
