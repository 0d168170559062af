/*
 * A library photo with only the common values, built through its Builder. toBuilder copies an item
 * back into a builder for edited copies, and accept routes it to the visitor's image case.
 */
package library;

/**
 * A photo (snapshot) of the library; it has only the common values.
 */
public final class ItemBuilderFactory extends LibraryItem {
    private ItemBuilderFactory(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void accept(ItemVisitor visitor) {
        visitor.visitImage(this);
    }

    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends LibraryItem.Builder<Builder> {
        /**
         * This constructor is private, so builder() and toBuilder are the only ways to get a
         * builder.
         */
        private Builder() {
        }

        private Builder(ItemBuilderFactory item) {
            super(item);
        }

        @Override
        Builder self() {
            return this;
        }

        @Override
        public ItemBuilderFactory build() {
            return new ItemBuilderFactory(this);
        }
    }
}
