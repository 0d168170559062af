/*
 * Immutable holder for a product type string, built through Builder: setProductType records the
 * value and build copies it into a new instance.
 */
package billing;

public final class ProductTypeParams {
  private final String productType;

  ProductTypeParams(Builder builder) {
    this.productType = builder.productType;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public final String getProductType() {
    return this.productType;
  }

  public static class Builder {
    private String productType;

    private Builder() {
    }

    public ProductTypeParams build() {
      // A null type is refused with IllegalArgumentException, so getProductType never returns
      // null; an empty string still passes.
      if (this.productType != null) {
        return new ProductTypeParams(this);
      }
      throw new IllegalArgumentException("Product type must be set");
    }

    public Builder setProductType(String productType) {
      this.productType = productType;
      return this;
    }
  }
}
