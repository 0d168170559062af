/*
 * Declares extra controls beyond the public settings: GPS filtering and tracking, NMEA and offline
 * tracking, screenshots, POI searches, ad keys and ride sharing. Asynchronous operations take
 * callback objects. Those callback classes obtain a native handle during construction and have a
 * native finalize. The enums expose explicit integer codes through ToInt.
 */
package telvavik;

import android.graphics.Bitmap;

public interface TelvaVikPrivateApi 
{
    boolean isGpsFilterEnabled();
    
    void setGpsFilterEnabled(boolean enabled);
    
    void setGpsTrackingEnabled(boolean enabled);
    
    void reloadColorScheme();
    
    boolean isNmeaEnabled();
    
    void setNmeaEnabled(boolean enabled);
    
    boolean isOfflineTrackingEnabled();
    
    void setOfflineTrackingEnabled(boolean enabled);
    
    void saveCurrentTrack();
    
    // Value indicating whether Driving Buddy is enabled
    boolean isDrivingBuddyEnabled();
    
    void setApplicationVendorId(String vendorId);
    
    /**
     * The bitmap is not returned from this call. It is handed to the callback's onMakeScreenshot.
     */
    void makeScreenshot(ScreenshotCallback callback);
    
    boolean isSnappingDebugEnabled();
    
    void setSnappingDebugEnabled(boolean enabled);

    public interface ScreenshotCallback
    {
        public void onMakeScreenshot(Bitmap bitmap);
    }
    
    void setIgnoreAlternativesForShortRoutes(boolean enabled);

    String getGoogleApiKey();
    
    /**
     * The codes 0 to 3 match the declaration order here, but callers read them through ToInt.
     */
    enum AdBannerType
    {
        Small(0),
        Medium(1),
        Large(2),
        Download(3);
        
        private int value;
        
        AdBannerType(int value) 
        {
            this.value = value;
        }
                
        public int ToInt() { return value; }
    }    
    
    String getAdvertisementKey(AdBannerType type);

    /**
     * None carries code 0 and the real groups are numbered 1 to 5.
     */
    enum PoiGroup
    {
        None(0),

        PetrolStation(1),

        Parking(2),
        
        Restaurant(3),
        
        CafeBar(4),
        
        Meal(5);
        
        private int value;
        
        PoiGroup(int value) 
        {
            this.value = value;
        }
                
        public int ToInt() { return value; }
    };

    /**
     * Searches along the current route, limited by a result count and a distance in meters.
     * Results arrive through the callback's item and finished methods.
     */
    void startPoiSearchAlongTheRoute(PrivatePoiLookupCallback callback, String query, PoiGroup poiGroup, int maxResults, double maxDistanceInMeters);

    /**
     * Same as the route search, but centred on the given coordinate instead of the route.
     */
    void startPoiSearch(PrivatePoiLookupCallback callback, String query, TelvaVikControl.MapCoord coord, PoiGroup poiGroup, int maxResults, double maxDistanceInMeters);

    abstract class PrivatePoiLookupCallback
    {
        /**
         * The field initializer calls native init() while every subclass instance is being
         * constructed, before the subclass constructor body runs. The returned long is the handle
         * the native methods below work on.
         */
        private final long nativePointer = init();

        private native long init();
        /**
         * finalize is native, so whatever happens to the handle at garbage collection is decided
         * on the native side.
         */
        @Override
        public native void finalize();

        public native void cancelLookup();

        public abstract void onPoiLookupItemAdded(TelvaVikControl.PoiItem item);

        public abstract void onPoiLookupFinished();
    }

    /**
     * A plain result holder. The constructor stores the points array by reference without copying
     * it.
     */
    class ShareMyRideResponse
    {
        public String trackingToken;
        public int showTrack;
        public int remaining;
        public int eta;
        public TelvaVikControl.MapCoord[] points;

        public ShareMyRideResponse(String trackingToken, int showTrack, int remaining, int eta, TelvaVikControl.MapCoord[] points)
        {
            this.trackingToken = trackingToken;
            this.showTrack = showTrack;
            this.remaining = remaining;
            this.eta = eta;
            this.points = points;
        }
    }

    abstract class ShareMyRideListener
    {
        /**
         * Uses the same native-handle pattern as the POI lookup callback: init() runs at
         * construction and finalize is native.
         */
        private final long nativePointer = init();

        private native long init();
        @Override
        public native void finalize();

        public native void cancelOperation();

        /**
         * onResponse receives a filled ShareMyRideResponse, while onFailure receives only a
         * message string.
         */
        public abstract void onResponse(ShareMyRideResponse response);

        public abstract void onFailure(String message);

    }

    /**
     * The expiry is given in minutes from now, and the outcome is reported to the listener.
     */
    void shareMyRide(int expiryOffsetInMinutes, String platform, boolean allowTrackViewing, int displayedPoints, TelvaVikControl.MapCoord[] points, ShareMyRideListener listener);
}
