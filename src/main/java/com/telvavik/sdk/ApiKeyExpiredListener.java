package com.telvavik.sdk;

/** Called when the online service reports that an API key is no longer valid. */
public interface ApiKeyExpiredListener {
    void onApiKeyExpired(ApiKeyType apiKeyType);
}
