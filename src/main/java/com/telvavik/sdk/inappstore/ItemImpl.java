/*
 * Base for store items that holds the shared item fields; the type is kept as an int and the badge
 * as an index resolved natively on request.
 */
package com.telvavik.sdk.inappstore;

abstract class ItemImpl implements Item {
  private String countryContentImageUrl;

  /**
   * Both extra-info fields start as empty strings, so their getters return an empty string rather
   * than null unless the fields are replaced.
   */
  private String extraInfo1 = "";

  private String extraInfo2 = "";

  private String id;
  private String mainImageUrl;
  private String name;
  private String productContentImageUrl;
  private float rating = 0.0f;
  private String selectionImageUrl;

  private String teaser;

  private int type;

  /**
   * -1 marks an item without a badge; any value of zero or above is looked up through the native
   * getBadge.
   */
  private int badgeId = -1;

  @Override
  public ItemBadge getBadge() {
    if (badgeId >= 0) {
      return getBadge(badgeId);
    } else {
      return null;
    }
  }

  @Override
  public String getCountryContentImageUrl() {
    return countryContentImageUrl;
  }

  @Override
  public String getExtraInfo1() {
    return extraInfo1;
  }

  @Override
  public String getExtraInfo2() {
    return extraInfo2;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getMainImageUrl() {
    return mainImageUrl;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProductContentImageUrl() {
    return productContentImageUrl;
  }

  @Override
  public float getRating() {
    return rating;
  }

  @Override
  public String getSelectionImageUrl() {
    return selectionImageUrl;
  }

  @Override
  public String getTeaser() {
    return teaser;
  }

  @Override
  public ItemType getType() {
    return ItemType.fromInt(type);
  }

  private native ItemBadge getBadge(int badgeId);
}
