/*
 * Stand-in for the Flurry analytics agent, which is not available in the form the app calls. It
 * sends nothing anywhere: each call is only written to the debug log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /**
     * The apiKey is ignored and only the context is logged, while the real agent starts a session
     * for the app that the key names.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session: " + context);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session: " + context);
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event: " + event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, "event: " + event + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, "event: " + event + " " + params);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.d(TAG, "event: " + event + " " + params + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "end timed event: " + event);
    }
}
