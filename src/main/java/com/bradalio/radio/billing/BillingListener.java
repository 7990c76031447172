/*
 * Implemented by the screen that hosts the purchase dialog. The dialog reads ownership through the
 * is-methods and reaches the helper through getPurchaseHelper. BillingStatus calls
 * onBillingUpdated, dismissPurchaseDialog and refreshPurchaseDialog as billing results arrive.
 */
package com.bradalio.radio.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A screen that offers the purchase: it answers what is owned, holds the purchase dialog and
 * hears the billing results.
 */
public interface BillingListener {
    boolean isFeatureAvailable();

    boolean isDonationOwned();

    boolean isPremiumOwned();

    boolean isSubscriptionActive();

    boolean isCoffeeOwned();

    void dismissPurchaseDialog();

    void refreshPurchaseDialog();

    /** Lets the screen drop skus of the given type ("inapp" or "subs") from the list it offers. */
    void onPurchaseChecked(List<String> ownedSubs, String type);

    PurchaseHelper getPurchaseHelper();

    void onBillingUpdated(BillingStatus status, List<Purchase> purchases);
}
