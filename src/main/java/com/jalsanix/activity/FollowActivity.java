/*
 * Common base that records the display width once for the whole app and ties a Flurry analytics
 * session to onResume and onStop. The width is measured only while FollowApp holds no positive
 * value, so later activities reuse the first measurement.
 */
package com.jalsanix.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.jalsanix.app.FollowApp;
import com.sydaro.activity.InstActivity;

/**
 * Base activity that records the display width and runs a Flurry session.
 */
public class FollowActivity extends InstActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAppWidth();
    }

    private void setupAppWidth() {
    	if(FollowApp.getDisplayWidth() <= 0) {
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        FollowApp.setDisplayWidth(metrics.widthPixels);	        
    	}
	}

	public FollowApp getFollowApp() {
        return (FollowApp) getApplication();
    }

	@Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop Flurry session
        FlurryAgent.onEndSession(this);
    }
}
