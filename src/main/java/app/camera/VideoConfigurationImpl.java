/*
 * Immutable VideoConfiguration and its builder. The builder gathers a frame size, a fragment
 * duration and an optional OverlayConfiguration, and build checks the first two. The instance
 * exposes them with value-based equals, hashCode and toString. videoSize is never null in a built
 * instance, because both its setter and build reject null.
 */
package app.camera;

import android.util.Size;

final class VideoConfigurationImpl extends VideoConfiguration {

    private final Size videoSize;
    private final int fragmentDuration;
    private final OverlayConfiguration overlayConfiguration;

    private VideoConfigurationImpl(
        Size videoSize,
        int fragmentDuration,
        OverlayConfiguration overlayConfiguration) {
        this.videoSize = videoSize;
        this.fragmentDuration = fragmentDuration;
        this.overlayConfiguration = overlayConfiguration;
    }

    @Override
    public int getFragmentDuration() {
        return fragmentDuration;
    }

    @Override
    public OverlayConfiguration getOverlayConfiguration() {
        return overlayConfiguration;
    }

    @Override
    public Size getVideoSize() {
        return videoSize;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof VideoConfiguration) {
            VideoConfiguration that = (VideoConfiguration) o;
            // Compares through the abstract getters, so any VideoConfiguration with equal values
            // matches. The overlay is the only field compared null-aware, and overlay equality
            // itself delegates to OverlayConfiguration.equals.
            return this.videoSize.equals(that.getVideoSize())
                && this.fragmentDuration == that.getFragmentDuration()
                && (this.overlayConfiguration == null ? that.getOverlayConfiguration() == null : this.overlayConfiguration.equals(that.getOverlayConfiguration()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds fields as h = (h * 1000003) ^ fieldHash. The int duration goes in raw, so with the
        // default of 30 the middle step XORs in 30.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= videoSize.hashCode();
        h$ *= 1000003;
        h$ ^= fragmentDuration;
        h$ *= 1000003;
        h$ ^= (overlayConfiguration == null) ? 0 : overlayConfiguration.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "VideoConfiguration{"
            + "videoSize=" + videoSize + ", "
            + "fragmentDuration=" + fragmentDuration + ", "
            + "overlayConfiguration=" + overlayConfiguration
            + "}";
    }

    static final class VideoConfigurationBuilderImpl extends VideoConfigurationBuilder {
        private Size videoSize;
        /**
         * Boxed so that null can mark an unset duration; createDefault sets it, a bare builder
         * does not.
         */
        private Integer fragmentDuration;
        private OverlayConfiguration overlayConfiguration;

        @Override
        public VideoConfiguration build() {
            // For example, a builder from createDefault with no size fails with "Missing required
            // properties: videoSize". overlayConfiguration is never checked and may be null. No
            // range check is made on fragmentDuration, so zero or negative values pass.
            String missing = "";
            if (videoSize == null) {
                missing += " videoSize";
            }
            if (fragmentDuration == null) {
                missing += " fragmentDuration";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new VideoConfigurationImpl(
                videoSize,
                fragmentDuration,
                overlayConfiguration);
        }

        @Override
        public VideoConfigurationBuilder setFragmentDuration(int fragmentDuration) {
            this.fragmentDuration = fragmentDuration;
            return this;
        }

        @Override
        public VideoConfigurationBuilder setOverlayConfiguration(OverlayConfiguration overlayConfiguration) {
            this.overlayConfiguration = overlayConfiguration;
            return this;
        }

        @Override
        public VideoConfigurationBuilder setVideoSize(Size videoSize) {
            if (videoSize == null) {
                throw new NullPointerException("Null videoSize");
            }
            this.videoSize = videoSize;
            return this;
        }

    }

}
