/*
 * Callbacks for the in-app store's product list, purchase restore, purchase and installation
 * events; each failure event carries its own error detail, either a text or an error value.
 */
package com.telvavik.sdk.inappstore;

/** Events of the in-app store: product list, purchases and installations. */
public interface InAppStoreEventListener {
  void onInstallationErrorOccurred(String productID, InstallationError installationError);

  /**
   * Unlike the other installation events, this one carries no product id.
   */
  void onInstallationFinished();

  void onInstallationProgressChanged(String productID, InstallationProgress progress);

  void onInstallationStatusChanged(String productID, InstallationStatus installationStatus);

  void onProductListPreparationFailed(String serverConnectionError);

  void onProductListPrepared();

  void onPurchasesRestored();

  void onPurchasesRestoreFailed(String message);

  void onProductPurchased(String productID);

  void onProductPurchaseFailed(String productID, PurchaseError purchaseError);

  void onProductPurchasePending(String productID);
}
