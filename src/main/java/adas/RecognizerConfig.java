/*
 * Describes where the recognition controller finds its recognizers, data and native libraries.
 * builder() returns the package's RecognizerConfigurationBuilder, whose build() requires all three
 * values to be set.
 */
package adas;

import java.io.File;

public abstract class RecognizerConfig {
    public abstract File getDataDirectory();
    public abstract String getNativeLibraryDirectory();
    public abstract File getRecognizersDirectory();
    public static abstract class ConfigBuilder {
        public abstract RecognizerConfig build();
        public abstract ConfigBuilder setDataDirectory(File file);
        public abstract ConfigBuilder setNativeLibraryDirectory(String dirName);
        public abstract ConfigBuilder setRecognizersDirectory(File file);

    }
    public static ConfigBuilder builder() {
        return new RecognizerConfiguration.RecognizerConfigurationBuilder();
    }

}
