/*
 * A click listener for package entries. It logs the click under home or sidebar, then, if the
 * global context is the drawer activity, opens that package's screen. It also records that a
 * subscription offer was shown when the package isn't bought.
 */
package com.jalsanix.view;

import android.view.View;

import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.fragment.PackageFragment;
import com.jalsanix.util.AnalyticUtils;
import com.sydaro.app.MobbApp;

public class OpenPackageClickListener implements View.OnClickListener {

    private PackageFragment.Mode mode;
    private boolean isOnHome;

    public OpenPackageClickListener(PackageFragment.Mode mode, boolean isOnHome) {
        this.mode = mode;
        this.isOnHome = isOnHome;
    }

    @Override
    public void onClick(View v) {
        // The same mode name is logged under one of two counters, depending on where the listener
        // was created.
        if (isOnHome) {
            AnalyticUtils.trackHomeScreenCTR(mode.toString());
        } else {
            AnalyticUtils.trackSideBarCTR(mode.toString());
        }

        // When the global context is any other kind of object, the click is logged but nothing
        // opens.
        if (MobbApp.getContext() instanceof MainDrawerActivity) {
            final MainDrawerActivity activity = (MainDrawerActivity) MobbApp.getContext();

            // A mode with no case here opens no screen.
            switch (mode) {
                case ANTISPY:
                    activity.openTopLevelScreen(MainDrawerActivity.TopLevelScreen.SPY_PACKAGE);

                    if (!((FollowApp) activity.getApplication()).getSpyPackage().isPurchased()) {
                        AnalyticUtils.subscriptionServed("Antispy");
                    }
                    break;
                case LOVE:
                    activity.openTopLevelScreen(MainDrawerActivity.TopLevelScreen.LOVE_PACKAGE);

                    if (!((FollowApp) activity.getApplication()).getLovePackage().isPurchased()) {
                        AnalyticUtils.subscriptionServed("Love Insight");
                    }
                    break;
                case NINJA:
                    activity.openTopLevelScreen(MainDrawerActivity.TopLevelScreen.NINJA_PACKAGE);

                    if (!((FollowApp) activity.getApplication()).getNinjaPackage().isPurchased()) {
                        AnalyticUtils.subscriptionServed("Ninja");
                    }
                    break;
            }
        }
    }
}
