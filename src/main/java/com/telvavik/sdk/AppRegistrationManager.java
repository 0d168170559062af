package com.telvavik.sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Reports SDK installation information, as well as user and vehicle
    details. */
abstract class AppRegistrationManager {
    /** Set user details.

        @param accountId Unique account-id for the customer.

        @param userDetails User-details.

        @param softwareInfo SDK-Installation-Info.

        @param previousSdkInstallations Previous SDK installation
        details, if any. */
    public abstract void setUserDetails(String accountId, UserDetails userDetails, SdkInstallationInfo softwareInfo, ArrayList<SdkInstallationInfo> previousSdkInstallations, AppRegistrationListener listener);

    /** Set vehicle details.

        @param accountId Unique account-id for the customer.

        @param vehicleDetails Vehicle-details.

        @param softwareInfo SDK-Installation-Info.

        @param previousSdkInstallations Previous SDK installation
        details, if any. */
    public abstract void setVehicleDetails(String accountId, VehicleDetails vehicleDetails, SdkInstallationInfo softwareInfo, ArrayList<SdkInstallationInfo> previousSdkInstallations, AppRegistrationListener listener);

    /**
     * Java wrapper around a native registration manager. Only native code can build it through the
     * private constructor.
     */
    private static final class CppProxy extends AppRegistrationManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so the proxy never wraps an absent native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic flag guarantees nativeDestroy runs once, whether destroy is called
            // explicitly, by the finalizer, or both concurrently.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // The finalizer is a fallback release for owners that never call destroy. Once
            // destroyed, no other method may be called, since none checks the flag.
            _djinni_private_destroy();
            super.finalize();
        }
        public void setUserDetails(String accountId, UserDetails userDetails, SdkInstallationInfo softwareInfo, ArrayList<SdkInstallationInfo> previousSdkInstallations, AppRegistrationListener listener)
        {
            // Arguments go to native code unchanged. The method returns nothing, so the listener
            // is the only path back for an outcome.
            native_setUserDetails(this.nativeRef, accountId, userDetails, softwareInfo, previousSdkInstallations, listener);
        }
        private native void native_setUserDetails(long _nativeRef, String accountId, UserDetails userDetails, SdkInstallationInfo softwareInfo, ArrayList<SdkInstallationInfo> previousSdkInstallations, AppRegistrationListener listener);

        public void setVehicleDetails(String accountId, VehicleDetails vehicleDetails, SdkInstallationInfo softwareInfo, ArrayList<SdkInstallationInfo> previousSdkInstallations, AppRegistrationListener listener)
        {
            native_setVehicleDetails(this.nativeRef, accountId, vehicleDetails, softwareInfo, previousSdkInstallations, listener);
        }
        private native void native_setVehicleDetails(long _nativeRef, String accountId, VehicleDetails vehicleDetails, SdkInstallationInfo softwareInfo, ArrayList<SdkInstallationInfo> previousSdkInstallations, AppRegistrationListener listener);
    }
}
