/*
 * Abstract video recording configuration holding a frame size, a fragment duration and an optional
 * overlay, created through a builder whose concrete type is VideoConfigurationImpl.
 */
package app.camera;

import android.util.Size;

abstract public class VideoConfiguration {

    /**
     * Presets only fragmentDuration to 30; setVideoSize must still be called, or build throws
     * IllegalStateException naming videoSize.
     */
    public static VideoConfigurationBuilder createDefault() {
        return new VideoConfigurationImpl
                .VideoConfigurationBuilderImpl()
                .setFragmentDuration(30);
    }

    abstract public Size getVideoSize();

    abstract public int getFragmentDuration();

    abstract public OverlayConfiguration getOverlayConfiguration();

    public abstract static class VideoConfigurationBuilder {

        public abstract VideoConfigurationBuilder setVideoSize(Size videoSize);

        public abstract VideoConfigurationBuilder setFragmentDuration(int fragmentDuration);

        public abstract VideoConfigurationBuilder setOverlayConfiguration(OverlayConfiguration config);

        public abstract VideoConfiguration build();

    }
}
