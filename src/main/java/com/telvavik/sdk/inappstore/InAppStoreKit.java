/*
 * Bridges the Play Billing client to native code: native callers start product lookups, purchases,
 * restores and acknowledgements, and results return through native methods together with an opaque
 * callbacks handle. setUp must run first; it builds the client and starts the connection, and
 * ConnectionStateListener later sets the support flags that gate most calls. Queries fill caches
 * keyed by product id and order id, and a purchase only works for a product whose details were
 * fetched earlier. One purchase in flight is tracked through currentRequestInfo and
 * purchaseCallbacks, which the purchase update listener reads to decide whom to answer.
 */
package com.telvavik.sdk.inappstore;

import java.util.function.Consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.NavigationSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
class InAppStoreKit {

    private static final int BILLING_SERVICE_RECONNECT_DELAY_MILLIS = 1000;
    /**
     * Built during class initialization before the static block below runs, since static
     * initializers run in textual order.
     */
    private static final Map<Integer, String> BILLING_RESULT_DESCRIPTIONS = getBillingResultDescriptions();
    private static final String LOG_TAG = "InAppStoreKitJava";
    /**
     * Each constructor sets this and dispose clears it, so getInstance returns the most recently
     * constructed kit.
     */
    private static InAppStoreKit instance;

    static {
        // Runs once when the class is initialized, before any instance is constructed.
        nativeInit();
    }

    private final Context applicationContext;
    /**
     * Holds the product id of the purchase in flight; an empty string means none.
     */
    private final CurrentRequestInfo currentRequestInfo = new CurrentRequestInfo();
    /**
     * Filled by both purchase updates and purchase queries. A purchase covering several products
     * is stored once per product id, and a later entry replaces an earlier one with the same key.
     */
    private final Map<String, Purchase> purchasedItemsByProductId = new HashMap<>();
    private final Map<String, Purchase> purchasesByOrderId = new HashMap<>();
    /**
     * Filled only after both product-detail queries succeed; purchaseItemAsync looks products up
     * here.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();
    private final List<PendingPurchaseListener> pendingPurchaseListeners = new ArrayList<>();
    BillingClient billingClient;
    /**
     * Written by ConnectionStateListener on setup and disconnect, and reset by dispose.
     */
    boolean isProductBillingSupported = false;
    boolean isSubscriptionBillingSupported = false;
    /**
     * Handler() binds to the Looper of the constructing thread; ConnectionStateListener posts its
     * reconnect attempts here.
     */
    final Handler mHandler = new Handler();
    /**
     * Receives every purchase update from the billing client and answers the native side for the
     * request recorded by purchaseItemAsync.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Logger.LogD(LOG_TAG, String.format("[onPurchasesUpdated] response code: %d", billingResult.getResponseCode()));

            // An update arriving with no recorded request, or with a zero callbacks handle, is
            // dropped before anything is cached.
            if (TextUtils.isEmpty(currentRequestInfo.itemIdentifier) || purchaseCallbacks == 0) {
                Logger.LogW(LOG_TAG, "[onPurchasesUpdated] current request is empty");
                return;
            }

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Logger.LogD(LOG_TAG, String.format("[onPurchasesUpdated] Order: %s", purchase.getOrderId()));
                    // Caching happens for every response code, so a failed update that still
                    // carries purchases updates both lookup maps.
                    purchasesByOrderId.put(purchase.getOrderId(), purchase);
                    for (String productId : purchase.getProducts()) {
                        Logger.LogD(LOG_TAG, "    [onPurchasesUpdated] Purchased product: " + productId);
                        purchasedItemsByProductId.put(productId, purchase);
                    }
                }
            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                // the first purchase of the requested product finishes the request
                for (Purchase purchase : purchases) {
                    for (String productId : purchase.getProducts()) {
                        if (TextUtils.equals(productId, currentRequestInfo.itemIdentifier)) {
                            // Example: with a request for "gold", an update holding one purchase
                            // that lists "gold" in PURCHASED state calls purchaseCompleted with
                            // that order's JSON and signature. The same purchase in PENDING state
                            // only notifies the pending listeners, and the native side gets no
                            // callback yet.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchaseCompleted(productId, purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchaseCallbacks);
                            }
                            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                notifyPurchasePending(productId);
                            }
                            else {
                                purchaseFailed(productId, BillingClient.BillingResponseCode.ERROR, purchaseCallbacks);
                            }
                            // Clearing the identifier alone ends the request; purchaseCallbacks
                            // keeps its value until the next purchase call.
                            clearCurrentRequestInfo();
                            return;
                        }
                    }
                }
                // Reached when an OK update holds no purchase of the requested product.
                purchaseFailed(currentRequestInfo.itemIdentifier, BillingClient.BillingResponseCode.ERROR, purchaseCallbacks);
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // User cancellation and other non-OK codes pass their own code through; OK results
                // without a match are reported as ERROR instead.
                purchaseFailed(currentRequestInfo.itemIdentifier, billingResult.getResponseCode(), purchaseCallbacks);
            }
            else {
                purchaseFailed(currentRequestInfo.itemIdentifier, billingResult.getResponseCode(), purchaseCallbacks);
            }
            clearCurrentRequestInfo();
        }
    };
    /**
     * Created during field initialization with this kit; setUp and each reconnect attempt pass it
     * to startConnection.
     */
    final BillingClientStateListener billingClientStateListener = new ConnectionStateListener(this);
    /**
     * Stays zero until a purchase call stores a handle, and the update listener treats zero as no
     * request.
     */
    private long purchaseCallbacks;

    public InAppStoreKit() {
        // The singleton is assigned even when no context is available, so getInstance can return a
        // kit whose setUp does nothing.
        instance = this;
        if (NavigationSystem.getInstance() != null) {
            applicationContext = NavigationSystem.getContext();
        }
        else {
            applicationContext = null;
            Logger.LogE(LOG_TAG, "[InAppStoreKit()] NavigationSystem.getInstance() returned null");
        }
    }

    static InAppStoreKit getInstance() {
        return instance;
    }

    public void acknowledgePurchase(String orderId) {
        final Purchase purchase = getPurchaseByOrderId(orderId);
        if (!isBillingSupported()) {
            Logger.LogE(LOG_TAG, "[acknowledgePurchase] Billing is not supported");
            return;
        }
        // The order must already be cached by a purchase update or a purchased-items query;
        // nothing is fetched here.
        if (purchase == null) {
            Logger.LogE(LOG_TAG, "[acknowledgePurchase] Item " + orderId + " not found");
            return;
        }
        if (purchase.isAcknowledged()) {
            Logger.LogE(LOG_TAG, "[acknowledgePurchase] Item " + orderId + " is already acknowledged");
            return;
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logger.LogE(LOG_TAG, "[acknowledgePurchase] Transaction " + orderId + " is not in PURCHASED state");
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The outcome is only logged; the native side gets no callback for acknowledgement.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.LogI(LOG_TAG, "[acknowledgePurchase] Transaction " + orderId + " acknowledged");
                    } else {
                        Logger.LogE(LOG_TAG, "[acknowledgePurchase] Transaction " + orderId + " failed to acknowledge, code: " + billingResult.getResponseCode());
                    }
                });
    }

    /**
     * Queries one-time products first and subscriptions second with the same id list, so each id
     * is sent under both types. Example: for ids {"coins", "vip"}, where only "coins" is a
     * one-time product and only "vip" a subscription, each query returns one detail and two
     * entries get cached.
     */
    public void getItemDataAsync(final String[] productIds, final long callbacks) {
        Logger.LogI(LOG_TAG, String.format("[getItemDataAsync] for %d products", productIds.length));
        final List<ProductDetails> allDetails = new ArrayList<>();
        getItemDataAsync(BillingClient.ProductType.INAPP, productIds, new GetItemDataListener() {
            @Override
            public void onSuccess(List<ProductDetails> details) {
                allDetails.addAll(details);
                getItemDataAsync(BillingClient.ProductType.SUBS, productIds, new GetItemDataListener() {
                    @Override
                    public void onSuccess(List<ProductDetails> details) {
                        allDetails.addAll(details);
                        for (ProductDetails productDetails : allDetails) {
                            // The cache is written only after both queries succeed, so a failure
                            // in either leaves it unchanged.
                            productDetailsById.put(productDetails.getProductId(), productDetails);
                        }
                        onItemDataRequestSucceeded(allDetails, callbacks);
                    }

                    @Override
                    public void onError(int responseCode) {
                        // Either query failing reports itemDataRequestFailed without the response
                        // code, and any details from the first query are discarded.
                        itemDataRequestFailed(callbacks);
                    }
                });
            }

            @Override
            public void onError(int responseCode) {
                itemDataRequestFailed(callbacks);
            }
        });
    }

    private void getItemDataAsync(String productType, String[] productIds, final GetItemDataListener listener) {
        // Every id gets the same product type, so one call covers only one type.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params, (responseCode, productDetailsList) -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails productDetails : productDetailsList) {
                    Logger.LogD(LOG_TAG, String.format("[getItemDataAsync] %s %s", productDetails.getProductId(), productDetails.getTitle()));
                }
                // An empty list still reaches onSuccess and counts as success.
                listener.onSuccess(productDetailsList);
            }
            else {
                listener.onError(responseCode.getResponseCode());
            }
        });
    }

    public void getPurchasedItemsAsync(final long callbacks) {
        Logger.LogI(LOG_TAG, "[getPurchasedItemsAsync]");
        // Without any support flag the request fails at once with BILLING_UNAVAILABLE, and no
        // query is made.
        if (!isBillingSupported()) {
            requestForAlreadyPurchasedTransactionsFailed(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, callbacks);
            return;
        }
        // These four lists stay index-aligned because each product of each purchase adds one entry
        // to all four. A purchase of two products therefore repeats its order id, JSON and
        // signature twice.
        final List<String> productIds = new ArrayList<>();
        final List<String> orderIds = new ArrayList<>();
        final List<String> originalJsons = new ArrayList<>();
        final List<String> signatures = new ArrayList<>();

        Consumer handlePurchases = (purchases) -> {
            for (Purchase purchase : (List<Purchase>) purchases) {
                Logger.LogD(LOG_TAG, "[getPurchasedItemsAsync] Order: " + purchase.getOrderId());
                for (String productId : purchase.getProducts()) {
                    Logger.LogD(LOG_TAG, "    [getPurchasedItemsAsync] Purchased product: " + productId);
                    productIds.add(productId);
                    orderIds.add(purchase.getOrderId());
                    originalJsons.add(purchase.getOriginalJson());
                    signatures.add(purchase.getSignature());
                }
                // A purchase that is PURCHASED but not yet acknowledged is reported again through
                // purchaseCompleted, once per product. This uses the handle from the latest
                // purchase call, not this request's callbacks.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    for (String productId : purchase.getProducts()) {
                        Logger.LogI("[getPurchasedItemsAsync] Calling purchaseCompleted for " + productId);
                        purchaseCompleted(productId, purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchaseCallbacks);
                    }
                }
            }
        };

        // One-time products are queried before subscriptions, and the collected arrays are sent
        // only after both queries succeed.
        getPurchasedItemsAsync(BillingClient.ProductType.INAPP, new GetPurchasedItemsListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                handlePurchases.accept(purchases);
                getPurchasedItemsAsync(BillingClient.ProductType.SUBS, new GetPurchasedItemsListener() {

                    @Override
                    public void onSuccess(List<Purchase> purchases) {
                        handlePurchases.accept(purchases);
                        // restoreCompleted runs before
                        // requestForAlreadyPurchasedTransactionsCompleted, and both get the same
                        // handle. The second receives only the JSON list, with repeats for
                        // multi-product purchases.
                        restoreCompleted(
                                productIds.toArray(new String[0]),
                                orderIds.toArray(new String[0]),
                                originalJsons.toArray(new String[0]),
                                signatures.toArray(new String[0]),
                                callbacks);
                        requestForAlreadyPurchasedTransactionsCompleted(originalJsons.toArray(new String[0]), callbacks);
                    }

                    @Override
                    public void onError(int responseCode) {
                        // A subscription query failure drops the one-time results already
                        // collected, but any purchaseCompleted calls made for them have already
                        // happened.
                        requestForAlreadyPurchasedTransactionsFailed(responseCode, callbacks);
                    }
                });
            }

            @Override
            public void onError(int responseCode) {
                requestForAlreadyPurchasedTransactionsFailed(responseCode, callbacks);
            }
        });

    }

    private void getPurchasedItemsAsync(String productType, final GetPurchasedItemsListener listener) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        // Results are cached before the listener runs, so the listener already sees the updated
        // maps.
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult,  purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    purchasesByOrderId.put(purchase.getOrderId(), purchase);
                    for (String productId : purchase.getProducts()) {
                        purchasedItemsByProductId.put(productId, purchase);
                    }
                }
                listener.onSuccess(purchases);
            }
            else {
                listener.onError(billingResult.getResponseCode());
            }
        });
    }

    private void clearCurrentRequestInfo() {
        // Resets to the empty string, which the update listener treats as no request.
        currentRequestInfo.itemIdentifier = "";
    }

    /**
     * A code missing from the table comes back as "<UNKNOWN>".
     */
    private String getBillingResultDescription(int responseCode) {
        String result = BILLING_RESULT_DESCRIPTIONS.get(responseCode);
        return result != null ? result : "<UNKNOWN>";
    }

    /**
     * Maps each listed BillingResponseCode constant to its name, giving a text form for response
     * codes.
     */
    private static Map<Integer, String> getBillingResultDescriptions() {
        Map<Integer, String> result = new HashMap<>();
        result.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
        result.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
        result.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        result.put(BillingClient.BillingResponseCode.OK, "OK");
        result.put(BillingClient.BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        result.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        result.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        result.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        result.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        result.put(BillingClient.BillingResponseCode.ERROR, "ERROR");
        result.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        result.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
        return result;
    }

    private ProductDetails getProductDetails(String productId) {
        return productDetailsById.get(productId);
    }

    /**
     * Returns the purchase last cached for this product id, or null.
     */
    private Purchase getPurchaseByItemId(String itemIdentifier) {
        return purchasedItemsByProductId.get(itemIdentifier);
    }

    private Purchase getPurchaseByOrderId(String orderId) {
        return purchasesByOrderId.get(orderId);
    }

    private static native void nativeInit();

    /**
     * Listeners are called in the order they were registered.
     */
    private void notifyPurchasePending(String productId) {
        for (PendingPurchaseListener listener : pendingPurchaseListeners) {
            listener.onPurchasePending(productId);
        }
    }

    /**
     * Converts the details into four index-aligned arrays for the native side.
     */
    private void onItemDataRequestSucceeded(final List<ProductDetails> details, final long callbacks) {
        Logger.LogD(LOG_TAG, "[onItemDataRequestSucceeded]");
        final List<String> productIds = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        final List<String> descriptions = new ArrayList<>();
        final List<String> prices = new ArrayList<>();

        for (ProductDetails productDetails : details) {
            ProductDetails.OneTimePurchaseOfferDetails purchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            // A product without one-time offer details is left out of the reply. It stays in
            // productDetailsById, so it can still be bought.
            if (purchaseOfferDetails == null) {
                Logger.LogW(LOG_TAG, String.format("[onItemDataRequestSucceeded] Purchase offer details for %s are null", productDetails.getProductId()));
                continue;
            }
            productIds.add(productDetails.getProductId());
            titles.add(productDetails.getTitle());
            descriptions.add(productDetails.getDescription());
            prices.add(purchaseOfferDetails.getFormattedPrice());
        }

        itemDataRequestCompleted(productIds.toArray(new String[0]), titles.toArray(new String[0]),
                descriptions.toArray(new String[0]), prices.toArray(new String[0]), callbacks);
    }

    /**
     * Fails through purchaseFailed with BILLING_UNAVAILABLE or ITEM_UNAVAILABLE before touching
     * the client. The product details must come from an earlier getItemDataAsync call.
     */
    private void purchaseItemAsync(String productId, String developerPayload, long callbacks) {
        Logger.LogI(LOG_TAG, "[purchaseItemAsync] " + productId + "; payload: " + developerPayload);
        if (!isBillingSupported()) {
            purchaseFailed(productId, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, callbacks);
            return;
        }

        ProductDetails details = getProductDetails(productId);
        if (details == null) {
            purchaseFailed(productId, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, callbacks);
            return;
        }

        // The flow takes its product type from the cached details, so one path serves both
        // one-time products and subscriptions.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Recorded before launching so the update listener can match the result to this product.
        setCurrentRequestInfo(productId);

        Activity activity = InAppStoreManager.getActivity();
        if (activity != null) {
            // launchBillingFlow only reports whether the flow started; the final result arrives
            // through the purchase update listener.
            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseFailed(productId, result.getResponseCode(), callbacks);
            }
        }
        else {
            Logger.LogE(LOG_TAG, "[purchaseItemAsync] NavigationSystem.getInstance() returned null");
            purchaseFailed(productId, BillingClient.BillingResponseCode.ERROR, callbacks);
        }
    }

    private void setCurrentRequestInfo(String itemIdentifier) {
        this.currentRequestInfo.itemIdentifier = itemIdentifier;
    }

    public void addPendingPurchaseListener(PendingPurchaseListener listener) {
        // There is no duplicate check: a listener added twice is notified twice, and List.remove
        // drops only one occurrence per call.
        pendingPurchaseListeners.add(listener);
    }

    /**
     * These native methods carry results back, and each receives the callbacks handle the native
     * side passed in.
     */
    public native void billingServiceSetupFinished(int responseCode);

    public native void consumeCompleted(String productId, long callbacks);

    public native void consumeFailed(String productId, int responseCode, long callbacks);

    /**
     * Setting billingClient to null also stops ConnectionStateListener from scheduling a reconnect
     * after this disconnect.
     */
    public void dispose() {
        Logger.LogI(LOG_TAG, "[dispose]");
        instance = null;
        if (billingClient != null) {
            Logger.LogI(LOG_TAG, "[dispose] Disconnecting from billing service");
            billingClient.endConnection();
            isProductBillingSupported = false;
            isSubscriptionBillingSupported = false;
            billingClient = null;
        }
    }

    public boolean isBillingSupported() {
        Logger.LogI(LOG_TAG, "[isBillingSupported]");
        // Returns true if either feature is supported, so a device with subscriptions alone still
        // passes the purchase and acknowledgement checks.
        return billingClient != null && (isProductBillingSupported || isSubscriptionBillingSupported);
    }

    public boolean isProductPurchasePending(String productId) {
        // Reads only the cache, so the answer reflects the last update or query and makes no
        // service call.
        Purchase purchase = getPurchaseByItemId(productId);
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
    }

    public boolean isSubscriptionBillingSupported() {
        return billingClient != null && isSubscriptionBillingSupported;
    }

    public native void itemDataRequestCompleted(String[] productIds, String[] titles, String[] descriptions, String[] prices, long callbacks);

    public native void itemDataRequestFailed(long callbacks);

    public native void purchaseCompleted(String productId, String orderId, String receipt, String signature, long callbacks);

    public native void purchaseFailed(String productId, int error, long callbacks);

    public void purchaseProductAsync(String productId, String developerPayload, long callbacks) {
        Logger.LogI(LOG_TAG, String.format("[purchaseProductAsync] %s (%s)", productId, developerPayload));
        // Both purchase entry points first store the handle for the update listener, then share
        // purchaseItemAsync. Which entry point is called does not choose the product type.
        purchaseCallbacks = callbacks;
        purchaseItemAsync(productId, developerPayload, callbacks);
    }

    public void purchaseSubscriptionAsync(String itemIdentifier, String developerPayload, long callbacks) {
        Logger.LogI(LOG_TAG, String.format("[purchaseSubscriptionAsync] %s (%s)", itemIdentifier, developerPayload));
        purchaseCallbacks = callbacks;
        purchaseItemAsync(itemIdentifier, developerPayload, callbacks);
    }

    public void removePendingPurchaseListener(PendingPurchaseListener listener) {
        pendingPurchaseListeners.remove(listener);
    }

    public native void requestForAlreadyPurchasedTransactionsCompleted(String[] originalJsons, long callbacks);

    public native void requestForAlreadyPurchasedTransactionsFailed(int responseCode, long callbacks);

    public native void restoreCompleted(String[] productIds, String[] orderIds, String[] originalJsons, String[] signatures, long callbacks);

    public void setUp() {
        Logger.LogI(LOG_TAG, "[setUp]");
        // Without a context no client is built, and the flags stay false.
        if (applicationContext == null) {
            Logger.LogE(LOG_TAG, "[setUp] Application context is null");
            return;
        }
        billingClient = BillingClient.newBuilder(applicationContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous, so isBillingSupported returns false until
        // ConnectionStateListener handles setup.
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * A mutable holder, so the final field keeps one object while its identifier changes.
     */
    private static class CurrentRequestInfo {
        public String itemIdentifier = "";
    }

    /**
     * Notified when a requested purchase comes back pending instead of completed.
     */
    public interface PendingPurchaseListener {
        void onPurchasePending(String productIdentifier);
    }

    /**
     * Lets each purchase query step either chain the next step or report a failure code.
     */
    private interface GetPurchasedItemsListener {
        void onSuccess(List<Purchase> purchases);
        void onError(int responseCode);
    }

    /**
     * Lets each product-detail query step either chain the next step or report a failure code.
     */
    private interface GetItemDataListener {
        void onSuccess(List<ProductDetails> productDetailsList);
        void onError(int responseCode);
    }
}
