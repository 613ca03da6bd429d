/*
 * Runs background data loading as a started service driven by intent actions: the packages action
 * starts a chain of loading steps, and the followers action starts a follower update. The chain
 * moves forward through performNext, which starts the task for the following Step and broadcasts
 * STEP_FINISHED for the step just done. Progress and error broadcasts go out as steps report them.
 * isInProgress blocks a second run, and isRunning reads it through the static weak reference. A
 * shared-preference flag and a one-shot alarm, cleared by AlarmReceiver, keep follower updates
 * repeating every half hour.
 */
package com.jalsanix.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.service.tasks.BasicInfoTask;
import com.jalsanix.service.tasks.CommentLikesTask;
import com.jalsanix.service.tasks.FollowerUpdateTask;
import com.jalsanix.service.tasks.LikesTask;
import com.jalsanix.service.tasks.MutualPhotosTask;
import com.jalsanix.util.MyFlurryAgent;
import com.jalsanix.util.NotificationUtil;
import com.sydaro.app.MobbApp;
import com.sydaro.util.MyLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class DataService extends Service {
    public static final int MINUTE = 60 * 1000;
    public static final int HOUR = 60 * MINUTE;

    //30 minutes check interval
    public static final int FOLLOWERS_UPDATE_INTERVAL = HOUR / 2;

    //packages are not updated again within this amount of time in ms
    public static final int PACKAGES_MINIMUM_UPDATE_INTERVAL = 1 * 24 * HOUR;

    //potentials are not updated again within this amount of time in ms
    public static final int POTENTIALS_MINIMUM_UPDATE_INTERVAL = HOUR;

    public static final String UPDATE_PACKAGES_ACTION = "com.jalsanix.service.DataService.UpdateAll";
    public static final String UPDATE_FOLLOWERS_ACTION = "com.jalsanix.service.DataService.UpdateFollowers";

    public static final String LOADING_STARTED = "839";
    public static final String STEP_FINISHED = "321";

    public static final String LOADING_ERROR_ACTION = "234";
    public static final String LOADING_PROGRESS_ACTION = "345";

    /**
     * Weak, so the static field does not keep a destroyed service alive; it is null until the
     * first onCreate, and its referent may be cleared.
     */
    public static WeakReference<DataService> service;

    /**
     * Set when a run starts and cleared here when MUTUAL_PHOTOS finishes or an error is sent;
     * while true, start commands load nothing.
     */
    public boolean isInProgress;

    public enum Step {
        BASIC_INFO, LIKES, COMMENTS, MY_LIKES, MUTUAL_PHOTOS, POTENTIAL
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = new WeakReference<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences p = getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        String instagramToken = p.getString("access_token", "");

        // With no stored access token, nothing is scheduled or loaded, so alarm cycles stop until
        // a token exists.
        if (!TextUtils.isEmpty(instagramToken)) {
            scheduleNextFollowersUpdateIfNeeded();

            // The null check matters because a sticky service restarted by the system can receive
            // a null intent.
            if (!isInProgress && intent != null && intent.getAction() != null) {

                // The packages chain starts only when FollowPreferencesConstants reports an update
                // is due; otherwise this action does nothing.
                if (intent.getAction().equals(UPDATE_PACKAGES_ACTION) && FollowPreferencesConstants.packagesNeedUpdate(this)) {
                    isInProgress = true;
                    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
                    MyFlurryAgent.logEvent("Funnel - 1st part of data loaded", true);

                    // LOADING_STARTED is broadcast only before the very first package load.
                    if (!FollowPreferencesConstants.werePackagesEverLoaded(this)) {
                        sendBroadcast(new Intent().setAction(LOADING_STARTED));
                    }
                    new BasicInfoTask().loadBasicInfo(this);
                }

                if (intent.getAction().equals(UPDATE_FOLLOWERS_ACTION)) {
                    isInProgress = true;
                    new FollowerUpdateTask().updateFollowers(this);
                }

            }
        }

        return START_STICKY_COMPATIBILITY;
    }

    @SuppressLint("CommitPrefEdits")
    private void scheduleNextFollowersUpdateIfNeeded() {
        // The flag stays true from schedule until AlarmReceiver fires, so start commands in
        // between do not set another alarm.
        boolean isServiceScheduled = getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS).getBoolean(IS_SERVICE_SCHEDULED, false);
        if (!isServiceScheduled) {
            schedule(this);
        }
    }

    private static final String IS_SERVICE_SCHEDULED = "isServiceScheduled";

    @SuppressLint("SimpleDateFormat")
    public static void schedule(Context context) {
        SharedPreferences p = context.getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        // The flag is committed synchronously before the alarm is set, so a start command arriving
        // right after already sees it.
        p.edit().putBoolean(IS_SERVICE_SCHEDULED, true).commit();
        Intent i = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // setting the alarm again replaces the earlier one instead of adding another.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Called at 12:00:00, this sets the alarm for 12:30:00, 1,800,000 ms later; RTC_WAKEUP
        // wakes the device for it.
        long alarmTime = System.currentTimeMillis() + FOLLOWERS_UPDATE_INTERVAL;
        alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
        MyLog.e(DataService.class, "alarm scheduled at " + new SimpleDateFormat("HH:mm:ss MM.dd.yyyy").format(alarmTime));
    }

    /**
     * False when the service was never created, when its instance has been collected, or when no
     * run is in progress.
     */
    public static boolean isRunning() {
        boolean isRunning = false;
        if (DataService.service != null) {
            DataService service = DataService.service.get();
            if (service != null && service.isInProgress) {
                isRunning = true;
            }
        }
        return isRunning;
    }



    private void sendSuccessBroadcast(Step step) {
        Intent intent = new Intent();
        intent.putExtra("step", step);
        intent.setAction(STEP_FINISHED);
        sendBroadcast(intent);
    }

    public void sendProgress(Step step, float stepProgress) {
        Intent intent = new Intent();
        intent.putExtra("step", step);
        intent.putExtra("stepProgress", stepProgress);
        intent.setAction(LOADING_PROGRESS_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Also clears isInProgress, so the next start command can begin a new run after a failure.
     */
    public void sendErrorBroadcast(String errorText) {
        isInProgress = false;
        Intent intent = new Intent();
        intent.putExtra("error", errorText);
        intent.setAction(LOADING_ERROR_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Given the step just finished, starts the task for the next step in the order BASIC_INFO,
     * LIKES, COMMENTS, MUTUAL_PHOTOS, then broadcasts STEP_FINISHED for the finished step; a null
     * step does nothing.
     */
    public void performNext(Step finishedStep) {
        if (finishedStep != null) {
            switch (finishedStep) {
                case BASIC_INFO:
                    MyFlurryAgent.endTimedEvent("Funnel - 1st part of data loaded");
                    MyFlurryAgent.logEvent("Funnel - 2nd part of data loaded", true);
                    new LikesTask().perform(this, Step.LIKES);
                    break;
                case LIKES:
                    new CommentLikesTask().loadCommentsOrLikes(this, Step.COMMENTS, null);
                    break;
                case COMMENTS:
                    new MutualPhotosTask().loadPhotos(this, Step.MUTUAL_PHOTOS);
                    break;
                // Last step of the chain: ends the run, records the load time and shows the ready
                // notification.
                case MUTUAL_PHOTOS:
                    MyFlurryAgent.endTimedEvent("Funnel - 2nd part of data loaded");
                    isInProgress = false;
                    SharedPreferences p = getSharedPreferences(MobbApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
                    p.edit().putLong("likesLastUpdateTime", System.currentTimeMillis()).commit();
                    NotificationUtil.showAllInsightsReadyNotification(this);
                    FlurryAgent.onEndSession(this);
                    break;
                // MY_LIKES and POTENTIAL start nothing here and only get the STEP_FINISHED
                // broadcast.
                case MY_LIKES:
                    break;
                case POTENTIAL:
                    break;
            }
            sendSuccessBroadcast(finishedStep);
        }

    }
}
