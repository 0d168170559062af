package com.telvavik.sdk.inappstore;

import java.net.URL;

/**
 * Read-only view of one store promotion: banner, price, priority, linked product, rating and text,
 * with its link returned as a parsed URL.
 */
public interface Promotion {
  public String getBannerUrl();

  public String getPrice();

  public int getPriority();

  public String getProductId();

  public float getRating();

  public String getText();

  public String getTitle();

  public URL getUrl();

  public boolean hasUpdate();

  public boolean isFree();

  public boolean isNew();
}
