/*
 * Declares the guidance settings (voice packs, locale, distance units, output mode) as an
 * interface, with a nested CppProxy that implements it by forwarding every call through JNI. The
 * proxy stores one native handle and passes it as the first argument to a matching private native
 * method for each getter and setter. Release of the native object is guarded by an atomic flag, so
 * it can happen at most once, whether triggered explicitly or by finalization.
 */
package com.telvavik.sdk.routenavigation;

import com.telvavik.sdk.common.VoicePack;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public interface GuidanceSettings {

    /** The method returns list of VoicePack, which are available in system */
    ArrayList<VoicePack> getAvailableVoicePacks();

    /** Installed system measurement units for guidance messages */
    GuidanceDistanceUnits getDistanceUnits();

    /** Current guidance output(no guidance, voice, voice + text) */
    GuidanceOutput getGuidanceOutput();

    /** Installed locale identifier */
    String getLocale();

    /** The method returns list of supported system locale identifiers */
    ArrayList<String> getSupportedLocales();

    /** Installed/current voice pack. Can be null/None. */
    VoicePack getVoicePack();

    /** Set system measurement units for guidance messages */
    void setDistanceUnits(GuidanceDistanceUnits distanceUnits);

    /** Set current guidance with particular output type(no guidance, voice, voice + text) */
    void setGuidanceOutput(GuidanceOutput output);

    /** Set locale identifier */
    void setLocale(String locale);

    /** Set voice pack name */
    void setVoicePack(String voicePackName);

    /**
     * Each interface method is a one-line delegation to its native counterpart; no state besides
     * the handle and the destroyed flag is kept on the Java side.
     */
    final class CppProxy implements GuidanceSettings
    {
        private final long nativeRef;
        /**
         * Ensures nativeDestroy runs at most once even if _djinni_private_destroy is called
         * explicitly and again from finalize, or from two threads at the same time.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle with a RuntimeException, so every constructed proxy holds a
         * non-zero native handle.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet(true) returns the previous value atomically; only the first caller sees
            // false and frees the native object, and later callers do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Lets garbage collection release the native object when no explicit destroy happened; if
         * one did, the flag makes this call a no-op.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Getters return whatever the native side builds and keep no cached copy, so each call
         * crosses JNI.
         */
        @Override
        public ArrayList<VoicePack> getAvailableVoicePacks()
        {
            return native_getAvailableVoicePacks(this.nativeRef);
        }
        private native ArrayList<VoicePack> native_getAvailableVoicePacks(long _nativeRef);

        @Override
        public GuidanceDistanceUnits getDistanceUnits()
        {
            return native_getDistanceUnits(this.nativeRef);
        }
        private native GuidanceDistanceUnits native_getDistanceUnits(long _nativeRef);

        @Override
        public GuidanceOutput getGuidanceOutput()
        {
            return native_getGuidanceOutput(this.nativeRef);
        }
        private native GuidanceOutput native_getGuidanceOutput(long _nativeRef);

        @Override
        public String getLocale()
        {
            return native_getLocale(this.nativeRef);
        }
        private native String native_getLocale(long _nativeRef);

        @Override
        public ArrayList<String> getSupportedLocales()
        {
            return native_getSupportedLocales(this.nativeRef);
        }
        private native ArrayList<String> native_getSupportedLocales(long _nativeRef);

        @Override
        public VoicePack getVoicePack()
        {
            return native_getVoicePack(this.nativeRef);
        }
        private native VoicePack native_getVoicePack(long _nativeRef);

        /**
         * Setters hand their argument to native code unchanged, with no validation or null check
         * on the Java side.
         */
        @Override
        public void setDistanceUnits(GuidanceDistanceUnits distanceUnits)
        {
            native_setDistanceUnits(this.nativeRef, distanceUnits);
        }
        private native void native_setDistanceUnits(long _nativeRef, GuidanceDistanceUnits distanceUnits);

        @Override
        public void setGuidanceOutput(GuidanceOutput output)
        {
            native_setGuidanceOutput(this.nativeRef, output);
        }
        private native void native_setGuidanceOutput(long _nativeRef, GuidanceOutput output);

        @Override
        public void setLocale(String locale)
        {
            native_setLocale(this.nativeRef, locale);
        }
        private native void native_setLocale(long _nativeRef, String locale);

        @Override
        public void setVoicePack(String voicePackName)
        {
            native_setVoicePack(this.nativeRef, voicePackName);
        }
        private native void native_setVoicePack(long _nativeRef, String voicePackName);
    }
}
