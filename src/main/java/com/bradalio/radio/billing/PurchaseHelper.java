/*
 * Manages a Play Billing client created for one activity. The constructor starts the connection;
 * on a successful setup, the owned in-app and subscription purchases are read and passed to the
 * UpdatesListener. launchPurchase starts a buy flow, and its result comes back through
 * onPurchasesUpdated, which rereads the whole owned list rather than using the list it is given.
 * responseCode records the last setup result, so callers such as the purchase dialog can tell
 * whether setup has answered.
 */
package com.bradalio.radio.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play Billing: connects, reads the owned purchases and starts purchase flows.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {

    public interface UpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final UpdatesListener updatesListener;
    private final BillingClient billingClient;

    /** -1 until the billing client has been set up. */
    private int responseCode = -1;

    public PurchaseHelper(Activity activity, UpdatesListener updatesListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int code) {
                // Any result, even an error code, replaces -1. So getResponseCode() > -1 means
                // setup has answered, not that it succeeded.
                responseCode = code;
                if (code == BillingClient.BillingResponse.OK) {
                    // Purchases are queried before onBillingClientSetupFinished, so the flags are
                    // already set when the listener refreshes its dialog.
                    queryPurchases();
                }
                PurchaseHelper.this.updatesListener.onBillingClientSetupFinished();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Returning to -1 makes the dialog treat billing as not set up again.
                responseCode = -1;
            }
        });
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** Reads the owned in-app products and subscriptions and hands them on. */
    public void queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        Purchase.PurchasesResult inapp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (inapp.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchases.addAll(inapp.getPurchasesList());
        }
        // A query that fails adds nothing, so the list passed on may hold only one sku type, or be
        // empty.
        Purchase.PurchasesResult subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (subs.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchases.addAll(subs.getPurchasesList());
        }
        updatesListener.onPurchasesUpdated(purchases);
    }

    public void launchPurchase(String sku, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
        // A finished or an already owned purchase is read back from the owned purchases.
        if (code == BillingClient.BillingResponse.OK
                || code == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            queryPurchases();
        }
    }
}
