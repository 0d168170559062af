package com.telvavik.sdk.inappstore;

/**
 * Read-only description of a store product, on top of the common Item fields.
 */
public interface Product extends Item {
    String getContentDescription();

    String[] getCoveredTerritories();

    ProductDependency[] getDependencies();

    /**
     * Counts the same entries that getDependencies returns, and returns 0 when none are available.
     */
    int getDependencyCount();

    String getDescription();

    String getExternalLink();

    Version getInstalledVersion();

    String getPostDate();

    String getPrice();

    ProductType getProductType();

    /**
     * Counts the same entries that getScreenshotUrls returns.
     */
    int getScreenshotCount();

    String[] getScreenshotUrls();

    double getSize();

    double getSizeWithDependencies();

    Version getVersion();

    String getVoiceSampleUrl();

    boolean hasDependenciesWithUpdate();

    boolean hasUpdate();

    boolean isDownloadable();

    /**
     * Returns {@code true} if the product is a free product.
     */
    boolean isFree();

    /**
     * Returns {@code true} if a product is installed.
     */
    boolean isInstalled();

    /**
     * Returns {@code true} if a product is installed without considering whether it is required
     * as a dependency.
     */
    boolean isInstalledWithoutConsideringDependencies();

    boolean isNew();

    /**
     * Returns {@code true} if the product is obsolete.
     */
    boolean isObsolete();

    boolean isPurchased();
}
