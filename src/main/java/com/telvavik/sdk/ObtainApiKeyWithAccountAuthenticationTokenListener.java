package com.telvavik.sdk;

/** Receives the result of {@link Sdk#obtainApiKey(String, ObtainApiKeyWithAccountAuthenticationTokenListener)}. */
public interface ObtainApiKeyWithAccountAuthenticationTokenListener {
    void onApiKeyObtained(String apiKey, String newAccountAuthenticationToken);

    void onObtainApiKeyFailed(int errorCode, String errorMessage);
}
