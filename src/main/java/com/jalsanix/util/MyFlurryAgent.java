/*
 * Wraps FlurryAgent's event calls. Each overload forwards the event to Flurry and also builds a
 * readable text report of the event name and its parameters, which it passes to showDialog.
 */
package com.jalsanix.util;

import android.app.AlertDialog;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.sydaro.app.MobbApp;

import java.util.Map;

public class MyFlurryAgent {
    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        FlurryAgent.logEvent(event, params, timed);
        // The report is the event name followed by one key = value line per parameter. params must
        // be non-null, because its entries are iterated after the Flurry call.
        String report = event + "\nStart timed event \n";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            report += "\n" + entry.getKey() + " = " + entry.getValue();
        }
        showDialog(report);
    }

    public static void logEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
        String report = event + "\n";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            report += "\n" + entry.getKey() + " = " + entry.getValue();
        }
        showDialog(report);
    }

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
        showDialog(event);
    }

    public static void logEvent(String event, boolean timed) {
        FlurryAgent.logEvent(event, timed);
        showDialog("Start timed event \n" + event);
    }

    public static void endTimedEvent(String event) {
        // The report is passed on before the Flurry timed event is ended.
        String report = "End timed event \n" + event;
        showDialog(report);
        FlurryAgent.endTimedEvent( event );
    }

    private static void showDialog(String report){
    }

    private static void doShow(String report){
        AlertDialog.Builder builder = new AlertDialog.Builder(MobbApp.getContext());
        builder.setTitle("Flurry");
        builder.setMessage(report);
        try {
            builder.create().show();
        } catch ( Exception e ){
            Log.e("JalsaNix Flurry", report);
        }
        Log.e("JalsaNix Flurry", report);
    }
}
