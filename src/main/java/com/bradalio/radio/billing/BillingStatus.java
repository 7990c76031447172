/*
 * Turns the purchase list that PurchaseHelper reports into five ownership flags and passes the
 * news to a BillingListener. Its UpdatesListener reaches the PurchaseHelper through getListener.
 * When setup finishes, the listener's purchase dialog is refreshed; on each purchase update the
 * flags are rebuilt before the listener is told.
 */
package com.bradalio.radio.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What the owned purchases unlock. The ads-disable sku is the feature; premium, donation,
 * coffee and the subscription are the full purchases.
 */
public class BillingStatus {
    public static final String SKU_ADS_DISABLE = "isn_ads_disable";
    public static final String SKU_PREMIUM = "isn_premium";
    public static final String SKU_DONATION = "isn_donation";
    public static final String SKU_COFFEE = "isn_coffee";
    public static final String SKU_SUBSCRIPTION = "isn_subscription";

    private final BillingListener billingListener;

    private boolean featureAvailable;
    private boolean donationOwned;
    private boolean premiumOwned;
    private boolean subscriptionActive;
    private boolean coffeeOwned;

    private final PurchaseHelper.UpdatesListener updatesListener = new PurchaseHelper.UpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            billingListener.refreshPurchaseDialog();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Every flag is cleared before the loop, so a sku missing from the new list reads as
            // not owned afterwards. An empty list, which PurchaseHelper sends when both queries
            // fail, clears them all. Skus not named in the switch are ignored.
            featureAvailable = donationOwned = premiumOwned = subscriptionActive = coffeeOwned = false;
            for (Purchase purchase : purchases) {
                switch (purchase.getSku()) {
                    case SKU_ADS_DISABLE: featureAvailable = true; break;
                    case SKU_PREMIUM: premiumOwned = true; break;
                    case SKU_DONATION: donationOwned = true; break;
                    case SKU_COFFEE: coffeeOwned = true; break;
                    case SKU_SUBSCRIPTION: subscriptionActive = true; break;
                    default: break;
                }
            }
            // The listener hears the update, with the flags already set, before the dialog is
            // dismissed. The dialog closes only when at least one purchase exists.
            billingListener.onBillingUpdated(BillingStatus.this, purchases);
            if (!purchases.isEmpty()) {
                billingListener.dismissPurchaseDialog();
            }
        }
    };

    public BillingStatus(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    public PurchaseHelper.UpdatesListener getListener() {
        return updatesListener;
    }

    public boolean isFeatureAvailable() {
        return featureAvailable;
    }

    public boolean isDonationOwned() {
        return donationOwned;
    }

    public boolean isPremiumOwned() {
        return premiumOwned;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public boolean isCoffeeOwned() {
        return coffeeOwned;
    }
}
