package com.telvavik.sdk;

/** Native-side callback of {@link AppRegistrationManager} requests. */
public interface AppRegistrationListener {
    void onRegistrationSucceeded(String softwareRegistrationId);

    void onRegistrationFailed(int errorCode, String errorMessage);
}
