/*
 * Base for screens that sign in through a web login page shown in a WebView. onCreate builds the
 * progress dialog and configures the WebView, wiping its cookies, cache and history first.
 * startAuthorisation arms a ten-second timeout alert, shows the dialog and loads the login URL.
 * The WebViewClient callbacks cancel that timeout and hide the view while pages load. They turn
 * error pages into a toast, and on the success URL they detach the view and call onLoginSuccess
 * and then authorize. Implementing NoSessionScreen exempts these screens from the relogin check in
 * InstActivity.onResume.
 */
package com.sydaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydaro.app.MobbApp;
import com.sydaro.connect.UrlConstants;
import com.sydaro.util.MyLog;
import com.dorvotia.instagram.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AuthInstActivity extends InstActivity implements NoSessionScreen{
	/**
	 * Matched as a substring of finished page URLs; a match starts a relogin.
	 */
	public static final String USER_DENIED_APPLICATION = "error_description=The+user+denied+your+request";
	private static final int INSTAGRAM_CONNECTION_TIMING = 10000;

	protected ProgressDialog dialog;
	protected WebView instagramView;
	/**
	 * Set after a load error or an error URL. Once it is set, onPageFinished ignores further
	 * pages, and back leaves the screen instead of stepping back in web history.
	 */
	protected boolean isReceivedError;

	protected SharedPreferences sharedPreferences;

	/**
	 * Runs the connection timeout task off the UI thread; every page callback and onPause cancel
	 * it.
	 */
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CookieSyncManager.createInstance(this);
		super.onCreate(savedInstanceState);

		sharedPreferences = getSharedPreferences(MobbApp.USER_PREF_NAME, MODE_PRIVATE);

		// initControls runs first because startAuthorisation and the client callbacks use the
		// dialog it creates; instagramView must already be non-null when initInstagramWebView
		// runs.
		initControls();
		initInstagramWebView();
	}

	protected void startAuthorisation() {
		// If nothing cancels the timer within ten seconds, this fires on the timer thread and
		// posts an alert to the UI thread. Continue only closes the alert, and Cancel goes through
		// onBackPressed.
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder dialogNotConnect = new AlertDialog.Builder(AuthInstActivity.this);
						dialogNotConnect.setMessage("Could not connect to server");
						dialogNotConnect.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialogNotConnect.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								AuthInstActivity.this.onBackPressed();
							}
						});
						dialogNotConnect.show();
					}
				});

			}
		};

		timer.schedule(timerTask, INSTAGRAM_CONNECTION_TIMING);

		dialog.show();
		instagramView.loadUrl(getLoginUrl());
	}

	protected String getLoginUrl() {
		return UrlConstants.login;
	}

	protected void initInstagramWebView() {
		// request focus on touch so the page's input fields can receive it
		instagramView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		clearWebView();

		instagramView.getSettings().setJavaScriptEnabled(true);
		instagramView.setDrawingCacheQuality(100);
		CookieManager.getInstance().setAcceptCookie(true);
		instagramView.setWebViewClient(getInstagramClient());
		// disable browser password dialog
		instagramView.getSettings().setSavePassword(false);
	}

	private WebViewClient getInstagramClient() {
		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				timer.cancel();

				// Shows the dialog again for each navigation unless it is already visible or the
				// activity is finishing.
				if (!dialog.isShowing() && !isFinishing()) {
					dialog.setMessage(getResources().getString(R.string.connecting_instagram));
					dialog.show();
				}

				view.setVisibility(View.INVISIBLE);
				// Hiding the view keeps half-loaded pages out of sight until onPageFinished makes
				// it visible; returning the default result lets the WebView load the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse pages with invalid SSL certificates
				timer.cancel();
				handler.cancel();
			}

			@Override 
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				timer.cancel();
				MobbApp.showInstagramConnectionError();

				instagramView.setVisibility(View.INVISIBLE); // hide broken view

				isReceivedError = true;

				dismissDialog(dialog);
			}

			public void onPageFinished(WebView view, String url) {
				timer.cancel();

				// A removed view has no parent, so pages that finish after a successful login are
				// ignored.
				if (!isReceivedError && instagramView.getParent() != null) {

					view.setVisibility(View.VISIBLE);

					dismissDialog(dialog);

					super.onPageFinished(view, url);

					if (url.contains(UrlConstants.errorUrl)) {
						isReceivedError = true;
						String error = Uri.parse(url).getQueryParameter("error");

						if (error != null) {
							// The error parameter is URL-decoded and its plus signs become spaces;
							// for example, access+denied becomes access denied.
							error = Uri.decode(error).replace("+", " ");

						} else {
							error = "Some error. Please try again. We apologise about this.";
						}
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

						instagramView.setVisibility(View.INVISIBLE);

						customErrorHandling(error);
					}

					// The view is removed from its parent first, so later onPageFinished calls
					// stop at the parent check; then the subclass hooks run and the WebView's data
					// is wiped.
					if (url.contains(UrlConstants.loginSuccess) && !url.contains("redirect")) {
						((ViewGroup) instagramView.getParent()).removeView(instagramView);
						onLoginSuccess();
						clearWebView();
						dismissDialog(dialog);
						authorize();
					}
					
					if (url.contains(USER_DENIED_APPLICATION) ) {
						MobbApp.relogin();
					}
				}
			}
		};
		return client;
	}

	protected void customErrorHandling(String error) {
	}

	@Override
	public void onBackPressed() {

		// Steps back in web history while it can. After an error, or with no history, it goes to
		// the welcome screen and finishes, and InstActivity.finish clears the loading queues.
		if (!isReceivedError && instagramView.canGoBack()) {
			instagramView.goBack();
		} else {
			navigateToWelcome();
			finish();
		}

	}

	public void initControls() {

		// Consumes every key event; back dismisses the dialog and then runs the activity's back
		// handling.
		class MyProgressDialog extends ProgressDialog {
			public MyProgressDialog(Context context) {
				super(context);
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					this.dismiss();
					AuthInstActivity.this.onBackPressed();
				}
				return true;
			}

			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return true;
			}
		}

		dialog = new MyProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getResources().getString(R.string.connecting_instagram));
		// Cancelling the dialog closes the whole screen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});
	}

	public void dismissDialog(ProgressDialog dialog) {
		try {
			// Skips dismissal when the dialog is absent or hidden, or when the activity is
			// finishing; a runtime error from dismiss is logged rather than thrown.
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			MyLog.e(this, e.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
	}

	protected abstract void authorize();

	protected abstract void navigateToWelcome();

	protected abstract void onLoginSuccess();

	/**
	 * Clears cookies, cache, form data and history of the web view
	 */
	private void clearWebView() {
		// The cookie manager is shared across the app, so this removes all of its cookies, not
		// only those of this view.
		CookieManager.getInstance().removeAllCookie();
		instagramView.clearCache(true);
		instagramView.clearFormData();
		instagramView.clearHistory();
		instagramView.clearMatches();
		instagramView.clearSslPreferences();
		instagramView.clearView();
	}
}
