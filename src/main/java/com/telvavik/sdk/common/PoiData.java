package com.telvavik.sdk.common;

/**
 * The {@link PoiData} class holds a POI's primary category and additional categories.
 * 
 * Access this class by using {@link Place#getPoiData()}.
 *
 * @see Place#getPoiData()
 */
public final class PoiData {
  private int[] categories;
  private int primaryCategory;

  /**
   * Empty default: primary category 0 and an empty, non-null categories array.
   */
  PoiData() {
    this.categories = new int[0];
  }

  /**
   * Stores the given array itself, so later changes to it show through getCategories.
   */
  PoiData(int primaryCategory, int[] otherCategories) {
    this.primaryCategory = primaryCategory;
    this.categories = otherCategories;
  }

  /**
   * Returns the POI category IDs that were not recognized as the primary category.
   */
  public int[] getCategories() {
    return categories;
  }

  /**
   * Returns the ID of the primary category of the POI.
   */
  public int getPrimaryCategory() {
    return primaryCategory;
  }
}
