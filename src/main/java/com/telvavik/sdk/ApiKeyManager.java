/*
 * Exposes API-key operations backed by native code. The two static obtain methods forward straight
 * to native statics on the nested proxy. The proxy implements the instance methods by passing its
 * stored native handle into each native call. It owns that handle and frees it once, through
 * either an explicit destroy call or finalization.
 */
package com.telvavik.sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/** This service is responsible for obtaining and setting API keys. */
abstract class ApiKeyManager {
    /** Obtain API key using authentication token that includes account information. */
    public static ObtainApiKeyResult obtainApiKeyWithAccountAuthenticationToken(String accountId, int serviceId, String authenticationToken) {
        return CppProxy.obtainApiKeyWithAccountAuthenticationToken(accountId, serviceId, authenticationToken);
    }

    /** Obtain API key using credentials. */
    public static ObtainApiKeyResult obtainApiKeyWithCredentials(ApiKeyType apiKeyType, ApiCredentials apiCredentials) {
        return CppProxy.obtainApiKeyWithCredentials(apiKeyType, apiCredentials);
    }

    /** Check if given API key is expired. */
    public abstract boolean isApiKeyExpired(ApiKeyType apiKeyType);

    /** Set API key to be used in subsequent API requests. */
    public abstract void setApiKey(ApiKeyType apiKeyType, String apiKey);

    /** Register listener that will be called when API keys become
        expired. */
    public abstract void setApiKeyExpiredListener(ApiKeyExpiredListener apiKeyExpiredListener);

    private static final class CppProxy extends ApiKeyManager
    {
        /**
         * Handle to the native object; the constructor rejects zero, so every proxy holds a
         * non-zero value.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes release idempotent across threads: the first caller sees false and
            // frees the handle, and every later call, including the one from finalize, sees true
            // and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Release goes through the same guarded path, so a proxy already destroyed explicitly
            // does not free its handle a second time.
            _djinni_private_destroy();
            super.finalize();
        }
        public boolean isApiKeyExpired(ApiKeyType apiKeyType)
        {
            // The stored handle is passed on every call so the native side can locate the object
            // this proxy wraps.
            return native_isApiKeyExpired(this.nativeRef, apiKeyType);
        }
        private native boolean native_isApiKeyExpired(long _nativeRef, ApiKeyType apiKeyType);

        public void setApiKey(ApiKeyType apiKeyType, String apiKey)
        {
            native_setApiKey(this.nativeRef, apiKeyType, apiKey);
        }
        private native void native_setApiKey(long _nativeRef, ApiKeyType apiKeyType, String apiKey);

        public void setApiKeyExpiredListener(ApiKeyExpiredListener apiKeyExpiredListener)
        {
            native_setApiKeyExpiredListener(this.nativeRef, apiKeyExpiredListener);
        }
        private native void native_setApiKeyExpiredListener(long _nativeRef, ApiKeyExpiredListener apiKeyExpiredListener);

        public static native ObtainApiKeyResult obtainApiKeyWithAccountAuthenticationToken(String accountId, int serviceId, String authenticationToken);

        public static native ObtainApiKeyResult obtainApiKeyWithCredentials(ApiKeyType apiKeyType, ApiCredentials apiCredentials);
    }
}
