/*
 * A country node in the store tree, adding an ISO3 code, a download count and map products that
 * load lazily. getMaps and getMapCount call the native loadMaps the first time they see maps as
 * null.
 */
package com.telvavik.sdk.inappstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CountryImpl extends GroupImpl implements Country {

  private String iso3Code;
  private String mainProductBundleId = "";

  private ProductImpl[] maps;
  private int downloadsCount = 0;

  @Override
  public int getDownloadsCount() {
    return downloadsCount;
  }

  @Override
  public String getIso3Code() {
    return iso3Code;
  }

  /**
   * Skips obsolete products. A non-obsolete product whose id equals mainProductBundleId wins.
   * Otherwise the product with the fewest covered territories is chosen: among products covering 3
   * and 1 territories, the one with 1.
   */
  @Override
  public Product getMainProduct() {
    Product mainProduct = null;
    List<Product> availableProducts = new ArrayList<>();
    Product[] products = getMaps();
    if (products == null) {
      return null;
    }
    for (Product product : products) {
      if (!product.isObsolete()) {
        if (product.getId().equals(mainProductBundleId)) {
          mainProduct = product;
        }
        availableProducts.add(product);
      }
    }

    if (mainProduct != null) {
      return mainProduct;
    }

    if (availableProducts.isEmpty()) {
      return null;
    }

    return Collections.min(
        availableProducts, (o1, o2) -> o1.getCoveredTerritories().length - o2.getCoveredTerritories().length);
  }

  @Override
  public int getMapCount() {
    if (maps == null) {
      loadMaps();
    }
    // If maps is still null after loading, the count is 0.
    return maps != null ? maps.length : 0;
  }

  @Override
  public Product[] getMaps() {
    if (maps == null) {
      loadMaps();
    }
    return maps;
  }

  @Override
  public native void loadItems();

  public native void loadMaps();

  @Override
  public native void refresh();
}
