package com.telvavik.sdk.inappstore;

public class ProductDependency {
  private boolean isCheckedByDefault = false;
  private boolean isHidden = false;
  private boolean isRequired = false;
  /**
   * Held as the implementation type but exposed only through the Product interface. It stays null
   * unless set.
   */
  private ProductImpl product;

  public Product getProduct() {
    return product;
  }

  /**
   * Returns {@code true} if the dependency is checked by default.
   */
  public boolean isCheckedByDefault() {
    return isCheckedByDefault;
  }

  /**
   * Returns {@code true} if the dependency is hidden to the user.
   */
  public boolean isHidden() {
    return isHidden;
  }

  /**
   * Returns {@code true} if the dependency is required by the parent product.
   */
  public boolean isRequired() {
    return isRequired;
  }
}
