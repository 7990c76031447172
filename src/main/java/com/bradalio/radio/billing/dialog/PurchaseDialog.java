/*
 * Dialog that lists the purchasable skus as buttons and starts a purchase through the listener's
 * PurchaseHelper. onCreateView wires each button to its sku and type, then fills the buttons
 * through update() only if billing setup has already answered; otherwise the host must call
 * update() later. update() lets the listener remove skus from the offer, hides the removed ones
 * and disables the owned ones. reset() hides every button and shows the connecting text again.
 */
package com.bradalio.radio.billing.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bradalio.radio.R;
import com.bradalio.radio.billing.BillingListener;
import com.bradalio.radio.billing.BillingStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offers the purchases. Until update() is called it only says that Google Play is being
 * reached; update() shows one button per sku the listener keeps, owned ones disabled.
 */
public class PurchaseDialog extends DialogFragment {

    private BillingListener listener;
    private View root;

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_purchase, container, false);
        bind(R.id.purchase_ads_disable, BillingStatus.SKU_ADS_DISABLE, BillingClient.SkuType.INAPP);
        bind(R.id.purchase_premium, BillingStatus.SKU_PREMIUM, BillingClient.SkuType.INAPP);
        bind(R.id.purchase_donation, BillingStatus.SKU_DONATION, BillingClient.SkuType.INAPP);
        bind(R.id.purchase_coffee, BillingStatus.SKU_COFFEE, BillingClient.SkuType.INAPP);
        bind(R.id.purchase_subscription, BillingStatus.SKU_SUBSCRIPTION, BillingClient.SkuType.SUBS);
        // getResponseCode() is -1 until setup answers and again after a disconnect. Before that,
        // the buttons stay as the layout defines them, and the host has to call update() once
        // setup finishes.
        if (listener != null && listener.getPurchaseHelper() != null
                && listener.getPurchaseHelper().getResponseCode() > -1) {
            update(listener);
        }
        return root;
    }

    private void bind(int id, String sku, String skuType) {
        // The lambda reads the listener field at click time, so a listener stored later by
        // update() or setListener() is the one used.
        root.findViewById(id).setOnClickListener(v -> listener.getPurchaseHelper().launchPurchase(sku, skuType));
    }

    /** Shows the skus the listener keeps; those already owned cannot be bought again. */
    public void update(BillingListener billingListener) {
        listener = billingListener;
        // When called before the view exists, only the listener is stored. onCreateView then fills
        // the buttons itself if setup has answered by that time.
        if (root == null) {
            return;
        }
        // Copied into ArrayLists because onPurchaseChecked may remove entries, which the
        // fixed-size list from Arrays.asList would reject. Any sku still in the list after the
        // call is shown.
        List<String> inapp = new ArrayList<>(Arrays.asList(BillingStatus.SKU_ADS_DISABLE,
                BillingStatus.SKU_PREMIUM, BillingStatus.SKU_DONATION, BillingStatus.SKU_COFFEE));
        billingListener.onPurchaseChecked(inapp, BillingClient.SkuType.INAPP);
        List<String> subs = new ArrayList<>(Arrays.asList(BillingStatus.SKU_SUBSCRIPTION));
        billingListener.onPurchaseChecked(subs, BillingClient.SkuType.SUBS);

        show(R.id.purchase_ads_disable, inapp.contains(BillingStatus.SKU_ADS_DISABLE), billingListener.isFeatureAvailable());
        show(R.id.purchase_premium, inapp.contains(BillingStatus.SKU_PREMIUM), billingListener.isPremiumOwned());
        show(R.id.purchase_donation, inapp.contains(BillingStatus.SKU_DONATION), billingListener.isDonationOwned());
        show(R.id.purchase_coffee, inapp.contains(BillingStatus.SKU_COFFEE), billingListener.isCoffeeOwned());
        show(R.id.purchase_subscription, subs.contains(BillingStatus.SKU_SUBSCRIPTION), billingListener.isSubscriptionActive());
        ((TextView) root.findViewById(R.id.purchase_status)).setText(R.string.purchase_choose);
    }

    private void show(int id, boolean offered, boolean owned) {
        Button button = (Button) root.findViewById(id);
        // A sku that is not offered is GONE and takes no space. An owned sku stays visible but
        // disabled, so it cannot be bought twice.
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setEnabled(!owned);
    }

    /** Back to the state before update(): no offers, waiting for Google Play. */
    public void reset() {
        if (root == null) {
            return;
        }
        for (int id : new int[]{R.id.purchase_ads_disable, R.id.purchase_premium, R.id.purchase_donation,
                R.id.purchase_coffee, R.id.purchase_subscription}) {
            root.findViewById(id).setVisibility(View.GONE);
        }
        ((TextView) root.findViewById(R.id.purchase_status)).setText(R.string.purchase_connecting);
    }

    public void close() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
