/*
 * Immutable value implementation of CalverelSdk.SdkConfig that holds a storage location,
 * sign-detector parameters, API credentials and an API key. The only constructor is private, so
 * instances come from SdkConfigBuilderImpl.build, which requires the storage location and lets the
 * other three be null. equals and hashCode cover every field and accept any SdkConfig
 * implementation through its getters.
 */
package calverel.core;

import androidx.documentfile.provider.DocumentFile;
import fenmevex.SignDetector;

import com.telvavik.sdk.ApiCredentials;

final class ConfigValue extends CalverelSdk.SdkConfig {
    /**
     * Never null when built through the builder, so equals and hashCode call methods on it without
     * a null check.
     */
    private final DocumentFile libraryLocation;
    private final SignDetector.Parameters adasParameters;
    private final ApiCredentials apiCredentials;
    private final String apiKey;

    private ConfigValue(
        DocumentFile libraryLocation, SignDetector.Parameters adasParameters,
        ApiCredentials apiCredentials, String apiKey
    ) {
        this.libraryLocation = libraryLocation;
        this.adasParameters = adasParameters;
        this.apiCredentials = apiCredentials;
        this.apiKey = apiKey;
    }

    @Override
    public SignDetector.Parameters getAdasSettings() {
        return adasParameters;
    }

    @Override
    public ApiCredentials getCredentials() {
        return this.apiCredentials;
    }

    @Override
    public String getApiKey() {
        return this.apiKey;
    }

    @Override
    public DocumentFile getStorageSettings() {
        return libraryLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The comparison goes through the other object's getters, so any SdkConfig implementation
        // with equal values matches, not only ConfigValue.
        if (o instanceof CalverelSdk.SdkConfig) {
            CalverelSdk.SdkConfig that = (CalverelSdk.SdkConfig) o;
            // Storage is compared directly because build rejects null. Each nullable field counts
            // as equal only when both sides are null or when equals holds.
            return this.libraryLocation.equals(that.getStorageSettings())
                && (this.adasParameters == null
                ? that.getAdasSettings() == null
                : this.adasParameters.equals(that.getAdasSettings()))
                && (this.apiCredentials == null
                ? that.getCredentials() == null
                : this.apiCredentials.equals(that.getCredentials()))
                && (this.apiKey == null
                ? that.getApiKey() == null
                : this.apiKey.equals(that.getApiKey()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field in declaration order is folded in by multiplying by 1000003 and then XOR-ing
        // its hash, and null fields add 0. Example with only the storage hash L set: h = (1000003
        // ^ L), then it is multiplied by 1000003 three more times, with int overflow wrapping.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryLocation.hashCode();
        h *= 1000003;
        h ^= (this.adasParameters == null) ? 0 : this.adasParameters.hashCode();
        h *= 1000003;
        h ^= (this.apiCredentials == null) ? 0 : this.apiCredentials.hashCode();
        h *= 1000003;
        h ^= (this.apiKey == null) ? 0 : this.apiKey.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // The fields are listed in declaration order under the label ConfigurationSettings, which
        // differs from the class name.
        return "ConfigurationSettings{" +
            "libraryLocation=" + libraryLocation + ", " +
            "adasParameters=" + adasParameters + ", " +
            "apiCredentials=" + apiCredentials + ", " +
            "apiKey=" + apiKey +
            "}";
    }

    /**
     * Mutable builder that collects values before build. Each setter returns this so calls can be
     * chained.
     */
    static final class SdkConfigBuilderImpl extends CalverelSdk.SdkConfig.SdkConfigBuilder {
        private DocumentFile libraryLocation;
        private SignDetector.Parameters adasParameters;
        private ApiCredentials apiCredentials;
        private String apiKey;

        @Override
        public CalverelSdk.SdkConfig.SdkConfigBuilder setStorageSettings(DocumentFile value) {
            // Null is rejected when it is set as well as at build, so the error appears where the
            // bad value is supplied.
            if (value == null) {
                throw new NullPointerException("Null libraryLocation");
            }
            this.libraryLocation = value;
            return this;
        }

        @Override
        public CalverelSdk.SdkConfig.SdkConfigBuilder setAdasSettings(SignDetector.Parameters value) {
            this.adasParameters = value;
            return this;
        }

        @Override
        public CalverelSdk.SdkConfig.SdkConfigBuilder setApiKey(String value) {
            this.apiKey = value;
            return this;
        }

        @Override
        public CalverelSdk.SdkConfig build() {
            // Missing property names are collected, each with a leading space, and only
            // libraryLocation is checked, giving the message "Missing required properties:
            // libraryLocation".
            String missing = "";
            if (this.libraryLocation == null) {
                missing += " libraryLocation";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new ConfigValue(
                this.libraryLocation, this.adasParameters,
                this.apiCredentials, this.apiKey
            );
        }
    }
}
