package com.telvavik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvavik.sdk.common.PoiCategory;
import com.telvavik.sdk.geofence.GeofenceManager;
import com.telvavik.sdk.inappstore.InAppStoreManager;
import com.telvavik.sdk.map.HeatmapManager;
import com.telvavik.sdk.map.MapManager;
import com.telvavik.sdk.map.MapView;
import com.telvavik.sdk.mapreports.MapReportsManager;
import com.telvavik.sdk.navigation.NavigationManager;
import com.telvavik.sdk.poi.PoiManager;
import com.telvavik.sdk.positioning.PositionManager;
import com.telvavik.sdk.routecalculation.RoutingManager;
import com.telvavik.sdk.routeemulation.RouteEmulator;
import com.telvavik.sdk.routegeofence.RouteGeofenceManager;
import com.telvavik.sdk.routenavigation.RouteNavigator;
import com.telvavik.sdk.routevisualization.RouteVisualizer;
import com.telvavik.sdk.search.SearchManager;
import com.telvavik.sdk.sharing.SharingManager;
import com.telvavik.sdk.traffic.TrafficManager;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.NavigationSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import telvavik.TelvaVikControl;

/**
 * TelvaVik SDK that gives an access to core services of the library.
 * <p></p>
 * Use {@link #getInstance()} to access the only instance of Sdk.
 * <p></p>
 * To initialize the SDK use {@link #initSdkAsync(Context, ConfigurationSettings)}
 * API method.
 */
@SuppressWarnings("WeakerAccess")
public final class Sdk
{
    static {
        // This runs when the class is initialized, before any native method in this class can be
        // called.
        System.loadLibrary("NavigationSystem");
    }

    /**
     * Listener that is notified of SDK state changes.
     */
    public interface StateChangeListener
    {
        void onStateChanged(State state);
    }

    /**
     * Listener that is notified if the SDK's application registration state has changed
     */
    public interface AppRegistrationListener
    {
        void onRegistrationFailed(int errorCode, String errorMessage);
        void onRegistrationSucceeded(String softwareRegistrationId);
    }

    /**
     * Listener for a change of day/night mode.
     */
    public interface DayNightChangeListener
    {
        /**
         * The notification is called when day or night mode is changed.
         */
        void onDayNightChanged(boolean isNightNow);
    }

    /**
     * Listener for updates of PoI categories.
     */
    public interface PoiCategoriesListener
    {
        /**
         * This notification is called when the category settings or the category data was updated.
         * The list of fetched categories can be retrieved with {@link #getPoiCategories()} and
         * category updates can be calculated by comparing the current categories with cached ones.
         */
        void onPoiCategoriesUpdated();
    }

    /**
     * The SDK state.
     */
    public enum State
    {
        /**
         * The SDK is not initialized and not initializing.
         */
        UNINITIALIZED,

        /**
         * The SDK initialization process has not finished.
         */
        INITIALIZING,

        /**
         * Indicates the SDK has been successfully initialized.
         */
        INITIALIZED,

        /**
         * Indicates last SDK initialization failed.
         */
        INITIALIZATION_FAILED
    }

    /**
     * Describes the reason why the SDK initialization failed
     */
    public enum InitializationFailureReason
    {
        /**
         * Other unspecified reason
         */
        UNKNOWN_ERROR,

        /**
         * Indicates there is not enough space on disk.
         */
        NOT_ENOUGH_SPACE,

        /**
         * Indicates resources are corrupted
         */
        RESOURCES_CORRUPTED,

        /**
         * Default API key was not specified and failure occurred.
         */
        API_KEY_NOT_SPECIFIED;

        /**
         * Engine errors never map to API_KEY_NOT_SPECIFIED, which comes only from
         * startSdkInitialization. Unrecognised engine errors become UNKNOWN_ERROR.
         */
        private static InitializationFailureReason fromControlInitializedError(
                TelvaVikControl.ControlInitializationError pwpError)
        {
            switch (pwpError)
            {
                case NotEnoughSpace:
                    return NOT_ENOUGH_SPACE;
                case ResourcesCorrupted:
                    return RESOURCES_CORRUPTED;
                case UnknownError:
                default:
                    return UNKNOWN_ERROR;
            }
        }
    }

    /**
     * This is the manifest meta-data name read when no DEFAULT key is given.
     */
    private static final String API_KEY_META_DATA_NAME = "com.telvavik.sdk.API_KEY";
    /**
     * The first retry delay, in seconds, which doubles after each failure.
     */
    private static final int INITIAL_APP_REGISTRATION_RETRY_DELAY_SECONDS = 1;
    /**
     * The upper bound on the doubled retry delay, in seconds.
     */
    private static final int MAX_APP_REGISTRATION_RETRY_DELAY_SECONDS = 120;

    private static Context applicationContext;
    private static SdkUserConfig sdkUserConfig;

    private ApiKeyManager apiKeyManager;
    private AppRegistrationManager appRegistrationManager;
    private GeofenceManager geofenceManager;
    private HeatmapManager heatmapManager;
    private InAppStoreManager inAppStoreManager;
    private MapManager mapManager;
    private MapReportsManager mapReportsManager;
    private NavigationManager navigationManager;
    private PoiCategory[] cachedPoiCategories;
    private PoiManager poiManager;
    private PositionManager positionManager;
    private RouteEmulator routeEmulator;
    private RouteGeofenceManager routeGeofenceManager;
    private RouteNavigator routeNavigator;
    private RouteVisualizer routeVisualizer;
    private RoutingManager routingManager;
    private SearchManager searchManager;
    private SharingManager sharingManager;
    private TrafficManager trafficManager;

    /**
     * Copy-on-write lists let a listener add or remove listeners during a callback without a
     * ConcurrentModificationException. Each notification loop iterates a snapshot.
     */
    private final List<StateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<>();
    private final List<DayNightChangeListener> dayNightChangeListeners = new CopyOnWriteArrayList<>();
    private final List<PoiCategoriesListener> poiCategoriesListeners = new CopyOnWriteArrayList<>();
    private final List<ApiKeyExpiredListener> apiKeyExpiredListeners = new CopyOnWriteArrayList<>();
    private final List<AppRegistrationListener> appRegistrationListeners = new CopyOnWriteArrayList<>();

    private final TelvaVikControl.ControlEventListener controlEventListener = new ControlEventListener();
    private final TelvaVikControl.HudEventsListener hudEventsListener = new HudEventsListener();

    private final TelvaVikControl.PoiEventListener poiEventListener = new PoiEventListener();

    private NavigationSystem navigationSystem = null;  // Engine
    private State state = State.UNINITIALIZED;
    private InitializationFailureReason initializationFailureReason = null;

    private InitializationParameters currentInitializationParameters = null;
    /**
     * Initialization restart may be required if the provided configuration settings are different
     * from the current ones.
     * For example, when there are two or more initSdkAsync API calls and the parameters in these
     * calls are different, the last parameters that were provided in the calls will cause SDK to
     * reinitialize since the engine needs to be recreated with new configuration settings.
     * Do not restart engine if no parameters were provided or if the new parameters are equal
     * to the currently used parameters.
     */
    private InitializationParameters pendingInitializationParameters = null;

    /**
     * This flag indicates that deinitialization of the SDK was requested but it could not be
     * performed immediately and will be executed when SDK is initialized.
     */
    private boolean isDeinitializationPending = false;

    /**
     * For quick access of PoI category properties by id, PoI categories are cached in sparse array
     * and updated every time when PoI category properties are changed.
     */
    private SparseArray<PoiCategory> idPoiCategoryMap = new SparseArray<>();
    /**
     * This is the id of the latest app registration attempt. Callbacks and retries carrying an
     * older id are ignored.
     */
    private int appRegistrationRequestId = 0;

    static {
        // A default config lets obtainApiKey work before loadUserConfig is called. A failed load
        // keeps whichever config was set before.
        sdkUserConfig = new SdkUserConfig.Builder().build();
    }

    /**
     * This method is used to obtain an API key of specified type using the credentials that were configured
     * for your app/service.
     *
     * @param apiKeyType   API key type
     * @param credentials  App/service credentials
     * @param listener     Listener for receiving the result of the API call
     */
    public static void obtainApiKey(
            ApiKeyType apiKeyType,
            ApiCredentials credentials,
            ObtainApiKeyWithCredentialsListener listener)
    {
        // The result is delivered on the main thread while the request runs on a new background
        // thread. Each call starts its own thread.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ObtainApiKeyResult result = ApiKeyManager.obtainApiKeyWithCredentials(apiKeyType, credentials);
            mainThreadHandler.post(() -> {
                if (result.isSuccess()) {
                    listener.onApiKeyObtained(result.apiKey);
                } else {
                    listener.onObtainApiKeyFailed(result.errorCode, result.errorMessage);
                }
            });
        }).start();
    }

    /**
     * This method is used to obtain an API key using an account authentication token.
     * The current API key does not need to be specified as soon as it has expired.<br/>
     *
     * @param accountAuthenticationToken  The account authentication token
     * @param listener                    Listener for receiving the result of the API call
     */
    public static void obtainApiKey(
            String accountAuthenticationToken,
            ObtainApiKeyWithAccountAuthenticationTokenListener listener)
    {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The config is read on the worker thread, so a loadUserConfig call made after this
            // method returns may or may not be used.
            int serviceId = sdkUserConfig.getServiceId();
            String uniqueId = SdkPreferences.getInstance().getSdkInstallationInfo().getUniqueId();
            ObtainApiKeyResult result = ApiKeyManager.obtainApiKeyWithAccountAuthenticationToken(
                    accountAuthenticationToken, serviceId, uniqueId);
            mainThreadHandler.post(() -> {
                if (result.isSuccess()) {
                    listener.onApiKeyObtained(result.apiKey, result.newAccountAuthenticationToken);
                } else {
                    listener.onObtainApiKeyFailed(result.errorCode, result.errorMessage);
                }
            });
        }).start();
    }

    /**
     * Loads user configuration settings for the SDK.
     *
     * @param context context to load user config with
     */
    public static void loadUserConfig(Context context)
    {
        try {
            sdkUserConfig = SdkUserConfig.load(context);
            Logger.LogD("Loaded user config for the SDK");
        } catch (Exception e) {
            Logger.LogE("Failed to load user config for the SDK: " + e.getMessage());
        }
    }

    /**
     * Set custom application context from which SDK resources can be loaded. It's recommended to set full
     * application context rather than activity context
     */
    public static void setApplicationContext(Context context)
    {
        applicationContext = context;
    }

    /**
     * Returns the only instance of {@link Sdk} class.
     */
    public static Sdk getInstance()
    {
        return Sdk.Holder.INSTANCE;
    }

    /**
     * Returns the version of this library.
     *
     * @return Version string of format [version name].[build number]-[commit revision]
     */
    public static String getVersion()
    {
        return String.format(Locale.US, "%s.%s-%s",
                "2.16.0", Integer.valueOf(628), "cc0519b04f194f86933aeffb092cc05759a83352");
    }

    private Sdk()
    {
        // The constructor runs on the first getInstance call through the Holder idiom.
        // setApplicationContext must be called before that, because the context is read only once
        // here.
        SdkPreferences.getInstance().init(applicationContext, "TelvaVikMapsSDK", getVersion());
    }

    /**
     * Adds a listener for API key expiration events
     *
     * @param listener an instance of the listener to add
     */
    public void addApiKeyExpiredListener(ApiKeyExpiredListener listener)
    {
        // The key manager is created eagerly so that its internal expiry hook forwards to the
        // listener list from now on.
        if (apiKeyManager == null) {
            apiKeyManager = createApiKeyManager();
        }
        apiKeyExpiredListeners.add(listener);
    }

    /**
     * Adds a listener for app registration events
     *
     * @param listener an instance of the listener to add
     */
    public void addAppRegistrationListener(AppRegistrationListener listener)
    {
        appRegistrationListeners.add(listener);
    }

    /**
     * Add a listener that will be notified when day or night mode specified in app configuration
     * is changed.
     * @param listener a change listener.
     */
    public void addDayNightChangeListener(DayNightChangeListener listener)
    {
        dayNightChangeListeners.add(listener);
    }

    /**
     * Adds a listener for PoI categories events
     *
     * @param listener an instance of the {@link PoiCategoriesListener} to add
     */
    public void addPoiCategoriesListener(PoiCategoriesListener listener)
    {
        poiCategoriesListeners.add(listener);
    }

    /**
     * Add listener that will be notified of SDK state changes.
     */
    public void addStateChangeListener(StateChangeListener listener)
    {
        stateChangeListeners.add(listener);
    }

    /**
     * Use this method to notify the SDK that it will no longer be used and all its internal
     * components should deinitialize.
     * <p/>
     * Note that no SDK methods/services should be used after this call.
     * In order to start using them, you should call {@link #initSdkAsync(Context, ConfigurationSettings)} again.
     */
    public void deinitializeSdk()
    {
        // Deinitializing in UNINITIALIZED or INITIALIZATION_FAILED does nothing and does not
        // notify listeners.
        switch (state) {
            case UNINITIALIZED:
                break;
            case INITIALIZED:
                // The engine is torn down before UNINITIALIZED is published.
                deinitializeNavigationSystemAndManagers();
                onSdkDeinitialized();
                break;
            case INITIALIZATION_FAILED:
                break;
            case INITIALIZING:
                // Both parameter sets are dropped so that the initialization completion neither
                // restarts the engine nor treats the new request as a duplicate. The flag below
                // makes the completion handler tear down or abandon the engine and report
                // UNINITIALIZED.
                pendingInitializationParameters = null;

                currentInitializationParameters = null;
                // If SDK is still initializing -> destroy the NavigationSystem immediately on its initialization.
                isDeinitializationPending = true;
                break;
        }
    }

    /**
     * Returns an unique ID of the SDK that could be used as a unique device ID
     * @return an unique ID of the SDK. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    public String getDeviceId() {
        // navigationSystem is non-null only in INITIALIZED, so the state check guards the
        // dereference.
        if (state == State.INITIALIZED) {
            return navigationSystem.getUniqueID();
        } else {
            return null;
        }
    }

    /**
     * Returns an instance of the {@link GeofenceManager}. This manager provides API
     * allowing a user to create, update and delete defined geofences
     *
     * @return Manager of geofences. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public GeofenceManager getGeofenceManager()
    {
        // The managers are created lazily, one per engine lifetime, and are dropped on
        // deinitialization.
        if (state != State.INITIALIZED) {
            return null;
        }

        if (geofenceManager == null) {
            geofenceManager = new GeofenceManager(navigationSystem);
        }
        return geofenceManager;
    }

    /**
     * Returns an instance of the {@link HeatmapManager}. This manager provides API
     * allowing a user to create, update and delete heatmap layers
     *
     * @return Manager of heatmap layers. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public HeatmapManager getHeatmapManager() {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (heatmapManager == null) {
            heatmapManager = new HeatmapManager();
        }
        return heatmapManager;
    }

    /**
     * Returns an instance of the module used to manage In-App Store.
     *
     * @param activity the current activity
     * @return Manager of In-App Store. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public InAppStoreManager getInAppStoreManager(Activity activity)
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        // The first call constructs the manager with the activity. Later calls only replace the
        // activity through the static setter.
        if (inAppStoreManager == null) {
            inAppStoreManager = new InAppStoreManager(activity);
        } else {
            InAppStoreManager.setActivity(activity);
        }
        return inAppStoreManager;
    }

    /**
     * Returns the reason why SDK initialization failed.
     * @return failure reason. If the last SDK initialization has not failed
     * returns null instead.
     */
    @Nullable
    public InitializationFailureReason getInitializationFailureReason()
    {
        return initializationFailureReason;
    }

    /**
     * Returns an instance of the {@link MapManager}. This manager provides API
     * allowing a user to control the map.
     *
     * @return Manager of map movement and settings. If the SDK is not initialized or initialization
     * failed returns null instead.
     */
    @Nullable
    public MapManager getMapManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (mapManager == null) {
            mapManager = new MapManager(navigationSystem);
        }
        return mapManager;
    }

    /**
     * Returns an instance of the {@link MapReportsManager}. This manager provides API
     * allowing a user to easily send map reports
     *
     * @return Manager of map reports. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public MapReportsManager getMapReportsManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (mapReportsManager == null) {
            mapReportsManager = new MapReportsManager();
        }
        return mapReportsManager;
    }

    /**
     * Returns an instance of the {@link NavigationManager}. This manager provides API
     * allowing a user to get different navigation settings and start stop navigation.
     *
     * @return Manager of navigation. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public NavigationManager getNavigationManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (navigationManager == null) {
            navigationManager = new NavigationManager(navigationSystem);
        }
        return navigationManager;
    }

    /**
     * Returns information about PoI
     *
     * @return Array of PoiCategory objects
     */
    @NonNull
    public PoiCategory[] getPoiCategories()
    {
        // The first call fills the cache through the native layer whatever the SDK state is. Later
        // calls return the same array until a refresh replaces it.
        if (cachedPoiCategories == null) {
            updateCachedPoiCategories();
        }
        return cachedPoiCategories;
    }

    /**
     * Returns information about a category of the PoI
     *
     * @param id PoiCategory identifier
     * @return PoiCategory object
     */
    @Nullable
    public PoiCategory getPoiCategory(int id)
    {
        // Returns null for an unknown id or before the cache has been filled. Unlike
        // getPoiCategories, this call never fills the cache.
        return idPoiCategoryMap.get(id);
    }

    /**
     * Returns an instance of the {@link PoiManager}. This manager provides API
     * allowing a user to get Point of Interest Categories.
     *
     * @return Manager of points of interest. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public PoiManager getPoiManager() {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (poiManager == null) {
            poiManager = SdkServiceFactory.createPoiManager();
        }
        return poiManager;
    }

    /**
     * Returns an instance of the {@link PositionManager}. This manager provides API
     * allowing a user to manage position sources and feed the locations directly to SDK.
     * @return Manager of position. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public PositionManager getPositionManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (positionManager == null) {
            positionManager = new PositionManager(navigationSystem);
        }
        return positionManager;
    }

    /**
     * Returns an instance of the {@link RouteEmulator}.
     *
     * @return Route emulator instance. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public RouteEmulator getRouteEmulator()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (routeEmulator == null) {
            routeEmulator = new RouteEmulator();
        }
        return routeEmulator;
    }

    /**
     * Returns an instance of the {@link RouteGeofenceManager}. This manager provides API
     * allowing a user to create, update and delete defined geofences for the current route.
     *
     * @return Manager of route geofences. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public RouteGeofenceManager getRouteGeofenceManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (routeGeofenceManager == null) {
            routeGeofenceManager = new RouteGeofenceManager(navigationSystem);
        }
        return routeGeofenceManager;
    }

    /**
     * Returns an instance of the {@link RouteNavigator}.
     *
     * @return RouteNavigator that provides API allowing a user to manage particular route
     * navigation process. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public RouteNavigator getRouteNavigator()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (routeNavigator == null) {
            routeNavigator = SdkServiceFactory.createRouteNavigator();
        }
        return routeNavigator;
    }

    /**
     * Returns an instance of the {@link RouteVisualizer}.
     *
     * @return Manager of route visualization. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public RouteVisualizer getRouteVisualizer()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (routeVisualizer == null) {
            routeVisualizer = SdkServiceFactory.createRouteVisualizer();
        }
        return routeVisualizer;
    }

    /**
     * Returns an instance of the {@link RoutingManager}. This manager provides API
     * allowing a user to find route between two points, make a waypoint to
     * a route, etc.
     *
     * @return Manager of routing. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public RoutingManager getRoutingManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (routingManager == null) {
            routingManager = SdkServiceFactory.createRoutingManager();
        }
        return routingManager;
    }

    /**
     * Returns an instance of the {@link SearchManager}. This manager provides API
     * allowing a user to search for different objects such as address, POI, street, etc.
     * @return Manager of search. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public SearchManager getSearchManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (searchManager == null) {
            searchManager = new SearchManager();
        }
        return searchManager;
    }

    /**
     * Returns an instance of the default {@link SharingManager}. This sharing manager provides API
     * allowing a user to start/stop sharing locations with other users and get location
     * update distance from the target users.
     * @return Manager of location sharing feature. If the SDK is not initialized or initialization
     * failed returns null instead.
     */
    @Nullable
    public SharingManager getSharingManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (sharingManager == null) {
            sharingManager = SdkServiceFactory.createSharingManager();
        }
        return sharingManager;
    }

    /**
     * Returns current state of the SDK.
     */
    public State getState()
    {
        return state;
    }

    /**
     * Returns an instance of the {@link TrafficManager}. This manager provides API
     * allowing a user to set traffic line thickness, visualization and traffic change notification.
     * @return Manager of traffic. If the SDK is not initialized or initialization failed
     * returns null instead.
     */
    @Nullable
    public TrafficManager getTrafficManager()
    {
        if (state != State.INITIALIZED) {
            return null;
        }

        if (trafficManager == null) {
            trafficManager = SdkServiceFactory.createTrafficManager();
        }
        return trafficManager;
    }

    public void initSdkAsync(Context appContext, ConfigurationSettings settings)
    {
        // A missing or empty DEFAULT key falls back to the manifest meta-data value. The put
        // writes into the map shared with the settings' Builder, so the Builder sees the added key
        // as well.
        if (TextUtils.isEmpty(settings.apiKeys.get(ApiKeyType.DEFAULT))) {
            String defaultApiKey = getApiKey(appContext);
            if (!TextUtils.isEmpty(defaultApiKey)) {
                settings.apiKeys.put(ApiKeyType.DEFAULT, defaultApiKey);
            }
        }
        // The same apiKeys map object is passed both inside settings and as its own argument.
        InitializationParameters initializationParameters = new InitializationParameters(
                settings, appContext.getApplicationContext(), settings.apiKeys);

        // Only UNINITIALIZED and INITIALIZATION_FAILED start the engine. A call while INITIALIZED
        // is ignored, so new settings take effect only after deinitializeSdk. A call while
        // INITIALIZING is queued and applied when the running initialization reports back.
        switch (state) {
            case UNINITIALIZED:
            case INITIALIZATION_FAILED:
                startSdkInitialization(initializationParameters);
                break;
            case INITIALIZING:
                // A deinitialization requested during initialization is cancelled by this later
                // init call. The new parameters are always queued, so the engine is rebuilt with
                // them once the current start completes.
                if (isDeinitializationPending) {
                    isDeinitializationPending = false;
                    pendingInitializationParameters = initializationParameters;
                } else if (!initializationParameters.equals(currentInitializationParameters)) {
                    pendingInitializationParameters = initializationParameters;
                }
                break;
            case INITIALIZED:
                break;
        }
    }

    /**
     * Returns whether the specified API key type has expired.
     *
     * @param apiKeyType the type of the API key that should be checked
     * @return {@code true} if specified API key has expired and is no longer valid.
     */
    public boolean isApiKeyExpired(ApiKeyType apiKeyType)
    {
        return getApiKeyManager().isApiKeyExpired(apiKeyType);
    }

    /**
     * Returns true if the day or night mode specified in app configuration is night.
     * <p/>
     * @return {@code true} if the current mode is Night
     */
    public boolean isNight()
    {
        // All of these return false when the SDK is not INITIALIZED.
        return (state == State.INITIALIZED) && TelvaVikControl.getSettings().isNight();
    }

    /**
     * Returns whether a navigation is paused.
     *
     * @return {@code true} if navigation is paused.
     */
    public boolean isPaused()
    {
        return (state == State.INITIALIZED) && navigationSystem.isPaused();
    }

    /**
     * Returns whether the current position needs to be snapped to the road.
     * @return true if snapping should be enabled (ON), and false otherwise (OFF).
     */
    public boolean isSnappingGpsPositionToRoadsEnabled()
    {
        return (state == State.INITIALIZED) && navigationSystem.isSnappingGpsPositionToRoadsEnabled();
    }

    /**
     * Call this function to inform the SDK that the navigation process should be paused.
     * <p>For more details, see {@link #pauseGraphics()}</p>
     */
    public void pause()
    {
        if (state == State.INITIALIZED) {
            navigationSystem.pause();
        }
    }

    /**
     * Call this method to pause only graphics processing.
     * <p>For more details, see {@link #pause()}</p>
     */
    public void pauseGraphics()
    {
        if (state == State.INITIALIZED) {
            navigationSystem.pauseGraphics();
        }
    }

    /**
     * Removes a listener for API key expiration events.
     *
     * @param listener an instance of the listener to remove
     */
    public void removeApiKeyExpiredListener(ApiKeyExpiredListener listener)
    {
        apiKeyExpiredListeners.remove(listener);
    }

    /**
     * Removes a listener for app registration events
     *
     * @param listener an instance of the listener to remove
     */
    public void removeAppRegistrationListener(AppRegistrationListener listener)
    {
        appRegistrationListeners.remove(listener);
    }

    /**
     * Remove change listener for day and night mode.
     * @param listener a change listener to remove.
     */
    public void removeDayNightChangeListener(DayNightChangeListener listener)
    {
        dayNightChangeListeners.remove(listener);
    }

    /**
     * Removes a listener for PoI Categories events
     * @param listener previously attached listener
     */
    public void removePoiCategoriesListener(PoiCategoriesListener listener)
    {
        poiCategoriesListeners.remove(listener);
    }

    /**
     * Remove listener of SDK state changes.
     */
    public void removeStateChangeListener(StateChangeListener listener)
    {
        stateChangeListeners.remove(listener);
    }

    /**
     * Call this method to continue to work after the pause in the
     * {@link #pause()} or {@link #pauseGraphics()} calls.
     */
    public void resume()
    {
        if (state == State.INITIALIZED) {
            navigationSystem.resume();
        }
    }

    /**
     * Call this method to continue to work after the pause in the
     * {@link #pauseGraphics()} call.
     */
    public void resumeGraphics()
    {
        if (state == State.INITIALIZED) {
            navigationSystem.resumeGraphics();
        }
    }

    /**
     * Sets a MapView instance for interaction with it via MapManager or other SDK component.
     *
     * @param mapView MapView instance that could be interacted in MapManager or other SDK component
     */
    public void setActiveMapView(MapView mapView)
    {
        // getMapManager creates the map manager if it does not exist yet.
        if ((state == State.INITIALIZED) && getMapManager() != null) {
            getMapManager().setActiveMapView(mapView);
        }
    }

    /**
     * Sets API key of specified type for all following SDK requests.
     * @param apiKeyType type of the API key
     * @param apiKey API key
     */
    public void setApiKey(ApiKeyType apiKeyType, String apiKey)
    {
        getApiKeyManager().setApiKey(apiKeyType, apiKey);
    }

    /**
     * Sets the app details that are later sent with app registration.
     */
    public void setAppDetails(String appId, String appName, String appVersion)
    {
        SdkPreferences.getInstance().setAppDetails(appId, appName, appVersion);
    }

    /**
     * Sets a list of PoI categories which shall be visualized on the map.
     *
     * @param categoryIds an array of PoI category ids which visualization shall be changed
     * @param visible     an array of flags for PoI category visualization on the map.
     */
    public void setPoiCategoriesDisplayedOnMap(int[] categoryIds, boolean[] visible)
    {
        // The cache is refreshed only when the native call reports success. Otherwise the cached
        // categories are kept.
        if (SetPoiCategoriesDisplayedOnMap(categoryIds, visible)) {
            updateCachedPoiCategories();
        }
    }

    /**
     * Sets the scale ratio for PoI category icons.
     *
     * @param categoryIds an array of category ids which scale ratio shall be changed.
     * @param scaleRatios an array of scale ratios to apply to the icons.
     */
    public void setPoiCategoriesScales(int[] categoryIds, float[] scaleRatios)
    {
        if (SetPoiCategoriesScales(categoryIds, scaleRatios)) {
            updateCachedPoiCategories();
        }
    }

    /**
     * Sets the zoom level from which map icons from some PoI categories shall be hidden.
     *
     * @param categoryIds              an array of PoI category ids which zoom levels shall be changed.
     * @param zoomLevelToHideMapIcons an array of zoom levels to apply for the PoI categories.
     */
    public void setPoiCategoriesZoomLevels(int[] categoryIds, int[] zoomLevelToHideMapIcons)
    {
        if (SetPoiCategoriesZoomLevels(categoryIds, zoomLevelToHideMapIcons)) {
            updateCachedPoiCategories();
        }
    }

    /**
     * Controls whether the current position needs to be snapped to the road.
     * @param enabled pass true to set this feature ON; pass false to set this feature OFF.
     */
    public void setSnappingGpsPositionToRoadsEnabled(boolean enabled)
    {
        if (state == State.INITIALIZED) {
            navigationSystem.setSnappingGpsPositionToRoadsEnabled(enabled);
        }
    }

    /**
     * Sets the user details that will be used to register the application and registers
     * the application if it is not registered yet.
     *
     * @param accountIdentifier account identifier
     * @param userDetails       user details object
     */
    public void setUserDetails(String accountIdentifier, UserDetails userDetails)
    {
        SdkPreferences.getInstance().setUserDetails(accountIdentifier, userDetails);
        // Registration is attempted right away if the app is not yet registered, whatever the SDK
        // state is.
        registerAppIfRequired();
    }

    /**
     * Sets the vehicle details that this application is running on and registers
     * the application if it is not registered yet.
     *
     * @param accountIdentifier account identifier
     * @param vehicleDetails    vehicle details object
     */
    public void setVehicleDetails(String accountIdentifier, VehicleDetails vehicleDetails)
    {
        SdkPreferences.getInstance().setVehicleDetails(accountIdentifier, vehicleDetails);
        registerAppIfRequired();
    }

    private native PoiCategory[] GetPoiCategories();
    private native boolean SetPoiCategoriesDisplayedOnMap(int[] categoryIds, boolean[] visible);
    private native boolean SetPoiCategoriesScales(int[] categoryIds, float[] scaleRatios);
    private native boolean SetPoiCategoriesZoomLevels(int[] categoryIds, int[] zoomLevelToHideMapIcons);

    private ApiKeyManager createApiKeyManager()
    {
        Logger.LogD("getApiKeyManager, creating new ApiKeyManager");
        ApiKeyManager manager = SdkServiceFactory.createApiKeyManager();
        // Expiry events from the manager are forwarded to every listener currently registered in
        // apiKeyExpiredListeners.
        manager.setApiKeyExpiredListener(new ApiKeyExpiredListener() {
            @Override
            public void onApiKeyExpired(ApiKeyType apiKeyType)
            {
                Logger.LogD("onApiKeysExpired, listener count: " + apiKeyExpiredListeners.size());
                for (ApiKeyExpiredListener listener : apiKeyExpiredListeners) {
                    listener.onApiKeyExpired(apiKeyType);
                }
            }
        });
        return manager;
    }

    /**
     * Manager references are dropped, and those holding resources are destroyed, before the engine
     * itself. The getters then create fresh managers bound to the next engine instance.
     */
    private void deinitializeNavigationSystemAndManagers()
    {
        navigationManager = null;
        routingManager = null;
        routeVisualizer = null;
        trafficManager = null;
        routeNavigator = null;
        routeEmulator = null;
        positionManager = null;
        geofenceManager = null;
        routeGeofenceManager = null;
        poiManager = null;
        // Application listeners for key expiry are cleared here and must be added again after the
        // next initialization. Other listener lists are kept.
        apiKeyExpiredListeners.clear();

        if (apiKeyManager != null) {
            // The expiry listener is detached from the old manager so that it can no longer
            // forward to this SDK.
            apiKeyManager.setApiKeyExpiredListener(null);
            apiKeyManager = null;
        }

        if (appRegistrationManager != null) {
            appRegistrationManager = null;
        }

        if (searchManager != null) {
            searchManager.destroy();
            searchManager = null;
        }

        if (mapManager != null) {
            mapManager.destroy();
            mapManager = null;
        }

        if (mapReportsManager != null) {
            mapReportsManager.destroy();
            mapReportsManager = null;
        }

        sharingManager = null;

        if (inAppStoreManager != null) {
            inAppStoreManager.destroy();
            inAppStoreManager = null;
        }

        heatmapManager = null;

        // Engine listeners are removed before destroy, so no callbacks arrive during or after
        // teardown.
        navigationSystem.removeHudEventsListener(hudEventsListener);
        navigationSystem.removePoiEventListener(poiEventListener);
        navigationSystem.removeControlEventListener(controlEventListener);
        navigationSystem.destroy();
        navigationSystem = null;
    }

    /**
     * Returns null if the package is not found, the manifest has no meta-data, or the key is
     * absent. Bundle.getString also returns null when the value is not a string.
     */
    private static String getApiKey(Context context)
    {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                return metaData.getString(API_KEY_META_DATA_NAME);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    private ApiKeyManager getApiKeyManager()
    {
        if (apiKeyManager == null) {
            apiKeyManager = createApiKeyManager();
        }
        return apiKeyManager;
    }

    private AppRegistrationManager getAppRegistrationManager()
    {
        if (appRegistrationManager == null) {
            appRegistrationManager = SdkServiceFactory.createAppRegistrationManager();
        }
        return appRegistrationManager;
    }

    private ArrayList<SdkInstallationInfo> getOtherInstallations()
    {
        // Returns an empty list unless a previous installation exists whose registration id is
        // non-empty and differs from the current one. In that case it holds just that one entry.
        SdkInstallationInfoBase previousInstallation =
                SdkPreferences.getInstance().getPreviousSdkInstallationInfo();
        String previousInstallSwRegId = (previousInstallation != null)
                ? previousInstallation.getSoftwareRegistrationId() : null;
        String currentInstallSwRegId = SdkPreferences.getInstance()
                .getSdkInstallationInfo().softwareRegistrationId;
        ArrayList result = new ArrayList<>();
        if (!TextUtils.isEmpty(previousInstallSwRegId)
                && !TextUtils.equals(previousInstallSwRegId, currentInstallSwRegId)) {
            result.add(previousInstallation);
        }
        return result;
    }

    private void initializeNavigationSystem(
            Context context, ConfigurationSettings settings, Map<ApiKeyType, String> apiKeys)
    {
        Log.i("TelvaVik", "Initializing TelvaVik SDK " + getVersion());

        navigationSystem = new NavigationSystem(context, apiKeys);
        // Null or empty paths and ids are not passed on, leaving the engine's own defaults in
        // place.
        if (!TextUtils.isEmpty(settings.innerFilesPath)) {
            navigationSystem.setResourcePath(settings.innerFilesPath);
        }
        if (!TextUtils.isEmpty(settings.offlineMapsPath)) {
            navigationSystem.setDownloadedProductsPath(settings.offlineMapsPath);
        }
        if (!TextUtils.isEmpty(settings.customResourcesPath)) {
            navigationSystem.setExternalResourcePath(settings.customResourcesPath);
        }
        if (!TextUtils.isEmpty(settings.voicePacksPath)) {
            navigationSystem.setVoicePacksPath(settings.voicePacksPath);
        }
        // The cache is cleared on every initialization that uses these settings, including
        // restarts from queued parameters.
        if (settings.clearMapCacheOnDisk) {
            navigationSystem.clearMapCacheOnDisk();
        }
        if (!TextUtils.isEmpty(settings.urlForTrafficServer)) {
            navigationSystem.setUrlForTrafficServer(settings.urlForTrafficServer);
        }
        if (!TextUtils.isEmpty(settings.mapSchemeId)) {
            navigationSystem.setDefaultMapSchemeId(settings.mapSchemeId);
        }

        // The control listener is attached before start so that the start outcome, reported
        // through onControlInitialized or onControlInitializationFailed, reaches this class.
        navigationSystem.addControlEventListener(controlEventListener);

        navigationSystem.start(settings.useOnlineBetaMaps);
    }

    private void notifySdkStateChanged()
    {
        for (StateChangeListener listener : stateChangeListeners) {
            listener.onStateChanged(state);
        }
    }

    private void onNavigationSystemInitializationFailed(TelvaVikControl.ControlInitializationError error)
    {
        currentInitializationParameters = null;
        // The engine is not destroyed on this path. Only the control listener is detached and the
        // reference dropped, so later events from that instance no longer reach this class.
        if (navigationSystem != null) {
            navigationSystem.removeControlEventListener(controlEventListener);
            navigationSystem = null;
        }

        if (isDeinitializationPending) {
            isDeinitializationPending = false;
            onSdkDeinitialized();
            return;
        }

        // A request queued during the failed start gets a fresh attempt instead of reporting the
        // failure.
        if (pendingInitializationParameters != null) {
            InitializationParameters initParams = pendingInitializationParameters;
            pendingInitializationParameters = null;
            startSdkInitialization(initParams);
            return;
        }

        // The failure is reported only when no deinitialization or restart was queued.
        onSdkInitializationFailed(InitializationFailureReason.fromControlInitializedError(error));
    }

    private void onNavigationSystemInitialized()
    {
        // The parameters are already cleared if deinitialization was requested while initializing
        Context appContext = (currentInitializationParameters != null)
                ? currentInitializationParameters.applicationContext : null;
        currentInitializationParameters = null;

        if (isDeinitializationPending) {
            isDeinitializationPending = false;
            deinitializeNavigationSystemAndManagers();
            onSdkDeinitialized();
            return;
        }

        // The engine finished starting with outdated parameters. It is fully torn down before
        // restarting with the queued ones. State stays INITIALIZING throughout, so listeners never
        // see INITIALIZED for the discarded engine.
        if (pendingInitializationParameters != null) {
            deinitializeNavigationSystemAndManagers();
            InitializationParameters initParams = pendingInitializationParameters;
            pendingInitializationParameters = null;
            startSdkInitialization(initParams);
            return;
        }

        // The HUD and PoI listeners are attached only after a successful start, and they are
        // removed again in deinitializeNavigationSystemAndManagers.
        navigationSystem.setTiltGestureEnabled(true);
        navigationSystem.addHudEventsListener(hudEventsListener);
        navigationSystem.addPoiEventListener(poiEventListener);

        registerAppIfRequired();

        // INITIALIZED is announced last, after the engine listeners are attached and registration
        // has been attempted.
        onSdkInitializationSucceeded();
    }

    private void onSdkDeinitialized()
    {
        // The state is assigned before notifying, so getState inside a listener returns the new
        // value.
        state = State.UNINITIALIZED;
        initializationFailureReason = null;
        notifySdkStateChanged();
    }

    private void onSdkInitializationFailed(InitializationFailureReason reason)
    {
        state = State.INITIALIZATION_FAILED;
        initializationFailureReason = reason;

        notifySdkStateChanged();
    }

    private void onSdkInitializationStarted()
    {
        state = State.INITIALIZING;
        initializationFailureReason = null;
        notifySdkStateChanged();
    }

    private void onSdkInitializationSucceeded()
    {
        state = State.INITIALIZED;
        initializationFailureReason = null;
        notifySdkStateChanged();
        // The PoI cache is refreshed after state listeners have been notified. A listener calling
        // getPoiCategories on a null cache fills it itself.
        updateCachedPoiCategories();
    }

    private void registerApp(int retryDelaySeconds)
    {
        SdkPreferences sdkPrefs = SdkPreferences.getInstance();
        UserDetails userDetails = sdkPrefs.getUserDetails();
        VehicleDetails vehicleDetails = sdkPrefs.getVehicleDetails();
        // Each registration attempt takes a new id, and the callbacks below act only while their
        // id is still the latest. A new registerApp call, such as one from setUserDetails or a
        // restart, silently drops the results and retries of any older attempt.
        int requestId = ++appRegistrationRequestId;
        com.telvavik.sdk.AppRegistrationListener listener = new com.telvavik.sdk.AppRegistrationListener() {
            @Override
            public void onRegistrationSucceeded(String softwareRegistrationId)
            {
                if (requestId == appRegistrationRequestId) {
                    Logger.LogD("Registered the application, softwareRegistrationId: "
                            + softwareRegistrationId);
                    sdkPrefs.setSoftwareRegistrationId(softwareRegistrationId);
                    for (AppRegistrationListener appRegistrationListener : appRegistrationListeners) {
                        appRegistrationListener.onRegistrationSucceeded(softwareRegistrationId);
                    }
                }
            }

            @Override
            public void onRegistrationFailed(int errorCode, String errorMessage)
            {
                if (requestId == appRegistrationRequestId) {
                    Logger.LogD("Failed to register the application, errorCode: "
                            + errorCode + ", errorMessage: " + errorMessage);
                    // The retry waits retryDelaySeconds and then calls registerApp with double
                    // that delay, capped at 120. Successive waits are 1, 2, 4, 8, 16, 32, 64, 120,
                    // 120 seconds, and so on. The retry is scheduled before the app listeners are
                    // told of the failure.
                    retryAppRegistrationWithDelay(requestId, retryDelaySeconds);
                    for (AppRegistrationListener appRegistrationListener : appRegistrationListeners) {
                        appRegistrationListener.onRegistrationFailed(errorCode, errorMessage);
                    }
                }
            }
        };
        // User details take precedence over vehicle details. If neither is stored, nothing is
        // sent, but the request id has still advanced, which cancels any pending retry.
        if (userDetails != null) {
            Logger.LogD("Registering the application with user details");
            getAppRegistrationManager().setUserDetails(sdkPrefs.getAccountId(), userDetails,
                    sdkPrefs.getSdkInstallationInfo(), getOtherInstallations(), listener);
        } else if (vehicleDetails != null) {
            Logger.LogD("Registering the application with vehicle details");
            getAppRegistrationManager().setVehicleDetails(sdkPrefs.getAccountId(), vehicleDetails,
                    sdkPrefs.getSdkInstallationInfo(), getOtherInstallations(), listener);
        }
    }

    private void registerAppIfRequired()
    {
        boolean isRegistered = SdkPreferences.getInstance().isSdkRegistered();
        if (!isRegistered) {
            Logger.LogD("App registration is required");
            registerApp(INITIAL_APP_REGISTRATION_RETRY_DELAY_SECONDS);
        } else {
            Logger.LogD("App registration is NOT required");
        }
    }

    private void retryAppRegistrationWithDelay(int originRequestId, int delaySeconds)
    {
        Logger.LogD("Retrying app registration in " + delaySeconds + " seconds");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // This check drops the retry if registerApp was called again while waiting, so only
            // one retry chain stays alive.
            if (originRequestId == appRegistrationRequestId) {
                registerApp(Math.min(delaySeconds * 2, MAX_APP_REGISTRATION_RETRY_DELAY_SECONDS));
            } else {
                Logger.LogD("retryAppRegistrationWithDelay: request ID mismatch");
            }
        }, delaySeconds * 1000L);
    }

    private void startSdkInitialization(InitializationParameters initParams)
    {
        // A missing default key fails at once without entering INITIALIZING. When this is reached
        // from a restart, the state jumps straight from INITIALIZING to INITIALIZATION_FAILED.
        if (TextUtils.isEmpty(initParams.apiKeys.get(ApiKeyType.DEFAULT))) {
            onSdkInitializationFailed(InitializationFailureReason.API_KEY_NOT_SPECIFIED);
            return;
        }

        currentInitializationParameters = initParams;

        // Notify only if state is changed
        if (state != State.INITIALIZING) {
            onSdkInitializationStarted();
        }

        initializeNavigationSystem(
                initParams.applicationContext, initParams.configurationSettings, initParams.apiKeys);
    }

    private void updateCachedPoiCategories() {
        // The map is cleared before refilling, so ids missing from the new data disappear. With
        // duplicate ids, the last category wins.
        idPoiCategoryMap.clear();
        cachedPoiCategories = GetPoiCategories();
        for (PoiCategory category : cachedPoiCategories) {
            idPoiCategoryMap.put(category.getId(), category);
        }
    }

    @SuppressWarnings("unused")
    public static final class ConfigurationSettings
    {
        private final String innerFilesPath;
        private final String customResourcesPath;
        private final String voicePacksPath;
        private final boolean clearMapCacheOnDisk;
        private final String urlForTrafficServer;
        private final boolean useOnlineBetaMaps;
        private final String mapSchemeId;
        private final String offlineMapsPath;
        private final Map<ApiKeyType, String> apiKeys;

        /**
         * The apiKeys map is shared with the Builder, not copied. Later setApiKey calls on the
         * Builder also change this built settings object.
         */
        private ConfigurationSettings(@NonNull Sdk.ConfigurationSettings.Builder builder)
        {
            this.innerFilesPath = builder.innerFilesPath;
            this.customResourcesPath = builder.customResourcesPath;
            this.voicePacksPath = builder.voicePacksPath;
            this.clearMapCacheOnDisk = builder.clearMapCacheOnDisk;
            this.urlForTrafficServer = builder.urlForTrafficServer;
            this.useOnlineBetaMaps = builder.useOnlineBetaMaps;
            this.mapSchemeId = builder.mapSchemeId;
            this.offlineMapsPath = builder.offlineMapsPath;
            this.apiKeys = builder.apiKeys;
        }

        /**
         * The folder for outer configuration files (optional)
         *
         * @return Path to the folder for outer configuration files
         */
        public String getCustomResourcesPath()
        {
            return customResourcesPath;
        }

        /**
         * Path to inner read-only TelvaVik SDK files.
         * @return Path to inner read-only TelvaVik files.
         */
        public String getInnerFilesPath()
        {
            return innerFilesPath;
        }

        /**
         * Returns the location of offline data
         */
        public String getOfflineMapsPath()
        {
            return offlineMapsPath;
        }

        /**
         * Folder where to search source files for all voice packages available in downloaded products.
         *
         * @return Directory to search source files for all voice packages available in downloaded products
         */
        public String getVoicePacksPath()
        {
            return voicePacksPath;
        }

        public static final class Builder
        {
            private final Map<ApiKeyType, String> apiKeys =
                    new HashMap<>();
            private String innerFilesPath;
            private String customResourcesPath;
            private String voicePacksPath;
            private boolean clearMapCacheOnDisk;
            private String urlForTrafficServer;
            private boolean useOnlineBetaMaps;
            private String mapSchemeId;
            private String offlineMapsPath;

            public Sdk.ConfigurationSettings build()
            {
                return new Sdk.ConfigurationSettings(this);
            }

            /**
             * The flag can only be turned on. A Builder has no way to turn it off again.
             */
            public Sdk.ConfigurationSettings.Builder clearMapCacheOnDisk()
            {
                this.clearMapCacheOnDisk = true;
                return this;
            }

            public Sdk.ConfigurationSettings.Builder setApiKey(
                    ApiKeyType apiKeyType, String apiKey)
            {
                this.apiKeys.put(apiKeyType, apiKey);

                return this;
            }

            public Sdk.ConfigurationSettings.Builder setCustomResourcesPath(
                    String path)
            {
                this.customResourcesPath = path;
                return this;
            }

            public Sdk.ConfigurationSettings.Builder setInnerFilesPath(String path)
            {
                this.innerFilesPath = path;
                return this;
            }

            public Sdk.ConfigurationSettings.Builder setMapSchemeId(
                    String mapSchemeId)
            {
                this.mapSchemeId = mapSchemeId;
                return this;
            }

            /**
             * Path to downloaded offline products.
             */
            public Sdk.ConfigurationSettings.Builder setOfflineMapsPath(String path)
            {
                this.offlineMapsPath = path;
                return this;
            }

            public Sdk.ConfigurationSettings.Builder setUrlForTrafficServer(String url)
            {
                this.urlForTrafficServer = url;
                return this;
            }

            public Sdk.ConfigurationSettings.Builder setUseOnlineBetaMaps(boolean useOnlineBetaMaps)
            {
                this.useOnlineBetaMaps = useOnlineBetaMaps;
                return this;
            }

            public Sdk.ConfigurationSettings.Builder setVoicePacksPath(String path)
            {
                this.voicePacksPath = path;
                return this;
            }
        }
    }

    private static final class Holder
    {
        /**
         * Class initialization of Holder makes the single instance lazily and thread-safely
         * created.
         */
        private static final Sdk INSTANCE = new Sdk();
    }

    private static final class InitializationParameters
    {
        private final ConfigurationSettings configurationSettings;
        private final Context applicationContext;
        private final Map<ApiKeyType, String> apiKeys;

        private InitializationParameters(
                ConfigurationSettings configurationSettings,
                Context applicationContext,
                Map<ApiKeyType, String> apiKeys)
        {
            this.configurationSettings = configurationSettings;
            this.applicationContext = applicationContext;
            this.apiKeys = apiKeys;
        }

        /**
         * Equality ignores the application context and compares only the settings reference and
         * the key map contents.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            InitializationParameters that = (InitializationParameters) o;
            return Objects.equals(configurationSettings, that.configurationSettings)
                    && Objects.equals(apiKeys, that.apiKeys);
        }
    }

    /**
     * Of the HUD events, only night mode changes are forwarded, to the day/night listeners.
     */
    private final class HudEventsListener implements TelvaVikControl.HudEventsListener
    {
        @Override
        public void onCountryIso3CodeChanged(String s)
        {
        }

        @Override
        public void onIsGpsEnabledChanged(boolean b)
        {
        }

        @Override
        public void onIsNightModeChanged(boolean isNight)
        {
            for (DayNightChangeListener listener : dayNightChangeListeners) {
                listener.onDayNightChanged(isNight);
            }
        }

        @Override
        public void onIsReroutingChanged(boolean b)
        {
        }

        @Override
        public void onIsSecondaryDisplayConnectedChanged(boolean b)
        {
        }

        @Override
        public void onNavigationInfoUpdated()
        {
        }

        @Override
        public void onShouldDrawTrafficOnMapChanged(boolean b)
        {
        }
    }

    /**
     * Only the initialization outcome is acted on. The other control events are ignored.
     */
    private final class ControlEventListener implements TelvaVikControl.ControlEventListener
    {
        @Override
        public void onControlInitializationFailed(TelvaVikControl.ControlInitializationError error)
        {
            onNavigationSystemInitializationFailed(error);
        }

        @Override
        public void onControlInitialized()
        {
            onNavigationSystemInitialized();
        }

        @Override
        public void onResourcesPreparationFinished()
        {
        }

        @Override
        public void onResourcesPreparationStarted()
        {
        }

        @Override
        public void onSettingsUpdated()
        {
        }
    }

    private final class PoiEventListener implements TelvaVikControl.PoiEventListener
    {
        @Override
        public void onPoiCategoriesUpdated()
        {
            // The cache is refreshed before listeners run, so getPoiCategories inside a callback
            // returns the updated data.
            updateCachedPoiCategories();

            for (PoiCategoriesListener listener : poiCategoriesListeners) {
                listener.onPoiCategoriesUpdated();
            }
        }
    }
}
