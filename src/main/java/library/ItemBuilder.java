/*
 * Adds a video duration to the common library item. A Builder fills the common values through
 * LibraryItem.Builder and adds durationMs. toBuilder copies an item back into a builder for edited
 * copies, and accept routes the item to the visitor's video case.
 */
package library;

/**
 * A video of the library; besides the common values it has a duration.
 */
public final class ItemBuilder extends LibraryItem {
    private final long durationMs;

    private ItemBuilder(Builder builder) {
        super(builder);
        durationMs = builder.durationMs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public void accept(ItemVisitor visitor) {
        visitor.visitVideo(this);
    }

    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public boolean equals(Object o) {
        // Adds the duration to the common comparison, and hashCode mixes it in too, so equal items
        // hash alike.
        return super.equals(o) && durationMs == ((ItemBuilder) o).durationMs;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Long.hashCode(durationMs);
    }

    @Override
    public String toString() {
        return super.toString() + "{durationMs=" + durationMs + "}";
    }

    public static final class Builder extends LibraryItem.Builder<Builder> {
        /**
         * Stays 0 unless setDurationMs is called.
         */
        private long durationMs;

        private Builder() {
        }

        private Builder(ItemBuilder item) {
            super(item);
            durationMs = item.durationMs;
        }

        @Override
        Builder self() {
            // Returns this as the type argument of LibraryItem.Builder, so chained calls keep the
            // video builder type.
            return this;
        }

        public Builder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        @Override
        public ItemBuilder build() {
            return new ItemBuilder(this);
        }
    }
}
