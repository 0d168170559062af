package com.telvavik.sdk;

/** Result of an API key request, built by native code: the key on success, else the error. */
public final class ObtainApiKeyResult {
    public final String apiKey;
    public final int errorCode;
    public final String errorMessage;
    public final String newAccountAuthenticationToken;

    public ObtainApiKeyResult(String apiKey, int errorCode, String errorMessage, String newAccountAuthenticationToken) {
        this.apiKey = apiKey;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.newAccountAuthenticationToken = newAccountAuthenticationToken;
    }

    /** A request succeeded when it carries no error code. */
    public boolean isSuccess() {
        return errorCode == 0;
    }
}
