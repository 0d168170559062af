/*
 * Concrete product that holds catalog fields, with three array properties loaded lazily through
 * native loaders on first access. Covered territories and screenshot URLs fall back to empty
 * arrays if loading leaves them null. Dependencies may stay null, and loading is retried on each
 * call.
 */
package com.telvavik.sdk.inappstore;

class ProductImpl extends ItemImpl implements Product {
  private String contentDescription;
  private String[] coveredTerritories;
  private ProductDependency[] dependencies;
  private String description;
  private String externalLink;
  private boolean hasDependenciesWithUpdate = false;
  private boolean hasUpdate = false;
  private boolean isDownloadable = false;
  private boolean isFree = false;
  private boolean isInstalled = false;
  private boolean isInstalledWithoutConsideringDependencies = false;
  private boolean isNew = false;
  private boolean isObsolete = false;
  private boolean isPurchased = false;
  private Version installedVersion;
  private String postDate;
  private String price;
  private int productType;
  private String[] screenshotUrls;
  private double size = 0.0;
  private double sizeWithDependencies = 0.0;
  private Version version;
  private String voiceSampleUrl;

  public String getContentDescription() {
    return contentDescription;
  }

  public String[] getCoveredTerritories() {
    // If the native loader leaves the field null, the second check stores an empty array. The
    // result is then never null, and later calls skip the loader.
    if (coveredTerritories == null) {
      loadCoveredTerritories();
    }

    if (coveredTerritories == null) {
      coveredTerritories = new String[0];
    }

    return coveredTerritories;
  }

  /**
   * There is no empty-array fallback here: if loadDependencies leaves the field null, null is
   * returned and the next call tries loading again.
   */
  public ProductDependency[] getDependencies() {
    if (dependencies == null) {
      loadDependencies();
    }

    return dependencies;
  }

  public int getDependencyCount() {
    if (dependencies == null) {
      loadDependencies();
    }

    // Reports 0 when loading produced nothing, without caching an empty array.
    return dependencies != null ? dependencies.length : 0;
  }

  public String getDescription() {
    return description;
  }

  public String getExternalLink() {
    return externalLink;
  }

  public Version getInstalledVersion() {
    return installedVersion;
  }

  public String getPostDate() {
    return postDate;
  }

  public String getPrice() {
    return price;
  }

  public ProductType getProductType() {
    return ProductType.fromInt(productType);
  }

  public int getScreenshotCount() {
    if (screenshotUrls == null) {
      loadScreenshotUrls();
    }

    // Unlike getScreenshotUrls, the count leaves the field null after a load that returns nothing,
    // so the next call tries loading again.
    return screenshotUrls != null ? screenshotUrls.length : 0;
  }

  public String[] getScreenshotUrls() {
    if (screenshotUrls == null) {
      loadScreenshotUrls();
    }

    if (screenshotUrls == null) {
      screenshotUrls = new String[0];
    }

    return screenshotUrls;
  }

  public double getSize() {
    return size;
  }

  public double getSizeWithDependencies() {
    return sizeWithDependencies;
  }

  public Version getVersion() {
    return version;
  }

  public String getVoiceSampleUrl() {
    return voiceSampleUrl;
  }

  public boolean hasDependenciesWithUpdate() {
    return hasDependenciesWithUpdate;
  }

  public boolean hasUpdate() {
    return hasUpdate;
  }

  public boolean isDownloadable() {
    return isDownloadable;
  }

  public boolean isFree() {
    return isFree;
  }

  public boolean isInstalled() {
    return isInstalled;
  }

  public boolean isInstalledWithoutConsideringDependencies() {
    return isInstalledWithoutConsideringDependencies;
  }

  public boolean isNew() {
    return isNew;
  }

  public boolean isObsolete() {
    return isObsolete;
  }

  public boolean isPurchased() {
    return isPurchased;
  }

  public native void loadCoveredTerritories();

  public native void loadDependencies();

  public native void loadScreenshotUrls();

  public native void refresh();
}
