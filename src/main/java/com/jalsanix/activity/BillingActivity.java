/*
 * Base for screens that sell the three add-on packages through an in-app billing helper. onCreate
 * builds the helper and starts asynchronous setup. Only a successful setup sets isBillingSetUp and
 * queries the inventory, which copies owned SKUs into the application's package flags and then
 * calls the subclass's changeUIAfterPurchase. Until setup succeeds, buyProduct shows a toast
 * instead of buying; after a completed purchase it marks the matching package as bought. onDestroy
 * disposes the helper only when setup succeeded.
 */
package com.jalsanix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.billing.IabHelper;
import com.billing.IabResult;
import com.billing.Inventory;
import com.billing.Purchase;
import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.util.AnalyticUtils;

/**
 * Base class for activities, that have to do billing routine
 */
public abstract class BillingActivity extends FollowActivity {

	// The helper object
	protected IabHelper mHelper;
	/**
	 * Written only from the setup callback; it gates both purchases and disposal.
	 */
	private boolean isBillingSetUp;
	/**
	 * Request code that subclasses match in onActivityResult to pass purchase results back to
	 * mHelper.
	 */
	protected static final int RC_BUY = 777;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = createIabHelper();
	}

	/**
	 * Assigns mHelper itself as well as returning it; the setup result arrives through the
	 * listener, not through the return value.
	 */
	private IabHelper createIabHelper() {
		// make a helper here and dispose of it in onDestroy
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";//input your key of application;

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(FollowApp.class.toString(), "Problem setting up In-app Billing: " + result);
				} else {
					isBillingSetUp = true;
					queryInventory();
				}

			}
		});
		return mHelper;
	}

	public void queryInventory() {
		// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we
		// own.
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				// On a failed query the package flags keep their previous values and the UI is not
				// refreshed.
				if (result.isFailure()) {
					return;
				}
				((FollowApp) getApplication()).getLovePackage().setPurchased(inventory.hasPurchase("com.jalsanix.insight"));
				((FollowApp) getApplication()).getSpyPackage().setPurchased(inventory.hasPurchase("com.jalsanix.antispy"));
				((FollowApp) getApplication()).getNinjaPackage().setPurchased(inventory.hasPurchase("com.jalsanix.fellowship"));
				changeUIAfterPurchase();
			}
		};
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

    public void buyProduct(String sku, String analyticsString){
        if (isBillingSetUp) {
            AnalyticUtils.trackPurchaseTap(analyticsString);
            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        Log.e(BillingActivity.class.toString(), "Error purchasing: " + result);
                        return;
                    } else {
                        // These SKU strings match the ones read in queryInventory; an unknown SKU
                        // sets no flag but still reaches the success log below.
                        if (purchase.getSku().equals("com.jalsanix.insight")) {
                            ((FollowApp) getApplication()).getLovePackage().setPurchased(true);
                            changeUIAfterPurchase();
                            AnalyticUtils.trackPurchaseConfirm("Love Insight", getFollowApp());
                        } else if (purchase.getSku().equals("com.jalsanix.antispy")) {
                            ((FollowApp) getApplication()).getSpyPackage().setPurchased(true);
                            changeUIAfterPurchase();
                            AnalyticUtils.trackPurchaseConfirm("AntiSpy", getFollowApp());
                        } else if (purchase.getSku().equals("com.jalsanix.fellowship")) {
                            ((FollowApp) getApplication()).getNinjaPackage().setPurchased(true);
                            changeUIAfterPurchase();
                            AnalyticUtils.trackPurchaseConfirm("Ninja", getFollowApp());
                        }
                    }

                    Log.d(FollowApp.getAppName() + "/" + BillingActivity.class.toString(), "purchase successful");
                }

            };
            try {
                // The empty string is passed as the developer payload; an IllegalStateException
                // thrown here is only logged.
                mHelper.launchPurchaseFlow(this, sku, RC_BUY,
                        mPurchaseFinishedListener, "");
            } catch (IllegalStateException e) {
                Log.e(FollowApp.getAppName() + "/" + BillingActivity.class.toString(), e.getMessage());
            }
        } else {
            Toast toast = Toast.makeText(FollowApp.getContext(), getString(R.string.billing_not_set_up), 1000);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 17, 17);
            toast.show();
        }
    }

	@Override
	public void onDestroy() {
		// Disposal is skipped if setup never succeeded, and mHelper then stays set.
		if (isBillingSetUp) {
			if (mHelper != null) mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	protected abstract void changeUIAfterPurchase();
}
