/*
 * Immutable RecognizerConfig built only through its nested builder. The builder rejects null in
 * each setter and reports every unset property when build() is called, so a built instance always
 * has all three fields non-null. equals, hashCode and toString cover the same three fields.
 */
package adas;

import java.io.File;

final class RecognizerConfiguration extends RecognizerConfig {
    private final File recognizersDirectory;
    private final File dataDirectory;
    private final String nativeLibraryDirectory;

    private RecognizerConfiguration(File recognizersDirectory, File dataDirectory, String nativeLibraryDirectory) {
        this.recognizersDirectory = recognizersDirectory;
        this.dataDirectory = dataDirectory;
        this.nativeLibraryDirectory = nativeLibraryDirectory;
    }

    @Override
    public File getDataDirectory() {
        return dataDirectory;
    }

    @Override
    public String getNativeLibraryDirectory() {
        return nativeLibraryDirectory;
    }

    @Override
    public File getRecognizersDirectory() {
        return recognizersDirectory;
    }

    /**
     * Accepts any RecognizerConfig, not only this class, and compares the three values through the
     * other object's getters.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RecognizerConfig) {
            RecognizerConfig that = (RecognizerConfig) o;
            return recognizersDirectory.equals(that.getRecognizersDirectory())
                    && dataDirectory.equals(that.getDataDirectory())
                    && nativeLibraryDirectory.equals(that.getNativeLibraryDirectory());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 1000003, letting int overflow wrap, and XORs
        // in the next field's hash. Equal field values therefore give equal hashes.
        return ((recognizersDirectory.hashCode() ^ 1000003) * 1000003 ^ dataDirectory.hashCode()) * 1000003
                ^ nativeLibraryDirectory.hashCode();
    }

    @Override
    public String toString() {
        return "RecognizerConfiguration{recognizersDirectory=" + recognizersDirectory + ", dataDirectory=" + dataDirectory
                + ", nativeLibraryDirectory=" + nativeLibraryDirectory + "}";
    }

    static final class RecognizerConfigurationBuilder extends RecognizerConfig.ConfigBuilder {
        private File recognizersDirectory;
        private File dataDirectory;
        private String nativeLibraryDirectory;

        @Override
        public RecognizerConfig build() {
            // Names of unset properties are collected so one exception lists them all. With only
            // dataDirectory set, the message reads "Missing required properties:
            // recognizersDirectory nativeLibraryDirectory".
            String missing = "";
            if (recognizersDirectory == null) {
                missing = missing + " recognizersDirectory";
            }
            if (dataDirectory == null) {
                missing = missing + " dataDirectory";
            }
            if (nativeLibraryDirectory == null) {
                missing = missing + " nativeLibraryDirectory";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new RecognizerConfiguration(recognizersDirectory, dataDirectory, nativeLibraryDirectory);
        }

        @Override
        public RecognizerConfig.ConfigBuilder setDataDirectory(File dataDirectory) {
            // Null is rejected here, so build() only finds a property null when its setter was
            // never called.
            if (dataDirectory == null) {
                throw new NullPointerException("Null dataDirectory");
            }
            this.dataDirectory = dataDirectory;
            return this;
        }

        @Override
        public RecognizerConfig.ConfigBuilder setNativeLibraryDirectory(String nativeLibraryDirectory) {
            if (nativeLibraryDirectory == null) {
                throw new NullPointerException("Null nativeLibraryDirectory");
            }
            this.nativeLibraryDirectory = nativeLibraryDirectory;
            return this;
        }

        @Override
        public RecognizerConfig.ConfigBuilder setRecognizersDirectory(File recognizersDirectory) {
            if (recognizersDirectory == null) {
                throw new NullPointerException("Null recognizersDirectory");
            }
            this.recognizersDirectory = recognizersDirectory;
            return this;
        }
    }
}
