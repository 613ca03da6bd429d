/*
 * Fires when the follower-update alarm set by DataService.schedule goes off, and starts
 * DataService with the follower-update action inside this package.
 */
package com.jalsanix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalsanix.app.FollowApp;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences p = context.getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        // Clearing the flag before starting the service lets its onStartCommand see no pending
        // alarm, so it schedules the next one.
        p.edit().putBoolean("isServiceScheduled", false).commit();
        Intent startServiceIntent = new Intent();
        startServiceIntent.setAction(DataService.UPDATE_FOLLOWERS_ACTION);
        startServiceIntent.setPackage(context.getPackageName());
        context.startService(startServiceIntent);

        Log.e(FollowApp.getAppName(), "alarm received");
    }
}
