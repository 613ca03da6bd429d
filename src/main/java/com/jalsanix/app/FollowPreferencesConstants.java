/*
 * Answers, from two load times stored in the user preferences, whether packages or potentials were
 * ever loaded and whether a new load is due. Every check reads the preferences again, with
 * MODE_MULTI_PROCESS.
 */
package com.jalsanix.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsanix.service.DataService;
import com.sydaro.app.MobbApp;

/**
 * Reads the times DataService and PotentialService store when their loads finish: 0 means never
 * loaded, and a load is due again once its minimum interval has passed.
 */
public class FollowPreferencesConstants
{
	/**
	 * Packages are timed by likesLastUpdateTime and potentials by lastUpdateTime; clearSession
	 * sets both to 0.
	 */
	private static final String PACKAGES_UPDATE_TIME = "likesLastUpdateTime";
	private static final String POTENTIALS_UPDATE_TIME = "lastUpdateTime";

	public static boolean werePackagesEverLoaded(Context context)
	{
		return getTime(context, PACKAGES_UPDATE_TIME) > 0;
	}

	public static boolean werePotentialsEverLoaded(Context context)
	{
		return getTime(context, POTENTIALS_UPDATE_TIME) > 0;
	}

	public static boolean packagesNeedUpdate(Context context)
	{
		// A stored time of 0 makes the difference the whole current time, so this is true before
		// the first load. With a stored time t, it turns true once the clock reaches t plus the
		// interval.
		return System.currentTimeMillis() - getTime(context, PACKAGES_UPDATE_TIME)
				>= DataService.PACKAGES_MINIMUM_UPDATE_INTERVAL;
	}

	public static boolean potentialsNeedUpdate(Context context)
	{
		return System.currentTimeMillis() - getTime(context, POTENTIALS_UPDATE_TIME)
				>= DataService.POTENTIALS_MINIMUM_UPDATE_INTERVAL;
	}

	private static long getTime(Context context, String key)
	{
		SharedPreferences preferences = context.getSharedPreferences(MobbApp.USER_PREF_NAME,
				Context.MODE_MULTI_PROCESS);
		return preferences.getLong(key, 0L);
	}
}
