/*
 * A click listener that opens a user list in UserListActivity, subject to two gates. Lists outside
 * the free set need package data to have been loaded at least once. A list tied to a package that
 * isn't bought shows an unlock dialog instead. The dialog's Unlock button starts a purchase
 * through the drawer activity.
 */
package com.jalsanix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.fragment.PackageFragment;
import com.jalsanix.util.AnalyticUtils;
import com.sydaro.app.MobbApp;

import java.util.Arrays;

public class OpenUserListClickListener implements View.OnClickListener {

    /**
     * Lists in this set skip the "data still cooking" gate. Every other mode waits until packages
     * have loaded once.
     */
    private UserListActivity.Mode[] freeLists = {
            UserListActivity.Mode.FOLLOWERS,
            UserListActivity.Mode.FOLLOWINGS,
            UserListActivity.Mode.FOLLOWERS_GAINED,
            UserListActivity.Mode.FOLLOWERS_LOST,
            UserListActivity.Mode.NOT_FOLLOW_ME_BACK,
            UserListActivity.Mode.I_AM_NOT_FOLLOWING
    };

    private UserListActivity.Mode mode;
    private PackageFragment.Mode packageMode;

    public OpenUserListClickListener(UserListActivity.Mode mode, PackageFragment.Mode packageMode) {
        this.mode = mode;
        this.packageMode = packageMode;
    }

    @Override
    public void onClick(View v) {
        FollowApp app = ((FollowApp) v.getContext().getApplicationContext());

        AnalyticUtils.trackCRTAnalytics(app, app.getString(mode.modeName), packageMode);

        // The free set only decides the loading gate. The purchase check on the next branch
        // depends on packageMode alone, so a free list under a locked package still shows the
        // unlock dialog.
        if (!Arrays.asList(freeLists).contains(mode) && !FollowPreferencesConstants.werePackagesEverLoaded(app)) {
            FollowApp.showToast(app.getString(R.string.cooking_data));
        } else if ((packageMode == PackageFragment.Mode.ANTISPY && !app.getSpyPackage().isPurchased())
                || (packageMode == PackageFragment.Mode.LOVE && !app.getLovePackage().isPurchased())
                || (packageMode == PackageFragment.Mode.NINJA && !app.getNinjaPackage().isPurchased())) {
            showPurchaseDialogForPackage(v.getContext());
        } else if (MobbApp.getContext() instanceof Activity) {
            // The list opens from the app's global context, not from the clicked view's context.
            // If that context is not an Activity, the click does nothing.
            Activity activity = ((Activity) MobbApp.getContext());

            Intent intent = new Intent(activity, UserListActivity.class);
            // The mode goes to UserListActivity under the key "mode".
            intent.putExtra("mode", mode);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
        }
    }

    private void showPurchaseDialogForPackage(final Context context) {
        String _packname = null;
        final String insightName = context.getString(mode.modeName);
        final String sku;

        // Each package maps to an SKU and a display name. Any other mode falls back to the NINJA
        // values.
        switch (packageMode) {
            case LOVE:
                sku = "com.jalsanix.insight";
                _packname = context.getString(R.string.love_insights);
                break;
            case ANTISPY:
                sku = "com.jalsanix.antispy";
                _packname = context.getString(R.string.antispy);
                break;
            case NINJA:
                sku = "com.jalsanix.fellowship";
                _packname = context.getString(R.string.ninja);
                break;
            default:
                sku = "com.jalsanix.fellowship";
                _packname = context.getString(R.string.ninja);
                break;
        }

        // The dialog text is a template; its <pack-name> and <insight-name> markers are filled
        // with the package and list names.
        String message = context.getString(R.string.unlock_package_dialog_message)
                .replace("<pack-name>", _packname)
                .replace("<insight-name>", insightName);

        if (packageMode == PackageFragment.Mode.LOVE) {
            message.replace("1", "0");
        }

        // The anonymous listener below captures this final copy of the SKU.
        final String s = sku;
        // Tapping Unlock casts the dialog's context to MainDrawerActivity, so that context must be
        // the drawer activity. Cancel only closes the dialog.
        new AlertDialog.Builder(context).setTitle(insightName).setMessage(message)
                .setPositiveButton(context.getString(R.string.unlock), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                ((MainDrawerActivity) context).buyProduct(s, insightName);
                            }
                        }
                )
                .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {

                            }
                        }
                ).show();
    }
}
