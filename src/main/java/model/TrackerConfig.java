/*
 * Holds an immutable set of tracker settings that is put together through a Builder. The builder
 * collects values with chained setters, build copies them into the final fields, and the getters
 * read them back. equals and hashCode cover all five fields, so two configs built from the same
 * values are interchangeable as map keys or set members.
 */
package model;

import java.util.Objects;

/**
 * The recognition tracker's settings as CaptureService reports them: where the tracker starts,
 * where results go and in what batches, the tracker id and whether GPS positions are published.
 * Equal configs compare equal, so the connector tells listeners only about real changes.
 */
public final class TrackerConfig {
    private final String trackerInitializationUrl;
    private final String recognitionResultsUploadUrl;
    private final int recognitionResultsUploadBatchSize;
    private final String trackerUid;
    private final boolean publishingGpsPositions;

    /**
     * Copies the builder's values at this moment, so setter calls on the same builder afterwards
     * do not change a config already built.
     */
    private TrackerConfig(Builder builder) {
        trackerInitializationUrl = builder.trackerInitializationUrl;
        recognitionResultsUploadUrl = builder.recognitionResultsUploadUrl;
        recognitionResultsUploadBatchSize = builder.recognitionResultsUploadBatchSize;
        trackerUid = builder.trackerUid;
        publishingGpsPositions = builder.publishingGpsPositions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTrackerInitializationUrl() {
        return trackerInitializationUrl;
    }

    public String getRecognitionResultsUploadUrl() {
        return recognitionResultsUploadUrl;
    }

    public int getRecognitionResultsUploadBatchSize() {
        return recognitionResultsUploadBatchSize;
    }

    public String getTrackerUid() {
        return trackerUid;
    }

    public boolean isPublishingGpsPositions() {
        return publishingGpsPositions;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut: a config always equals itself without comparing fields.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; the class is final, so no
        // subclass can break symmetry.
        if (!(o instanceof TrackerConfig)) {
            return false;
        }
        TrackerConfig that = (TrackerConfig) o;
        // The primitive fields are checked first as the cheap comparisons; Objects.equals treats
        // two null strings as equal, which arises only when a setter was given null.
        return recognitionResultsUploadBatchSize == that.recognitionResultsUploadBatchSize
                && publishingGpsPositions == that.publishingGpsPositions
                && Objects.equals(trackerInitializationUrl, that.trackerInitializationUrl)
                && Objects.equals(recognitionResultsUploadUrl, that.recognitionResultsUploadUrl)
                && Objects.equals(trackerUid, that.trackerUid);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields equals compares, so configs that are equal always share a
        // hash code.
        return Objects.hash(trackerInitializationUrl, recognitionResultsUploadUrl,
                recognitionResultsUploadBatchSize, trackerUid, publishingGpsPositions);
    }

    @Override
    public String toString() {
        return "TrackerConfig{trackerInitializationUrl=" + trackerInitializationUrl
                + ", recognitionResultsUploadUrl=" + recognitionResultsUploadUrl
                + ", recognitionResultsUploadBatchSize=" + recognitionResultsUploadBatchSize
                + ", trackerUid=" + trackerUid
                + ", publishingGpsPositions=" + publishingGpsPositions + "}";
    }

    public static final class Builder {
        /**
         * Strings start empty rather than null, so a config built without calling a setter still
         * has non-null URLs and uid.
         */
        private String trackerInitializationUrl = "";
        private String recognitionResultsUploadUrl = "";
        /**
         * Left unset, the batch size is 0 and GPS publishing is false.
         */
        private int recognitionResultsUploadBatchSize;
        private String trackerUid = "";
        private boolean publishingGpsPositions;

        /**
         * Private, so builder() is the only way to obtain a builder.
         */
        private Builder() {
        }

        public Builder setTrackerInitializationUrl(String trackerInitializationUrl) {
            this.trackerInitializationUrl = trackerInitializationUrl;
            return this;
        }

        public Builder setRecognitionResultsUploadUrl(String recognitionResultsUploadUrl) {
            this.recognitionResultsUploadUrl = recognitionResultsUploadUrl;
            return this;
        }

        public Builder setRecognitionResultsUploadBatchSize(int recognitionResultsUploadBatchSize) {
            this.recognitionResultsUploadBatchSize = recognitionResultsUploadBatchSize;
            return this;
        }

        public Builder setTrackerUid(String trackerUid) {
            this.trackerUid = trackerUid;
            return this;
        }

        public Builder setPublishingGpsPositions(boolean publishingGpsPositions) {
            this.publishingGpsPositions = publishingGpsPositions;
            return this;
        }

        /**
         * Each call makes a new config from the current values, so one builder can build several
         * configs.
         */
        public TrackerConfig build() {
            return new TrackerConfig(this);
        }
    }
}
