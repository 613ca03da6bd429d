/*
 * Stand-in for the in-app billing helper: no app store is reachable here, so it answers as a store
 * would for a user who has paid for nothing. Setup succeeds, the inventory holds no purchase and
 * every purchase flow fails. Only a test's own call to recordPurchaseForTest makes a product owned.
 * Answers arrive on the main thread after the call returns, as a store's would.
 */
package com.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> ownedSkus = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Both arguments are ignored here, while Google's sample helper keeps the context to bind the
     * billing service and the key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the stand-in store treats the product as bought by this user.
     */
    public static void recordPurchaseForTest(String sku) {
        synchronized (ownedSkus) {
            ownedSkus.add(sku);
        }
    }

    /**
     * For tests only: the stand-in store forgets every product recorded as bought.
     */
    public static void clearPurchasesForTest() {
        synchronized (ownedSkus) {
            ownedSkus.clear();
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * No check that setup finished or the helper is undisposed, unlike the sample helper, which
     * throws IllegalStateException then.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (ownedSkus) {
            inventory = new Inventory(ownedSkus);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed."), inventory);
            }
        });
    }

    /**
     * Ends in failure unless a test recorded the product as bought.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        final boolean owned;
        synchronized (ownedSkus) {
            owned = ownedSkus.contains(sku);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (owned) {
                    listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchase successful."), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable: no store in this build."), null);
                }
            }
        });
    }

    /**
     * No purchase screen is ever opened, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here; the sample helper handles the result and returns true when
        // requestCode matches its pending purchase flow.
        return false;
    }

    /**
     * Answers not yet delivered are dropped.
     */
    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }
}
