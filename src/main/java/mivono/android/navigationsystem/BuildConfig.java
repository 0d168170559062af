package mivono.android.navigationsystem;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "mivono.android.navigationsystem";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sdk2GenericOnline";
    public static final int VERSION_CODE = 628;
    public static final String VERSION_NAME = "2.16.0";
    public static final String VCS_REVISION = "cc0519b04f194f86933aeffb092cc05759a83352";
    public static final String FLAVOR_customer = "generic";
    public static final String FLAVOR_sdkVersion = "sdk2";
    public static final String FLAVOR_sdkConnectivity = "online";
    public static final String SDK_NAME = "TelvaVikMapsSDK";
    public static final String PRODUCT = "Valsaren";
    public static final String NATIVE_LIBRARY_NAME = "NavigationSystem";
}
