package com.telvavik.sdk;

/** Receives the result of {@link Sdk#obtainApiKey(ApiKeyType, ApiCredentials, ObtainApiKeyWithCredentialsListener)}. */
public interface ObtainApiKeyWithCredentialsListener {
    void onApiKeyObtained(String apiKey);

    void onObtainApiKeyFailed(int errorCode, String errorMessage);
}
