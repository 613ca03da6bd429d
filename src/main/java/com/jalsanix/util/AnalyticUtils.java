/*
 * Sends Flurry analytics events through MyFlurryAgent.logEvent, each as a named event with a small
 * string map of parameters built fresh per call. Most methods keep no state. sendFollowerCount
 * keeps a flag in shared preferences so its event is sent once. trackCRTAnalytics and
 * trackPurchaseConfirm read purchase state from the FollowApp packages, to choose an event name or
 * to count purchases. A CTR with no package mode falls back to trackFreePackageCTR and
 * trackHomeScreenCTR.
 */
package com.jalsanix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.jalsanix.app.FollowApp;
import com.jalsanix.fragment.PackageFragment;

import java.util.HashMap;
import java.util.Map;

public class AnalyticUtils {
	
	public final static String SECOND_PART_LOADED = "Funnel - 2nd part of data loaded";
	public final static String THIRD_PART_LOADED = "Funnel - 3d part of data loaded";
	public final static String FIRST_PART_LOADED = "Funnel - 1st part of data loaded";
	
	/**
	 * Unpaid CTR event names, one per package mode; trackCRTAnalytics picks one when the matching
	 * package's isPurchased() is false.
	 */
	private final static String LOVE_INSIGHT_CTR = "Love Insight CTR";
	private final static String NINJA_PACKAGE_CTR = "Ninja Package CTR";
	private final static String ANTI_SPY_PACKAGE_CTR = "AntiSpy Package CTR";
	
	/**
	 * Paid variants, picked when the matching package's isPurchased() is true.
	 */
	private final static String LOVE_INSIGHT_CTR_PAID = "Love Insight CTR Paid";
	private final static String NINJA_PACKAGE_CTR_PAID = "Ninja Package CTR Paid";
	private final static String ANTI_SPY_PACKAGE_CTR_PAID = "AntiSpy Package CTR Paid";
	
	/**
	 * Logs the account-size event at most once per stored preferences. The flag is read first and
	 * set to true only after the event is logged, so every later call returns without sending.
	 */
	public static void sendFollowerCount(final Context context,int followersCount, int followingsCount) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
		String accountValueStr = "";
		boolean wasFollowerAnalyticsSentToFlurry = sharedPreferences.getBoolean("wasFollowerAnalyticsSentToFlurry", false);
		if (!wasFollowerAnalyticsSentToFlurry) {
			Map<String, String> params = new HashMap<String, String>();
			// The two counts are summed to pick a bucket, e.g. 150 + 100 = 250 gives "200 to
			// 2000". The three ranges cover every int, so the "count" parameter is never left
			// empty.
			int accountValue = followersCount + followingsCount;
			if(accountValue < 200) accountValueStr = "< 200";
			if(accountValue>=200 && accountValue<2000) accountValueStr = "200 to 2000";
			if(accountValue>=2000) accountValueStr = "> 2000";
			params.put("count", accountValueStr);
			// Integer division rounds to the nearest hundred with halves going up: 149 gives
			// 199/100*100 = 100, and 150 gives 200/100*100 = 200.
			params.put("followers", "" + (followersCount + 50) / 100 * 100);
			params.put("following", "" + (followingsCount + 50) / 100 * 100);
			MyFlurryAgent.logEvent("User - Account value", params);
			// Writing to shared preferences that tags were sent to Flurry
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("wasFollowerAnalyticsSentToFlurry", true);
			// commit writes synchronously, so the flag is stored before this method returns.
			editor.commit();
		}
	}

	/**
	 * personalCTR is null if it is a CTR from a deck (Free package).
	 * if(personalCTR==null) store Free Package CTR and Home screen CTR.
	 * personalCTR!=null Store to the relevant CTR. If personalPackage is
	 * bought, we store a different CTR.
	 * 
	 * @param app
	 * @param insightType
	 * @param personalCTR
	 */
	public static void trackCRTAnalytics(FollowApp app, String insightType, PackageFragment.Mode personalCTR) {
		// A null mode marks a free-deck insight and logs two generic events instead of a
		// package-specific one.
		if (personalCTR == null) { // free insight CTR
			trackFreePackageCTR(insightType); 
			trackHomeScreenCTR(insightType);
		} else {
			HashMap<String, String> post_params = new HashMap<String, String>();
			post_params.put("Insight Type", insightType);
			// Only a non-null mode reaches this switch, since switching on a null enum would
			// throw. Each case checks its own package's purchase state to choose between the paid
			// and unpaid name. Any other mode logs nothing.
			switch (personalCTR) {
			case LOVE:
				MyFlurryAgent.logEvent(app.getLovePackage().isPurchased() ? LOVE_INSIGHT_CTR_PAID : LOVE_INSIGHT_CTR, post_params);
				break;
			case NINJA:
				MyFlurryAgent.logEvent(app.getNinjaPackage().isPurchased() ? NINJA_PACKAGE_CTR_PAID : NINJA_PACKAGE_CTR, post_params);
				break;
			case ANTISPY:
				MyFlurryAgent.logEvent(app.getSpyPackage().isPurchased() ? ANTI_SPY_PACKAGE_CTR_PAID : ANTI_SPY_PACKAGE_CTR, post_params);
				break;
			default:
				// should not happen
				break;
			}
		}
	}

	public static void subscriptionServed(String packageType){
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Package Type", packageType);
		MyFlurryAgent.logEvent("Monetization - IAP_purchase_served", post_params);
	}

	public static void trackPurchaseTap(String analyticsType) {
		// store view tap on purchase area
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Type", analyticsType);
		MyFlurryAgent.logEvent("Monetization - IAP_purchase_tap", post_params);
	}

	/**
	 * Records the package just confirmed along with how many of the three packages are purchased
	 * at that moment.
	 */
	public static void trackPurchaseConfirm(String packageType, FollowApp app) {
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Package Type", packageType);
		// "" + n means number of subscribed packages (0-3)
		int n = 0;
		if (app.getLovePackage().isPurchased())
			n++;
		if (app.getSpyPackage().isPurchased())
			n++;
		if (app.getNinjaPackage().isPurchased())
			n++;
		// For example, with love and ninja bought and spy not, n is 2 and the parameter is "2".
		post_params.put("Distribution", "" + n);
		MyFlurryAgent.logEvent("Monetization - IAP_purchase_confirmed", post_params);
	}
	
	// ///Track push notifications START

	public static void trackAnalyticsNotificationServed(Context context, String pushMessage) {
		// Unlike the other methods here, this one wraps its event in its own Flurry session on the
		// given context, ending it right after logging.
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("push", pushMessage);
		MyFlurryAgent.logEvent("Usage - Push notification served", post_params);
		FlurryAgent.onEndSession(context);
	}

	public static void trackAppOpenedFromPush(String pushMessage) {
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("push", pushMessage);
		MyFlurryAgent.logEvent("Usage - App opened from push", post_params);
	}
	// /////Track push notifications FINISH

	public static void trackFreePackageCTR(String insightType){
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Insight Type", insightType);
		MyFlurryAgent.logEvent("Free Package CTR", post_params);
	}
	
	public static void trackHomeScreenCTR(String insightType){
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Insight Type", insightType);
		MyFlurryAgent.logEvent("Home screen CTR", post_params);
	}
	
	public static void trackSideBarCTR(String type){
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Type", type);
		MyFlurryAgent.logEvent("SideBar CTR", post_params);
	}
	
	public static void openSharingScreen(boolean shareActivity){
		// true maps to "Share Screen" and false to "Special Dessert"; shareImage uses the same
		// mapping and adds the banner name.
		String screenType = shareActivity ? "Share Screen" : "Special Dessert";
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Screen type", screenType);
		MyFlurryAgent.logEvent("Sharing - Open Share Screen", post_params);
	}
	
	public static void shareImage(boolean shareActivity, String imageName){
		String screenType = shareActivity  ? "Share Screen" : "Special Dessert";
		HashMap<String, String> post_params = new HashMap<String, String>();
		post_params.put("Screen type", screenType);
		post_params.put("Banner type", imageName);
		MyFlurryAgent.logEvent("Sharing - Successful Sharing", post_params);
	}
}
