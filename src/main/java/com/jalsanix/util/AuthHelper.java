/*
 * Sends a starting activity to the main drawer screen when the account is authorized, and to the
 * welcome screen otherwise. The caller is finished in both cases, so Back does not return to it.
 */
package com.jalsanix.util;

import android.content.Intent;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.WelcomeActivity;
import com.jalsanix.app.FollowApp;
import com.sydaro.activity.InstActivity;

public class AuthHelper {
	
	public static void authorize(InstActivity activity) {
		if (FollowApp.getAccount().isAuthorized()) {
			openMain(activity);
		} else {
			openWelcome(activity);
		}
	}
	
	private static void openMain(InstActivity activity) {
		Intent intent = new Intent(activity, MainDrawerActivity.class); 
		activity.startActivity(intent);
		activity.finish();
		// Only the main path sets a slide animation; it is called right after startActivity and
		// finish so that it applies to this switch.
		activity.overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
	}
	
	private static void openWelcome(InstActivity activity) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
}
