/*
 * Immutable set of recording options: autofocus, audio mute, an optional background recording
 * surface and cyclic recording, with a builder. New sets start from
 * RecordingParameters.newBuilder, which presets the three booleans. They can also start from
 * toBuilder, which copies an existing instance so a caller can change some fields and build a new
 * value without touching the original.
 */
package app.camera;

import android.view.Surface;

import app.camera.VideoRecorder.RecordingParameters;

final class RecordingParametersImpl extends RecordingParameters {
    private final boolean autofocusEnabled;
    private final boolean microphoneMute;
    private final Surface surface;
    private final boolean cyclicRecordingEnabled;

    private RecordingParametersImpl(
        boolean autofocusEnabled,
        boolean microphoneMute,
        Surface backgroundRecordingSurface,
        boolean cyclicRecordingEnabled) {
        this.autofocusEnabled = autofocusEnabled;
        this.microphoneMute = microphoneMute;
        // The background surface is stored as given and may be null; the builder never requires
        // it.
        this.surface = backgroundRecordingSurface;
        this.cyclicRecordingEnabled = cyclicRecordingEnabled;
    }

    @Override
    public Surface getBackgroundRecordingSurface() {
        return surface;
    }

    @Override
    public boolean isAutofocusEnabled() {
        return autofocusEnabled;
    }

    @Override
    public boolean isCyclicRecordingEnabled() {
        return cyclicRecordingEnabled;
    }

    @Override
    public boolean isAudioMuted() {
        return microphoneMute;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparison uses the abstract getters, so any RecordingParameters implementation with
        // equal values matches. The surface is compared with a null check because it is optional.
        if (o instanceof RecordingParameters) {
            RecordingParameters that = (RecordingParameters) o;
            return this.autofocusEnabled == that.isAutofocusEnabled()
                && this.microphoneMute == that.isAudioMuted()
                && (this.surface == null ? that.getBackgroundRecordingSurface() == null : this.surface.equals(that.getBackgroundRecordingSurface()))
                && this.cyclicRecordingEnabled == that.isCyclicRecordingEnabled();
        }
        return false;
    }

    /**
     * Each call creates a fresh builder filled with this instance's four values, so calling
     * build() on it without changes returns an equal object.
     */
    @Override
    public RecordingParametersBuilder toBuilder() {
        return new RecordingParametersBuilderImpl(this);
    }

    @Override
    public int hashCode() {
        // Same multiply-by-1000003-then-XOR fold as the other value types: booleans contribute
        // 1231 or 1237 and a null surface contributes 0. Two sets that differ only in autofocus
        // already differ after the first step, and therefore in the final hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= autofocusEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= microphoneMute ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (surface == null) ? 0 : surface.hashCode();
        h$ *= 1000003;
        h$ ^= cyclicRecordingEnabled ? 1231 : 1237;
        return h$;
    }

    @Override
    public String toString() {
        return "Parameters{"
            + "autofocusEnabled=" + autofocusEnabled + ", "
            + "microphoneMute=" + microphoneMute + ", "
            + "backgroundRecordingSurface=" + surface + ", "
            + "cyclicRecordingEnabled=" + cyclicRecordingEnabled
            + "}";
    }

    static final class RecordingParametersBuilderImpl extends RecordingParametersBuilder {
        /**
         * Boxed fields let null mean unset. The no-argument constructor leaves all four null, so a
         * builder made with it needs the three booleans set before build.
         */
        private Boolean autofocusEnabled;
        private Boolean microphoneMute;
        private Surface surface;
        private Boolean cyclicRecordingEnabled;

        RecordingParametersBuilderImpl() {
        }

        /**
         * Copies all four values from source; since the setters take primitives and cannot clear a
         * Boolean, a builder made this way always builds.
         */
        private RecordingParametersBuilderImpl(RecordingParameters source) {
            autofocusEnabled = source.isAutofocusEnabled();
            microphoneMute = source.isAudioMuted();
            surface = source.getBackgroundRecordingSurface();
            cyclicRecordingEnabled = source.isCyclicRecordingEnabled();
        }

        @Override
        public RecordingParameters build() {
            // Only the three booleans are required; for example, never calling setAudioMuted
            // yields "Missing required properties: microphoneMute".
            String missing = "";
            if (autofocusEnabled == null) {
                missing += " autofocusEnabled";
            }
            if (microphoneMute == null) {
                missing += " microphoneMute";
            }
            if (cyclicRecordingEnabled == null) {
                missing += " cyclicRecordingEnabled";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new RecordingParametersImpl(
                autofocusEnabled,
                microphoneMute,
                surface,
                cyclicRecordingEnabled);
        }

        @Override
        public RecordingParametersBuilder setAutofocus(boolean autofocusEnabled) {
            this.autofocusEnabled = autofocusEnabled;
            return this;
        }

        @Override
        public RecordingParametersBuilder setSurface(Surface backgroundRecordingSurface) {
            this.surface = backgroundRecordingSurface;
            return this;
        }

        @Override
        public RecordingParametersBuilder setCyclicRecordingEnabled(boolean cyclicRecordingEnabled) {
            this.cyclicRecordingEnabled = cyclicRecordingEnabled;
            return this;
        }

        @Override
        public RecordingParametersBuilder setAudioMuted(boolean microphoneMute) {
            this.microphoneMute = microphoneMute;
            return this;
        }
    }
}
