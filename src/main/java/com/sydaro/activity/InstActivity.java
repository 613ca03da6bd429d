/*
 * Base activity class that AuthInstActivity extends. onCreate registers a receiver that finishes
 * the activity on the app's finish-all broadcast, and onDestroy unregisters it. The class points
 * MobbApp's context at the resumed activity and back at the application context on pause. It
 * clears the file and binary loading queues whenever it finishes, goes back or starts another
 * activity. On resume, screens that do not implement NoSessionScreen force a relogin when the
 * account is not authorized.
 */
package com.sydaro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sydaro.app.MobbApp;
import com.sydaro.cache.ImageMemoryCache;
import com.sydaro.connect.BinaryTaskPool;
import com.sydaro.connect.FileCachePool;
import com.sydaro.connect.Request;
import com.dorvotia.instagram.R;

public class InstActivity extends FragmentActivity{
	/**
	 * Class.toString prefixes the name with class, so the tag ends in class
	 * com.sydaro.activity.InstActivity.
	 */
	public static final String TAG = MobbApp.getAppName() + "/" + InstActivity.class.toString();

	private ProgressDialog dialog;

	private BroadcastReceiver killerReceiver;

	@Override
	public void finish() {
		super.finish();
		// Queues are cleared after super.finish, which also covers finishes triggered by the
		// broadcast receiver.
		clearLoadingQueues();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, which always runs before this.
		unregisterReceiver(killerReceiver);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	@Override
	protected void onResume() {
		MobbApp.setContext(this);
		// Image loading is re-enabled on every resume; the relogin check skips NoSessionScreen
		// implementations such as AuthInstActivity.
		Request.setLoadImages(true);
		if (!(this instanceof NoSessionScreen)){
			if (!MobbApp.getAccount().isAuthorized()){
				MobbApp.relogin();
			}
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		clearLoadingQueues();
		super.onBackPressed();
	}

	public void clearLoadingQueues() {
		FileCachePool.clearQueue();
		BinaryTaskPool.clearQueue();
	}

	public void navigateTo(Class<? extends Activity> targetActivity) {
		navigateTo(targetActivity, new Bundle());
	}

	public void navigateTo(Class<? extends Activity> targetActivity, Bundle activityArgs) {
		Intent intent = new Intent(this, targetActivity);
		intent.putExtras(activityArgs);
		startActivity(intent);
		// Zero resource ids turn off the transition animation; the startActivity override below
		// also clears the loading queues.
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivity(Intent intent) {
		clearLoadingQueues();
		super.startActivity(intent);
	}

	@Override
	public void onLowMemory() {
		ImageMemoryCache.getInstance().clear();
		super.onLowMemory();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobbApp.setContext(this);

		// Finishes this activity whenever the app broadcasts its finish-all action.
		killerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				 if (intent.getAction().equals(MobbApp.FINISH_ALL_ACTIVITIES_ACTION)) {
		                finish();
		            }

			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MobbApp.FINISH_ALL_ACTIVITIES_ACTION);
		registerReceiver(killerReceiver, intentFilter);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Swaps to the application context so the shared context does not point at a paused
		// activity.
		MobbApp.setContext(getApplicationContext());
	}

	/**
	 * Multiplies by the display density and rounds; for example, 20 dp at density 1.5 gives 30 px.
	 * Resources are read through MobbApp's current context, which must already be set.
	 */
	public static int dp2px(float dp) {
	     Resources resources = MobbApp.getContext().getResources();
	     final float scale = resources.getDisplayMetrics().density;
	     return Math.round(dp * scale);
	}


	/**
	 * Inverse of dp2px without rounding; for example, 45 px at density 2.0 gives 22.5 dp.
	 */
	public static double px2dp(int px) {
	     Resources resources = MobbApp.getContext().getResources();
	     final float scale = resources.getDisplayMetrics().density; 
	     double dp = px / scale;
	     return dp;
	}
	/**
	 * When offline, returns false and queues the toast through runOnUiThread.
	 */
	public boolean checkConnection() {
		boolean result = false;
		if (((MobbApp) getApplication()).isOnline()) {
			result = true;

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(InstActivity.this, R.string.connection_error, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}

		return result;
	}

	public void showConnectionErrorToast() {
		Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		showProgressDialog(getString(R.string.connecting_to_server));
	}

	public void showProgressDialog(String message) {
		// Each call creates a new dialog and replaces the field, so hideProgressDialog dismisses
		// only the latest one.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(message);
		dialog.show();
	}

	public void hideProgressDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
