// Stand-in for com.android.billingclient:billing (Google Play Billing Library 1.x), which is not served and whose
// service (Google Play) is not rebuilt. It answers unpaid: no purchase is owned and every purchase flow ends
// unpaid (USER_CANCELED). Only a test's own call to ownForTest(..) makes a purchase owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Purchases owned on the stand-in Play account, per sku type; empty unless a test adds one. */
    private static final List<Purchase> ownedInapp = new ArrayList<>();
    private static final List<Purchase> ownedSubs = new ArrayList<>();

    /** Test-only: the test's own call makes a purchase of the sku owned, as if bought on the Play account. */
    public static synchronized Purchase ownForTest(String skuType, String sku) {
        try {
            Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"test-" + sku
                    + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "");
            (SkuType.SUBS.equals(skuType) ? ownedSubs : ownedInapp).add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test-only: forgets every purchase a test made owned. */
    public static synchronized void clearForTest() {
        ownedInapp.clear();
        ownedSubs.clear();
    }

    private static synchronized List<Purchase> owned(String skuType) {
        return new ArrayList<>(SkuType.SUBS.equals(skuType) ? ownedSubs : ownedInapp);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's builder keeps it, and its build() rejects a null
     * context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /** The stand-in Play service connects at once; the result arrives on the main thread like the real one. */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * Answers OK even before startConnection, where the library reports SERVICE_DISCONNECTED
     * instead.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, owned(skuType));
    }

    /**
     * No payment can be made here: the flow ends unpaid (USER_CANCELED), or ITEM_ALREADY_OWNED when a test
     * has made the sku owned.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean isOwned = false;
        for (Purchase p : owned(params.getSkuType())) {
            if (p.getSku().equals(params.getSku())) {
                isOwned = true;
            }
        }
        final int result = isOwned ? BillingResponse.ITEM_ALREADY_OWNED : BillingResponse.USER_CANCELED;
        handler.post(() -> listener.onPurchasesUpdated(result, null));
        // No purchase screen opens and the activity is ignored; the library starts the Play
        // purchase activity and reports its outcome later.
        return BillingResponse.OK;
    }
}
