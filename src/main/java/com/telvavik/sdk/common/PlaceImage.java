package com.telvavik.sdk.common;

/**
 * The {@link PlaceImage} class holds the place image description, thumbnail URL and image URL.
 *
 * Access this class by using the {@link Place} class.
 *
 * @see Place
 */
public final class PlaceImage {
  /**
   * Immutable. The three strings are stored as given, unchecked, and may be null.
   */
  final String url, thumbnailUrl, description;

  public PlaceImage(String url, String thumbnailUrl, String description) {
    this.url = url;
    this.thumbnailUrl = thumbnailUrl;
    this.description = description;
  }

  /**
   * Returns the picture description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the URL for the thumbnail of the picture.
   */
  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  /**
   * Returns the URL for the picture. 
   */
  public String getUrl() {
    return url;
  }

  /**
   * Prints all three fields, with null ones shown as "null".
   */
  @Override
  public String toString() {
    return "PlaceImage{" +
        "url=" + url +
        ",thumbnailUrl=" + thumbnailUrl +
        ",description=" + description +
        "}";
  }
}
