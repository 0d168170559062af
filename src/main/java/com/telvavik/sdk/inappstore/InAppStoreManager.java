/*
 * Bridges Java callers to a native in-app store engine: most public methods are native calls, and
 * a few Java overloads adapt their arguments before delegating. At construction the manager
 * registers an inner listener with the native side, and that listener relays each store event to
 * every listener added through addInAppStoreEventListener. The manager also subscribes to the
 * InAppStoreKit singleton for pending-purchase notices. The Activity is kept in a static field
 * shared by all instances, so construction, setActivity and destroy all overwrite the same value.
 * destroy undoes the registrations the constructor made.
 */
package com.telvavik.sdk.inappstore;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InAppStoreManager implements InAppStoreKit.PendingPurchaseListener {
    static {
        // The library must be loaded before nativeInit, itself a native method, can be bound.
        // Doing this in the static initializer makes it happen before any instance or static
        // native call.
        System.loadLibrary("NavigationSystem");
        InAppStoreManager.nativeInit();
    }

    /**
     * Static, so the most recent constructor, setActivity or destroy call on any instance decides
     * what getActivity returns.
     */
    private static Activity mActivity;

    /**
     * Registered with the native side in the constructor; its callbacks relay into eventListeners.
     */
    private final InAppStoreEventListener inAppStoreEventListener = new InnerInAppStoreEventListener();
    /**
     * Each dispatch loop iterates a snapshot, so listeners can be added or removed while an event
     * is being delivered. A listener added twice receives each event twice.
     */
    private final List<InAppStoreEventListener> eventListeners = new CopyOnWriteArrayList<>();

    public InAppStoreManager(Activity activity) {
        mActivity = activity;
        setInAppStoreEventListener(inAppStoreEventListener);

        // getInstance may return null, in which case this manager is not subscribed to
        // pending-purchase notices.
        InAppStoreKit InAppStoreKit= com.telvavik.sdk.inappstore.InAppStoreKit.getInstance();
        if (InAppStoreKit != null) {
            InAppStoreKit.addPendingPurchaseListener(this);
        }
    }

    public void addInAppStoreEventListener(InAppStoreEventListener listener) {
        eventListeners.add(listener);
    }

    public native void cancelInstallation();

    public native void cancelItemsSearch();

    public native void cancelProductListPreparation();

    /**
     * The per-product variants call separately named private natives, while the no-argument native
     * form acts without a product ID.
     */
    public void cancelInstallation(String productID) {
        cancelProductInstallation(productID);
    }

    public void destroy() {
        // Passes null to the native side in place of the inner listener, then clears the shared
        // Activity for all instances.
        setInAppStoreEventListener(null);
        mActivity = null;

        InAppStoreKit InAppStoreKit= com.telvavik.sdk.inappstore.InAppStoreKit.getInstance();
        if (InAppStoreKit != null) {
            InAppStoreKit.removePendingPurchaseListener(this);
        }
    }

    /**
     * Only the pattern is set; every other SearchParameters field keeps its default value.
     */
    public void findItems(String groupID, String searchString, SearchListener searchListener) {
        SearchParameters searchParameters = new SearchParameters();
        searchParameters.pattern = searchString;
        findItems(groupID, searchParameters, searchListener);
    }

    public native void findItems(String groupID,
                                 SearchParameters searchParameters,
                                 SearchListener searchListener);

    public native Country getCountry(String countryId);
    public native Country getCountryByIso3Code(String iso3Code);

    public native Group getGroup(String groupID);

    public native InstallationError getInstallationError(String productID);

    public native InstallationProgress getInstallationProgress();
    public InstallationProgress getInstallationProgress(String productID) {
        return getProductInstallationProgress(productID);
    }

    public native InstallationStatus getInstallationStatus(String productID);

    public native Product[] getInstalledProducts();

    public native int getNewProductCount();

    public native Product getProduct(String productID);

    public native Product[] getProductsWithUpdate();

    public native PromotionArray getPromotions();

    public native Group getRootGroup();

    public native int getUpdateCount();

    public native UserInfo getUserInfo();

    public native Product[] getPurchasedProducts();

    public native boolean hasInstalledMaps();

    public native boolean hasUnfinishedInstallation();

    public native void installProduct(String productID, boolean requiredOnly);

    public native boolean isInstallationPaused();

    public native boolean isProductDisabled(String productID);

    public native boolean isProductListPreparationInProgress();

    public native boolean isProductListPrepared();

    public native void pauseInstallation();
    public void pauseInstallation(String productID) {
        pauseProductInstallation(productID);
    }

    public native void prepareProductList();

    public native void purchaseProduct(String productID);

    public void removeInAppStoreEventListener(InAppStoreEventListener listener) {
        eventListeners.remove(listener);
    }

    public native void restorePurchases();

    public native void resumeInstallation();
    public void resumeInstallation(String productID) {
        resumeProductInstallation(productID);
    }

    public native void retryInstallation();
    public void retryInstallation(String productID) {
        retryProductInstallation(productID);
    }

    public void uninstallProduct(String productID) {
        // Wraps the single ID in a one-element array for the batch native call.
        uninstallProducts(new String[] {productID});
    }

    public native void uninstallProducts(String[] productIDs);

    public native void updateProduct(String productID, boolean requiredOnly);

    private static native void nativeInit();

    static Activity getActivity() {
        return mActivity;
    }

    private native void cancelProductInstallation(String productID);

    private native InstallationProgress getProductInstallationProgress(String productID);

    private native Product[] getProducts(int productType);
    /**
     * The enum ordinal is sent as the int type, so reordering ProductType constants changes which
     * type the native side receives.
     */
    public Product[] getProducts(ProductType productType) {
        return getProducts(productType.ordinal());
    }

    public native Product[] getProductsBeingInstalled(boolean includingPaused);
    /**
     * Defaults to including paused installations.
     */
    public Product[] getProductsBeingInstalled() {
        return getProductsBeingInstalled(true);
    }

    private native void pauseProductInstallation(String productID);

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    private native void resumeProductInstallation(String productID);

    private native void retryProductInstallation(String productID);

    private native void setInAppStoreEventListener(InAppStoreEventListener listener);

    /**
     * Returns false when no InAppStoreKit instance exists, without asking the native store.
     */
    public boolean isProductPurchasePending(String productID) {
        com.telvavik.sdk.inappstore.InAppStoreKit InAppStoreKit= com.telvavik.sdk.inappstore.InAppStoreKit.getInstance();
        if(InAppStoreKit != null) {
            return InAppStoreKit.isProductPurchasePending(productID);
        }

        return false;
    }

    @Override
    public void onPurchasePending(String productID) {
        for (InAppStoreEventListener l : eventListeners) {
            l.onProductPurchasePending(productID);
        }
    }

    /**
     * Relays each native event unchanged to every registered listener in insertion order. An
     * exception thrown by one listener stops delivery to the listeners after it.
     */
    private class InnerInAppStoreEventListener implements InAppStoreEventListener {
        public void onInstallationErrorOccurred(String productID, InstallationError installationError) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onInstallationErrorOccurred(productID, installationError);
            }
        }

        public void onInstallationFinished() {
            for (InAppStoreEventListener l : eventListeners) {
                l.onInstallationFinished();
            }
        }

        public void onInstallationProgressChanged(String productID, InstallationProgress progress) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onInstallationProgressChanged(productID, progress);
            }
        }

        public void onInstallationStatusChanged(String productID, InstallationStatus installationStatus) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onInstallationStatusChanged(productID, installationStatus);
            }
        }

        public void onProductListPreparationFailed(String serverConnectionError) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onProductListPreparationFailed(serverConnectionError);
            }
        }

        public void onProductListPrepared() {
            for (InAppStoreEventListener l : eventListeners) {
                l.onProductListPrepared();
            }
        }

        public void onPurchasesRestored() {
            for (InAppStoreEventListener l : eventListeners) {
                l.onPurchasesRestored();
            }
        }

        public void onPurchasesRestoreFailed(String message) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onPurchasesRestoreFailed(message);
            }
        }

        public void onProductPurchased(String productID) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onProductPurchased(productID);
            }
        }

        public void onProductPurchaseFailed(String productID, PurchaseError purchaseError) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onProductPurchaseFailed(productID, purchaseError);
            }
        }

        public void onProductPurchasePending(String productID) {
            for (InAppStoreEventListener l : eventListeners) {
                l.onProductPurchasePending(productID);
            }
        }
    }
}
