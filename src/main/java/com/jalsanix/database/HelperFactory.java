/*
 * Keeps one ORMLite open helper in a static field for the process. setHelper must run before
 * getHelper, which returns null until then.
 */
package com.jalsanix.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds the app's one DatabaseHelper. The application sets it on create.
 */
public class HelperFactory
{
	/**
	 * volatile, so a thread reading the field after setHelper sees the new helper.
	 */
	private static volatile DatabaseHelper databaseHelper;

	public static DatabaseHelper getHelper()
	{
		return databaseHelper;
	}

	/**
	 * A second call, for a new application context, gives back the earlier helper first.
	 */
	public static void setHelper(Context context)
	{
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
		}
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}
}
