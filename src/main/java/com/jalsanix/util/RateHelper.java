/*
 * Decides on each call whether to prompt for an app rating, keeping two counters in shared
 * preferences so the decision survives restarts. A like counter climbs by one per call until it
 * reads 3, when a yes/no dialog appears. No stops all prompting, and yes sets the counter to 4 and
 * opens the rating dialog at once. After that a rating counter climbs per call and the rating
 * dialog shows whenever it reads 7, until a button sets it to -1.
 */
package com.jalsanix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;

public class RateHelper {

    public static void showRateDialogIfNeeded(final Context context) {
        // Multi-process mode reloads the file, so counters written by another process are seen
        // here.
        final SharedPreferences preferences = context.
                getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);

        // With no stored value the rating counter reads 7, so once the like counter is 4 the first
        // call shows the rating dialog if it was never answered.
        int rateDialogCounter = preferences.getInt("rateDialogCounter", 7);
        int likeAppCounter = preferences.getInt("likeAppCounter", 0);

        // A negative like counter, written by the No button, disables both dialogs; 4 or more
        // means the user answered yes.
        boolean DONT_LIKE_THIS_APP = likeAppCounter < 0;
        boolean LIKE_THIS_APP = likeAppCounter >= 4;
        boolean NEVER_ASK = rateDialogCounter < 0;
        boolean SHOW_RATE_DIALOG = rateDialogCounter == 7;
        boolean SHOW_LIKE_DIALOG = likeAppCounter == 3;

        if (!DONT_LIKE_THIS_APP) {
            if (LIKE_THIS_APP) {
                if (!NEVER_ASK) {
                    if (SHOW_RATE_DIALOG) {
                        showRateDialog(context, preferences);
                    } else {
                        // Counts calls after Not now reset it to 0: seven increments bring it from
                        // 0 to 7, so the dialog returns on the eighth call.
                        preferences.edit().putInt("rateDialogCounter",
                                rateDialogCounter + 1).commit();
                    }
                }
            } else if (SHOW_LIKE_DIALOG) {
                showLikeAppDialog(context, preferences);
            } else {
                // From a fresh state the counter goes 0, 1, 2, 3 on the first three calls, so the
                // like dialog appears on the fourth.
                preferences.edit().putInt("likeAppCounter", likeAppCounter + 1).commit();
            }
        }
    }

    private static void showLikeAppDialog(final Context context, final SharedPreferences preferences) {
        new AlertDialog.Builder(context)
                .setMessage("Do you like this app?")
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // -1 makes the outer check fail on every later call, so neither dialog
                        // shows again.
                        preferences.edit().putInt("likeAppCounter", -1).commit();
                    }
                })
                .setPositiveButton("Yeap!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Writing 4 first means later calls take the rating branch even if the
                        // rating dialog is never answered.
                        preferences.edit().putInt("likeAppCounter", 4).commit();
                        showRateDialog(context, preferences);
                    }
                })
                .setTitle("")
                .create()
                .show();
    }

    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        new AlertDialog.Builder(context)
                .setMessage("Please Rate Follow Mania! Your feedback means a lot to us!")
                .setCancelable(false)
                .setNegativeButton("Don't ask again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        preferences.edit().putInt("rateDialogCounter", -1).commit();
                    }
                })
                .setNeutralButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Restarts the count, so the dialog reappears once later calls lift it
                        // back to 7.
                        preferences.edit().putInt("rateDialogCounter", 0).commit();
                    }
                })
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the store listing from the market_url string resource, then writes
                        // -1 so no further prompts appear.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(context.getResources().getString(R.string.market_url)));
                        context.startActivity(intent);
                        preferences.edit().putInt("rateDialogCounter", -1).commit();
                    }
                })
                .setTitle("Rate us")
                .create()
                .show();
    }

}
