/*
 * Tracks the billing service connection for one InAppStoreKit and writes the kit's two support
 * flags directly. A successful setup checks product-details and subscription support, then reports
 * to the native side. A disconnect clears both flags and schedules a reconnect through the kit's
 * handler. The reconnect reuses the kit's own listener, so later connection events arrive here
 * again.
 */
package com.telvavik.sdk.inappstore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import mivono.android.navigationsystem.Logger;

class ConnectionStateListener implements BillingClientStateListener {
    private static final String LOG_TAG = "InAppStoreKitJava";
    /**
     * One second passes between a lost connection and the next startConnection call.
     */
    private static final long BILLING_SERVICE_RECONNECT_DELAY_MILLIS = 1000L;

    final InAppStoreKit kit;

    ConnectionStateListener(InAppStoreKit inAppStoreKit) {
        this.kit = inAppStoreKit;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.LogE(LOG_TAG, "[onBillingServiceDisconnected] Lost connection to billing service");
        // The flags drop first so isBillingSupported reports false while the connection is down.
        kit.isProductBillingSupported = false;
        kit.isSubscriptionBillingSupported = false;
        // A null client means the kit was disposed or never set up, so no reconnect is scheduled.
        if (kit.billingClient != null) {
            kit.mHandler.postDelayed(() -> {
                Logger.LogE(LOG_TAG, "[onBillingServiceDisconnected] Reconnecting to billing service");
                kit.billingClient.startConnection(kit.billingClientStateListener);
            }, BILLING_SERVICE_RECONNECT_DELAY_MILLIS);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.LogE(LOG_TAG, "[onBillingSetupFinished] Billing setup failed with code " + billingResult.getResponseCode());
            // On failure the flags keep their current values and the native side gets no setup
            // callback.
            return;
        }

        BillingResult productBillingCheckResult = kit.billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        BillingResult subscriptionBillingCheckResult = kit.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        Logger.LogI(LOG_TAG, "[onBillingSetupFinished] Billing service status: " + "product=" + productBillingCheckResult.getResponseCode() +
                "; subscription=" +  subscriptionBillingCheckResult.getResponseCode());
        kit.isProductBillingSupported = productBillingCheckResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        kit.isSubscriptionBillingSupported = subscriptionBillingCheckResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

        // Only the product-details code is forwarded; subscription support is exposed through its
        // flag alone.
        kit.billingServiceSetupFinished(productBillingCheckResult.getResponseCode());
    }
}
