package telvavik;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * A Java front for settings held in native code. Enum-valued settings cross as ints through
 * private natives and are mapped back by FromInt.
 */
public class TelvaVikSettings
{
    public enum SpeedCameraAlertMode
    {
        Never(0),
        WhenSpeedingOnly(1),
        Always(2);
        
        private int value;
        
        SpeedCameraAlertMode(int value) 
        {
            this.value = value;
        }

        /**
         * Out-of-range values are clamped, not rejected: -1 gives Never and 7 gives Always. This
         * relies on each value matching its declaration position.
         */
        public static SpeedCameraAlertMode FromInt(int value)
        { 
            return SpeedCameraAlertMode.values()[Math.min(Math.max(value, 0), SpeedCameraAlertMode.values().length - 1)]; 
        }

        public int ToInt() { return value; }
    }
    
    public static final class VoicePack
    {
        // Specifies voice pack full name
        public String name;
        
        // Specifies voice pack locale
        public String locale;
        
        // Specifies diktor name for found pack
        public String dictorName;
        
        // Specifies whether this voice pack is used by default for its language
        public boolean isDefaultForLocale;
        
        // Specifies whether this voice pack uses female voice
        public boolean isFemaleVoice;
        
        public VoicePack(String name, String locale, String dictorName, boolean isDefaultForLocale, boolean isFemaleVoice)
        {
            this.name = name;
            this.locale = locale;
            this.dictorName = dictorName;
            this.isDefaultForLocale = isDefaultForLocale;
            this.isFemaleVoice = isFemaleVoice;
        }
    }
    
    public enum MapHorizonPosition
    {
        VeryHigh(0),
        High(1),
        Medium(2),
        Low(3),
        VeryLow(4);
        
        private int value;
        
        MapHorizonPosition(int value) 
        {
            this.value = value;
        }

        /**
         * Clamps to the ends: -3 gives VeryHigh and 9 gives VeryLow. Values must stay 0..4 in
         * declaration order.
         */
        public static MapHorizonPosition FromInt(int value)
        { 
            return MapHorizonPosition.values()[Math.min(Math.max(value, 0), MapHorizonPosition.values().length - 1)]; 
        }
        
        public int ToInt() { return value; }
    }
    
    public enum RouteOptimization
    {
        Fastest(0),
        Easy(1),
        Economical(2),
        Shortest(3);
        
        private int value;
        
        RouteOptimization(int value) 
        {
            this.value = value;
        }

        /**
         * Clamps, so 4 or more gives Shortest and a negative value gives Fastest.
         */
        public static RouteOptimization FromInt(int value)
        { 
            return RouteOptimization.values()[Math.min(Math.max(value, 0), RouteOptimization.values().length - 1)]; 
        }
        
        public int ToInt() { return value; }
    }
    
    /**
     * Values are not contiguous (10–19 and several above 20 are unused), so FromInt cannot clamp
     * by position the way the other enums do.
     */
    public enum CargoType
    {
        Unspecified(0),
        Explosives(1),
        Gas(2),
        Flammable(3),
        Flammable_Combustible(4),
        Organic(5),
        Poison(6),
        Radioactive(7),
        Corrosive(8),
        Other(9),
        Any_Hazardous_Material(20),
        Poisonous_Inhalation_Hazard(21),
        Goods_Harmful_For_Water(22),
        Explosive_And_Flammable(23),
        Tunnel_Category_B(24),
        Tunnel_Category_C(28),
        Tunnel_Category_D(32),
        Tunnel_Category_E(34);

        /**
         * Must be declared before the static block. Static initialisers run in textual order,
         * after the enum constants exist.
         */
        private static final SparseArray<CargoType> intCargoTypeMapping = new SparseArray<CargoType>();
        private int value;

        static
        {
            // Values are unique, so no entry overwrites another.
            for (CargoType item : CargoType.values())
                intCargoTypeMapping.put(item.value, item);
        }

        CargoType(int value)
        {
            this.value = value;
        }

        /**
         * An unknown code throws instead of clamping: 25 throws IllegalArgumentException, 24 gives
         * Tunnel_Category_B.
         */
        public static CargoType FromInt(int value)
        {
            final CargoType result = intCargoTypeMapping.get(value);

            if (result == null)
                throw new IllegalArgumentException("No such CargoType: " + String.valueOf(value));

            return result;
        }

        public int ToInt() { return value; }
    }

    public enum DistanceUnits
    {
        Meters(0),
        Kilometers(1),
        Yards(2),
        Miles(3);
        
        private int value;
        
        DistanceUnits(int value) 
        {
            this.value = value;
        }

        /**
         * Clamps: 5 gives Miles and -1 gives Meters.
         */
        public static DistanceUnits FromInt(int value)
        { 
            return DistanceUnits.values()[Math.min(Math.max(value, 0), DistanceUnits.values().length - 1)]; 
        }
        
        public int ToInt() { return value; }
    }
    
    public enum VehicleType
    {
        Car(0),
        Motorcycle(1),
        Cycle(2),
        RvLorry(3),
        Truck(4),
        DeliveryTruck(5);
        
        private int value;
        
        VehicleType(int value) 
        {
            this.value = value;
        }

        /**
         * Clamps: 9 gives DeliveryTruck and -2 gives Car.
         */
        public static VehicleType FromInt(int value)
        { 
            return VehicleType.values()[Math.min(Math.max(value, 0), VehicleType.values().length - 1)]; 
        }
        
        public int ToInt() { return value; }
    }
    
    /**
     * A new instance has all sizes and counts at 0 and cargo Unspecified.
     */
    public static class VehicleParameters
    {
        // Specifies vehicle height in meters
        public float heightInMeters; 
        
        // Specifies vehicle width in meters
        public float widthInMeters; 
        
        // Specifies vehicle length in meters
        public float lengthInMeters;
        
        // Specifies vehicle weight in kilograms
        public float weightInKg;
        
        // Specifies vehicle weight per axle in KG
        public float weightPerAxleInKg;
        
        // Specifies vehicle maximal speed in km/h
        public int maximalSpeedInKmH;
        
        // Specifies vehicle turning radius in meters
        public float turningRadiusInMeters;
        
        // Specifies vehicle number of axles
        public int numberOfAxles;
        
        // Specifies vehicle cargo type
        public CargoType cargoType = CargoType.Unspecified;
        
        public VehicleParameters() { }
        
        /**
         * Parameters follow the same order as SetVehicleParameters. Cargo goes through FromInt, so
         * an unknown code throws IllegalArgumentException here.
         */
        @SuppressWarnings("unused")
        private VehicleParameters(float heightInMeters, float widthInMeters, float lengthInMeters, float weightInKg, 
                float weightPerAxleInKg, int maximalSpeedInKmH, float turningRadiusInMeters, int numberOfAxles, int cargoTypeIntValue)
        {
            this.heightInMeters = heightInMeters;
            this.widthInMeters = widthInMeters;
            this.lengthInMeters = lengthInMeters;
            this.weightInKg = weightInKg;
            this.weightPerAxleInKg = weightPerAxleInKg;
            this.maximalSpeedInKmH = maximalSpeedInKmH;
            this.turningRadiusInMeters = turningRadiusInMeters;
            this.numberOfAxles = numberOfAxles;
            this.cargoType = CargoType.FromInt(cargoTypeIntValue);
        }
    }
        
    // Specifies language to be used for text-to-speech
    public native String getLanguage();
    public native void setLanguage(String language);
    
    // Specifies whether voice guidance is enabled while in background
    public native boolean getVoiceGuidanceInBackgroundEnabled();
    public native void setVoiceGuidanceInBackgroundEnabled(boolean enabled);
    
    // Specifies speech synthesis volume
    public native float getVolume();
    /**
     * Native side decides the valid range; no check is made here.
     */
    public native void setVolume(float level);
    
    // Specifies whether sound is muted
    public native boolean getMutedEnabled();
    public native void setMutedEnabled(boolean enabled);
    
    // Specifies whether native language is used
    public native boolean isNativeLanguage();
    public native void useNativeLanguage(boolean enabled);
       
    // Specifies speed camera alert distance in meters
    public native float getSpeedCameraAlertDistance();
    /**
     * Distance is in meters, whatever DistanceUnits is set to.
     */
    public native void setSpeedCameraAlertDistance(float distanceInMeters);
        
    // Specifies speed camera categories
    public native POICategory[] getSpeedCameraCategories();
    
    // Specifies road event categories
    public native POICategory[] getRoadEventCategories();
        
    // Set value indicating whether POI items are drawn on map
    public native boolean getDrawPoiOnMapEnabled();
    public native void setDrawPoiOnMapEnabled(boolean enabled);
    
    // Get poi category information
    public native POICategory[] getPoiCategories();
    
    // Check for poi category is presented in category list
    public native boolean getPoiCategoryExist(int categoryId);
    
    // Get POI category name for specified category id
    public native String getPoiCategoryName(int categoryId);
    
    // Set POI category name for specified category id
    public native void setPoiCategoryName(int categoryId, String name);
    
    // Get POI category icon for specified category id
    public native Bitmap getPoiCategoryIcon(int categoryId);
    
    // Get POI category zoom level for specified category id
    public native int getPoiCategoryZoomLevel(int categoryId);
    
    // Set POI category zoom level for specified category id
    public native void setPoiCategoryZoomLevel(int categoryId, int zoomLevel);
    
    // Show or hide POI category for specified category id
    public native void setPoiCategoryDisplayedOnMap(int categoryId, boolean isDisplayed);
    
    // Check for POI category is displayed on map for specified category id
    public native boolean getPoiCategoryDisplayedOnMap(int categoryId);
    
    // Change displaying of several POI categories on map at once
    public native void setPoiCategoriesDisplayedOnMap(int[] categoryIds, boolean isDisplayed);

    // Set value indicating whether road events are drawn on map
    public native boolean getDrawEventsOnMapEnabled();
    public native void setDrawEventsOnMapEnabled(boolean enabled);
    
    // Set value indicating whether traffic is enabled
    public native boolean getTrafficEnabled();
    public native void setTrafficEnabled(boolean enabled);
    
    // Set value indicating whether traffic is used in route calculation
    public native boolean getUseTrafficInRouting();
    public native void setUseTrafficInRouting(boolean enabled);
        
    // Specifies when speed camera alerts are displayed
    public TelvaVikSettings.SpeedCameraAlertMode getSpeedCameraAlertMode() { return SpeedCameraAlertMode.FromInt(GetSpeedCameraAlertMode()); }
    /**
     * A null mode throws NullPointerException before reaching native code.
     */
    public void setSpeedCameraAlertMode(TelvaVikSettings.SpeedCameraAlertMode mode) { SetSpeedCameraAlertMode(mode.ToInt()); }
    
    // Specifies whether speed camera voice waring will be played
    public native boolean getSpeedCameraVoiceWarningEnabled();
    public native void setSpeedCameraVoiceWarningEnabled(boolean enabled);
    
    // Specifies whether beep sound will be played when approaching speed camera
    public native boolean getSpeedCameraBeepSoundEnabled();
    public native void setSpeedCameraBeepSoundEnabled(boolean enabled);
    
    // Set value indicating whether alerts on speeding are enabled
    public native boolean getAlertOnSpeedingEnabled();
    public native void setAlertOnSpeedingEnabled(boolean enabled);    
    
    // Set value indicating whether autozoom is applied at directions
    public native boolean getAutozoomAtDirections();
    public native void setAutozoomAtDirections(boolean enabled);
    
    // Set value indicating whether map viewing position can be automatically scaled according to vehicle's speed
    public native boolean getAutozoomOnSpeed();
    public native void setAutozoomOnSpeed(boolean enabled);
    
    // Specifies whether auto-zoom is enabled or not
    public native boolean getAutozoomEnabled();
    public native void setAutozoomEnabled(boolean enabled);
    
    // Set interval period after which autozoom will resume
    public native float getAutozoomResumeInterval();
    public native void setAutozoomResumeInterval(float interval);
    
    // Specfies whether walking mode is enabled or not
    public native boolean getWalkingMode();
    public native void setWalkingMode(boolean enabled);     
    
    // Set value indicating whether position markers are drawn on map
    public native boolean getDrawPositionOnMapEnabled();
    public native void setDrawPositionOnMapEnabled(boolean enabled);
    
    // Set value indicating whether community active users are drawn on map
    public native boolean getDrawUsersOnMapEnabled();
    public native void setDrawUsersOnMapEnabled(boolean enabled);    
    
    // Specifies whether overlays are enabled to be drawn on map
    public native boolean getDrawOverlaysEnabled();
    public native void setDrawOverlaysEnabled(boolean enabled);

    // Set value indicating whether traffic is drawn on map
    public native boolean getDrawTrafficOnMap();
    public native void setDrawTrafficOnMap(boolean enabled);
    
    // Set value indicating whether speed cameras are drawn on map
    public native boolean getDrawSpeedCameraEnabled();
    public native void setDrawSpeedCameraEnabled(boolean enabled);
    
    
    // Specifies Driving 3D Cursor size ratio
    public native float getDriving3DCursorRatio();
    public native void setDriving3DCursorRatio(float ratio);
    
    // Specifies Driving 2D Cursor size ratio
    public native float getDriving2DCursorRatio();
    public native void setDriving2DCursorRatio(float ratio);
    
    // Specifies Walking Cursor size ratio
    public native float getWalkingCursorRatio();
    public native void setWalkingCursorRatio(float ratio);
    
    
    // Set value indicating whether avoiding of motorways should be set as option when generating routes
    public native boolean getAvoidMotorways();
    public native void setAvoidMotorways(boolean avoid);
    
    // Set value indicating whether avoiding of toll roads should be set as option when generating routes
    public native boolean getAvoidTollRoads();
    public native void setAvoidTollRoads(boolean avoid);
    
    // Returns whether night mode is active
    public native boolean isNight();
    
    // Saves current settings
    public native void save(); 
    
    // Select speech synthesis voice pack by index
    public native void selectVoicePack(int index);
    
    // Return index for currently selected voice pack
    public native int getSelectedVoicePackIndex();
    
    // Set view distance for map horizon
    public void setMapHorizonPosition(TelvaVikSettings.MapHorizonPosition position) { SetMapHorizonPosition(position.ToInt()); }
    
    // Get view distance set for map horizon
    public TelvaVikSettings.MapHorizonPosition getMapHorizonPosition() { return MapHorizonPosition.FromInt(GetMapHorizonPosition()); }

    // Specifies a route line colour in the following format: 0xAARRGGBB
    public native int getRouteLineColour();
    public native void setRouteLineColour(int colour);
    
    public native void setDirectionArrowColor(int fillColour, int borderColour);
    
    private native int GetRouteOptimization();
    private native void SetRouteOptimization(int routeOptimization);
    
    /**
     * An out-of-range stored value is clamped to Fastest or Shortest.
     */
    public RouteOptimization getRouteOptimization() { return RouteOptimization.FromInt(GetRouteOptimization()); }
    public void setRouteOptimization(RouteOptimization routeOptimization) { SetRouteOptimization(routeOptimization.ToInt()); }
    
    private native int GetVehicleType();
    private native void SetVehicleType(int vehicleType);
    
    public VehicleParameters getVehicleParameters() { return GetVehicleParameters(); }
    /**
     * A null argument or a null cargoType throws NullPointerException before the native call, so
     * nothing is partly written.
     */
    public void setVehicleParameters(VehicleParameters vehicleParameters)
    {
        SetVehicleParameters(
                vehicleParameters.heightInMeters, vehicleParameters.widthInMeters, vehicleParameters.lengthInMeters,
                vehicleParameters.weightInKg, vehicleParameters.weightPerAxleInKg, vehicleParameters.maximalSpeedInKmH,
                vehicleParameters.turningRadiusInMeters, vehicleParameters.numberOfAxles, vehicleParameters.cargoType.ToInt());
    }
    
    /**
     * An out-of-range stored value is clamped to Car or DeliveryTruck.
     */
    public VehicleType getVehicleType() { return VehicleType.FromInt(GetVehicleType()); };
    public void setVehicleType(VehicleType vehicleType) { SetVehicleType(vehicleType.ToInt()); };
    
    private native VehicleParameters GetVehicleParameters();
    private native void SetVehicleParameters(
            float heightInMeters, float widthInMeters, float lengthInMeters, float weightInKg, float weightPerAxleInKg,
            int maximalSpeedInKmH, float turningRadiusInMeters, int numberOfAxles, int cargoType);
    
    private native int GetSpeedCameraAlertMode();
    private native void SetSpeedCameraAlertMode(int mode);
    
    private native int GetMapHorizonPosition();
    private native void SetMapHorizonPosition(int position);
    
    private native int GetDistanceUnits();
    private native void SetDistanceUnits(int distanceUnits);

    /**
     * An out-of-range stored value is clamped to Meters or Miles.
     */
    public DistanceUnits getDistanceUnits() { return DistanceUnits.FromInt(GetDistanceUnits()); }
    public void setDistanceUnits(DistanceUnits distanceUnits) { SetDistanceUnits(distanceUnits.ToInt()); }
    
    private native Object[] GetVoicePacks();
    /**
     * The cast succeeds only if the native array's runtime type is VoicePack[]. A plain Object[]
     * throws ClassCastException even when every element is a VoicePack.
     */
    public VoicePack[] getVoicePacks() { return (VoicePack[])GetVoicePacks(); }
}
