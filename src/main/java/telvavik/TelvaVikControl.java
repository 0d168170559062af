/*
 * Defines the abstract Java face of a native navigation and map engine. It holds enums and data
 * holders that cross the native boundary, callback and listener types the engine reports through,
 * and abstract map, route, search and guidance operations that a concrete subclass implements. A
 * caller gets the single instance through create(), which refuses a second one while
 * NavigationSystem.getInstance() still returns an instance, so destroy() has to run before another
 * create(). Most enums turn integers into constants with a clamping FromInt, which relies on each
 * integer code matching the constant's declaration position. Several types hold a native handle,
 * either in a long field or through NativePointerHolder, and their getters are native. The few
 * concrete methods here only adapt arguments, such as lists into arrays or single values into
 * one-element arrays, before calling their abstract or native counterparts.
 */
package telvavik;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Pair;

import com.telvavik.sdk.ApiKeyType;
import com.telvavik.sdk.mapreports.MapReportType;

import mivono.android.navigationsystem.NavigationSystem;
import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import telvavik.speedcameras.NearPoiItemAlerter;

public abstract class TelvaVikControl {

    /**
     * Zero as a long item id, the same type as the ids returned by createPolylineOnMap,
     * createMarkerOnMap, createImageOnMap and getMarkerIdAtLocation, so results of those calls can
     * be compared against it.
     */
    public static final long INVALID_USER_ITEM_ID = 0;

    /**
     * Chooses how guidance reaches the user and is passed to setGuidanceOutput; codes 0 to 2 are
     * kept in value and returned by ToInt.
     */
    public enum GuidanceOutput {
        None(0),
        Voice(1),
        Text(2);

        private int value;

        GuidanceOutput(int value) {
            this.value = value;
        }

        /**
         * Unlike the clamping FromInt methods of the other enums, any code other than 1 or 2 falls
         * through to None: FromInt(7) and FromInt(-1) both give None, where a clamping version
         * would give Text for 7.
         */
        public static GuidanceOutput FromInt(int value) {
            switch (value) {
                case 0:
                default:
                    return None;
                case 1:
                    return Voice;
                case 2:
                    return Text;
            }
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Kind of a PoiItem as reported by its native GetPoiType; the codes run 0 to 11 in declaration
     * order, which both FromInt and toInt depend on, so new constants belong at the end with the
     * next code.
     */
    public enum PoiType {
        Point(0),
        Address(1),
        Postcode(2),
        PoiCompact(3),
        PoiComplete(4),
        Google(5),
        FoursquareCompact(6),
        FoursquareComplete(7),
        W3W(8),
        EventInfo(9),
        TripAdvisorCompact(10),
        TripAdvisorComplete(11);

        private int value;

        PoiType(int value) {
            this.value = value;
        }

        /**
         * Clamps the code into 0..length-1 before indexing values(), so out-of-range input never
         * throws: FromInt(-4) gives Point, FromInt(40) gives the last constant, and FromInt(8)
         * gives W3W.
         */
        static public PoiType FromInt(int value) {
            PoiType[] sct = values();
            return sct[Math.min(Math.max(value, 0), sct.length - 1)];
        }

        /**
         * Returns the ordinal rather than the value field; the two agree only while every
         * constant's value equals its position.
         */
        public int toInt() {
            return this.ordinal();
        }
    };

    /**
     * Alert category delivered by NotificationManagerEventListener.onNewObtaVexAlert; this enum
     * has FromInt but no ToInt, so only the int-to-enum direction exists here.
     */
    public enum ObtaVexType {
        Unknown(0),
        Fixed(1),
        Mobile(2),
        Redlight(3),
        RedlightSpeed(4),
        Average(5);

        private int value;

        ObtaVexType(int value) {
            this.value = value;
        }

        /**
         * Same clamping as PoiType.FromInt: FromInt(5) returns Average, FromInt(9) also returns
         * Average, and FromInt(-1) returns Unknown.
         */
        static public ObtaVexType FromInt(int value) {
            ObtaVexType[] sct = values();
            return sct[Math.min(Math.max(value, 0), sct.length - 1)];
        }
    };

    /**
     * Manoeuvre kinds used by Direction, NavigationInfo and
     * OnRouteEventListener.onDirectionUpdated; the codes 0 to 21 equal the declaration positions,
     * which FromInt relies on because it indexes values() with the code.
     */
    public enum DirectionType {
        None(0),
        Start(1),
        Finish(2),
        Continue(3),
        Straight(4),
        BearLeft(5),
        BearRight(6),
        KeepLeft(7),
        KeepRight(8),
        TurnLeft(9),
        TurnRight(10),
        UTurnLeft(11),
        UTurnRight(12),
        ExitLeft(13),
        ExitRight(14),
        JoinLeft(15),
        JoinRight(16),
        RoundaboutClockwise(17),
        RoundaboutAnticlockwise(18),
        TakeFerry(19),
        WaypointReached(20),
        ParkAndProceedByFoot(21);

        private int value;

        DirectionType(int value) {
            this.value = value;
        }

        DirectionType(DirectionType directionType) {
            this.value = directionType.ToInt();
        }

        /**
         * Clamps before indexing: FromInt(21) gives ParkAndProceedByFoot, FromInt(30) is clamped
         * to that same last constant, and any negative code yields None.
         */
        static public DirectionType FromInt(int value) {
            DirectionType[] dts = DirectionType.values();
            value = Math.min(Math.max(value, 0), dts.length - 1);
            return dts[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Road category reported by RoadInfo.getRoadClass; codes 0 to 5 equal positions, as FromInt
     * needs.
     */
    public enum RoadClass {
        Undefined(0),
        Motorways(1),
        PrimaryARoads(2),
        SecondaryARoads(3),
        BRoads(4),
        Unclassified(5);

        private int value;

        RoadClass(int value) {
            this.value = value;
        }

        RoadClass(RoadClass roadClass) {
            this.value = roadClass.ToInt();
        }

        /**
         * Clamps like the other FromInt methods: 4 gives BRoads, 12 gives Unclassified, and -2
         * gives Undefined.
         */
        public static RoadClass FromInt(int value) {
            RoadClass[] rcs = RoadClass.values();
            value = Math.min(Math.max(value, 0), rcs.length - 1);
            return rcs[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * How a road segment is used, reported by RoadInfo.getUsage; codes 0 to 3 equal positions.
     */
    public enum RoadUsage {
        Common(0),
        Ramp(1),
        Roundabout(2),
        Ferry(3);

        private int value;

        RoadUsage(int value) {
            this.value = value;
        }

        RoadUsage(RoadUsage roadUsage) {
            this.value = roadUsage.ToInt();
        }

        /**
         * FromInt(2) gives Roundabout, while 3 and any larger code give Ferry.
         */
        public static RoadUsage FromInt(int value) {
            RoadUsage[] ru = RoadUsage.values();
            value = Math.min(Math.max(value, 0), ru.length - 1);
            return ru[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Road-number sign style returned by RoadInfo.getRouteNumberSchemeType and passed to
     * getRouteNumberScheme to fetch drawing parameters; the 52 codes run 0 to 51 in declaration
     * order.
     */
    public enum RouteNumberSchemeType {
        Default(0),
        EURoute(1),
        UKMotorways(2),
        UKArterialRoads(3),
        UKOtherRoads(4),
        NldHighWay(5),
        NldNationalRoad(6),
        NldUnlockingRoad(7),
        GerAutobahn(8),
        GerHighway(9),
        FraAutoroute(10),
        FraNational(11),
        FraDeparntment(12),
        EspMotorway(13),
        EspNational(14),
        EspHighway(15),
        EspProvincial(16),
        EspLocal(17),
        RusAll(18),
        IsrMotorway(19),
        IsrNational(20),
        IsrRegional(21),
        IsrLocal(22),
        MusMotorways(23),
        MusArterialRoads(24),
        MusOtherRoads(25),
        CheAutobahn(26),
        CheHighway(27),
        BelRingWeg(28),
        BelAutoroute(29),
        BelNational(30),
        BelBretel(31),
        LuxAutoroute(32),
        LuxExpress(33),
        LuxNational(34),
        LuxLocal(35),
        DnkPrimaryRoute(36),
        DnkSecondaryRoute(37),
        DnkBypass(38),
        SweAll(39),
        ItaAutostrada(40),
        ItaStrada(41),
        ItaStradaComunale(42),
        TurMotorway(43),
        TurNational(44),
        TurLocal(45),
        UsaInterstateHighway(46),
        UsaUsHighway(47),
        UsaUsStateHighway(48),
        UsaInterstateBusinessLoop(49),
        UsaInterstateBusinessSpur(50),
        UsaInterstateBusinessRoad(51);

        private int value;

        RouteNumberSchemeType(int value) {
            this.value = value;
        }

        RouteNumberSchemeType(RouteNumberSchemeType schemeType) {
            this.value = schemeType.ToInt();
        }

        /**
         * FromInt(46) gives UsaInterstateHighway, FromInt(60) is clamped to
         * UsaInterstateBusinessRoad, and a negative code gives Default.
         */
        public static RouteNumberSchemeType FromInt(int value) {
            RouteNumberSchemeType[] rns = RouteNumberSchemeType.values();
            value = Math.min(Math.max(value, 0), rns.length - 1);
            return rns[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Progress or outcome of a route calculation, read with getRouteCalculationStatus and
     * delivered through RouteEventsListener.onRouteCalculationStatusUpdated; codes 0 to 9 follow
     * declaration order.
     */
    public enum RouteCalculationStatus {
        None(0),
        Started(1),
        Applied(2),
        ReadyToByApplied(3),
        Skipped(4),
        Failed_NoRouteFound(5),
        Failed_NoCurrentPosition(6),
        Failed_NoRoadNearWaypoint(7),
        Failed_ServerUnreachable(8),
        Canceled(9);

        private int value;

        RouteCalculationStatus(int value) {
            this.value = value;
        }

        /**
         * FromInt(5) gives Failed_NoRouteFound, and any code above 9 clamps to Canceled.
         */
        public static RouteCalculationStatus FromInt(int value) {
            RouteCalculationStatus[] rcs = RouteCalculationStatus.values();
            value = Math.min(Math.max(value, 0), rcs.length - 1);
            return rcs[value];
        }

        public int ToInt() {
            return value;
        }

        /**
         * Only the four Failed_ constants count as failures; Canceled, Skipped, None, Started,
         * Applied and ReadyToByApplied all return false, so a cancelled calculation has to be
         * checked for separately.
         */
        public boolean isFailed() {
            return this == Failed_NoRouteFound ||
                    this == Failed_NoCurrentPosition ||
                    this == Failed_NoRoadNearWaypoint ||
                    this == Failed_ServerUnreachable;
        }
    }

    /**
     * Why a calculation began, given to onRouteCalculationStarted and
     * onRouteCalculationStatusUpdated.
     */
    public enum RouteCalculationReason {
        NewRoutePlan(0),
        Rerouting(1),
        ReroutingCausedByTraffic(2);

        private int value;

        RouteCalculationReason(int value) {
            this.value = value;
        }

        /**
         * FromInt(2) yields ReroutingCausedByTraffic, and anything larger clamps to it as well,
         * while negative codes give NewRoutePlan.
         */
        public static RouteCalculationReason FromInt(int value) {
            RouteCalculationReason[] rcs = RouteCalculationReason.values();
            value = Math.min(Math.max(value, 0), rcs.length - 1);
            return rcs[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Road filter passed to snapPositionToRoad.
     */
    public enum SnappingType {
        AllRoads(0),
        PreferDriving(1),
        DrivingOnly(2);

        private int value;

        SnappingType(int value) {
            this.value = value;
        }

        /**
         * FromInt(1) gives PreferDriving, and codes of 2 or more give DrivingOnly.
         */
        public static SnappingType FromInt(int value) {
            SnappingType[] stypes = SnappingType.values();
            value = Math.min(Math.max(value, 0), stypes.length - 1);
            return stypes[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Speed unit of a country inside CountryInfo; FromInt clamps, so any code of 1 or more means
     * MilesPerHour.
     */
    public enum CountrySpeedUnits {
        KilometersPerHour(0),
        MilesPerHour(1);

        private int value;

        CountrySpeedUnits(int value) {
            this.value = value;
        }

        public static CountrySpeedUnits FromInt(int value) {
            CountrySpeedUnits[] sus = CountrySpeedUnits.values();
            value = Math.min(Math.max(value, 0), sus.length - 1);
            return sus[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Distance unit of a country inside CountryInfo.
     */
    public enum CountryDistanceUnits {
        Kilometers(0),
        MilesAndFeets(1),
        MilesAndYards(2);

        private int value;

        CountryDistanceUnits(int value) {
            this.value = value;
        }

        /**
         * FromInt(2) gives MilesAndYards, and larger codes clamp to it.
         */
        public static CountryDistanceUnits FromInt(int value) {
            CountryDistanceUnits[] dus = CountryDistanceUnits.values();
            value = Math.min(Math.max(value, 0), dus.length - 1);
            return dus[value];
        }

        public int ToInt() {
            return value;
        }
    }

    /**
     * Kind of match delivered with each onAddressLookupItemAdded call; it has no value field, so
     * FromInt indexes by position and clamps, sending any code of 9 or more to Unknown.
     */
    public enum RecordType {
        CityCenter,
        CityType1,
        CityType2,
        CityType3,
        CityType4,
        CityType5,
        PostCode,
        RoadName,
        POI,
        Unknown;

        public static RecordType FromInt(int value) {
            RecordType[] rts = RecordType.values();
            value = Math.min(Math.max(value, 0), rts.length - 1);
            return rts[value];
        }
    }

    /**
     * Output width option for formatSpeed and formatDistance.
     */
    public enum UnitFormatWidth {
        Wide,
        Short,
        Narrow;

        /**
         * values() builds a new array on every call, so the array is built once here and reused by
         * each FromInt call.
         */
        private static final UnitFormatWidth values[] = values();

        public static UnitFormatWidth FromInt(int value) {
            value = Math.min(Math.max(value, 0), values.length - 1);
            return values[value];
        }

        public int ToInt() {
            return ordinal();
        }
    }

    public enum DistanceUnits {
        Meters,
        Kilometers,
        Yards,
        Miles;

        private static final DistanceUnits values[] = values();

        /**
         * FromInt(3) gives Miles, FromInt(5) is clamped to Miles, and FromInt(-1) gives Meters.
         */
        public static DistanceUnits FromInt(int value) {
            value = Math.min(Math.max(value, 0), values.length - 1);
            return values[value];
        }

        public int ToInt() {
            return ordinal();
        }
    }

    public enum SpeedUnits {
        KilometersPerHour,
        MilesPerHour,
        MetersPerSecond;

        private static final SpeedUnits values[] = values();

        /**
         * FromInt(2) gives MetersPerSecond, and negative codes give KilometersPerHour.
         */
        public static SpeedUnits FromInt(int value) {
            value = Math.min(Math.max(value, 0), values.length - 1);
            return values[value];
        }

        public int ToInt() {
            return ordinal();
        }
    }

    /**
     * Mutable longitude/latitude pair whose fields are public; the two-argument constructor takes
     * longitude first, and the default one sits at 0,0.
     */
    public final static class MapCoord {
        public double lon;
        public double lat;

        public MapCoord() {
            lon = 0;
            lat = 0;
        }

        public MapCoord(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        /**
         * Hands this point and snd to the native GetDistanceBetween in longitude, latitude order;
         * snd must be non-null, because its fields are read before the call.
         */
        public double getDistanceTo(MapCoord snd) {
            return GetDistanceBetween(lon, lat, snd.lon, snd.lat);
        }

        /**
         * Prints latitude before longitude with six decimals, the reverse of the constructor
         * order, and fixes Locale.US so the decimal separator is a dot on any device: new
         * MapCoord(13.4, 52.5) prints MapCoord(52.500000, 13.400000).
         */
        @Override
        public String toString() {
            return String.format(Locale.US, "MapCoord(%.6f, %.6f)", lat, lon);
        }

        private native double GetDistanceBetween(double lon1, double lat1, double lon2, double lat2);
    }

    /**
     * Longitude/latitude box described by its minimum and maximum corners; nothing here checks
     * that the minima lie below the maxima.
     */
    public final static class MapRectangle {
        public double minLon;
        public double minLat;
        public double maxLon;
        public double maxLat;

        public MapRectangle() {
            maxLat = 0;
            minLat = 0;
            minLon = 0;
            maxLon = 0;
        }

        public MapRectangle(double minLon, double minLat, double maxLon, double maxLat) {
            this.minLon = minLon;
            this.minLat = minLat;
            this.maxLon = maxLon;
            this.maxLat = maxLat;
        }

        /**
         * Builds the smallest box that holds both rectangles by taking the lower minima and the
         * higher maxima, leaving both inputs unchanged: (0,0,2,2) united with (1,-1,3,1) gives
         * (0,-1,3,2).
         */
        public MapRectangle GetUnionWith(MapRectangle rect) {
            return new MapRectangle(Math.min(minLon, rect.minLon),
                    Math.min(minLat, rect.minLat),
                    Math.max(maxLon, rect.maxLon),
                    Math.max(maxLat, rect.maxLat));
        }

        /**
         * Averages each pair of bounds, and passes longitude first as MapCoord expects: the box
         * (0,0,2,4) has its centre at longitude 1, latitude 2.
         */
        public MapCoord getCenter() {
            return new MapCoord((maxLon + minLon) * 0.5, (maxLat + minLat) * 0.5);
        }
    }

    /**
     * Turn list whose size, entries and distance to the current direction all come from native
     * methods; it is handed out by getDirectionList and by
     * OnRouteEventListener.onDirectionListCreated.
     */
    public final static class DirectionList {
        native public double getDistanceToCurrentDirection();

        native public int getSize();

        native public Direction get(int index);
    }

    /**
     * One manoeuvre with its road name, distance from the previous manoeuvre and roundabout data;
     * the default constructor gives an empty name and DirectionType.None rather than nulls.
     */
    public final static class Direction {
        public String roadName;
        public float distanceFromPrevDirection;
        public DirectionType directionType;
        public int roundaboutAngle;
        public int roundaboutExitNumber;

        public Direction() {
            roadName = "";
            distanceFromPrevDirection = 0;
            directionType = DirectionType.None;
            roundaboutAngle = 0;
            roundaboutExitNumber = 0;
        }

        /**
         * Takes the direction as an int code and converts it through DirectionType.FromInt, so an
         * out-of-range code becomes None or ParkAndProceedByFoot instead of failing.
         */
        public Direction(String roadName,
                         float distanceFromPrevDirection,
                         int directionType,
                         int roundaboutAngle,
                         int roundaboutExitNumber) {
            this.roadName = roadName;
            this.distanceFromPrevDirection = distanceFromPrevDirection;
            this.directionType = DirectionType.FromInt(directionType);
            this.roundaboutAngle = roundaboutAngle;
            this.roundaboutExitNumber = roundaboutExitNumber;
        }
    }

    /**
     * View of the current guidance values returned by getNavigationInfo; each distance, time and
     * speed getter names its unit, and destroy() sits in the contract beside the getters.
     */
    public interface NavigationInfo {
        void destroy();

        RoadInfo getCurrentRoadInfo();

        RoadInfo getNextRoadInfo();

        DirectionType getDirectionType();

        int getSpeedLimitInKmH();

        int getSpeedInKmH();

        int getTimeToDestinationInSeconds();

        int getDistanceToDestinationInMeters();

        int getDistanceToDirectionInMeters();

        int getPassedDistanceInMeters();

        int getRoundAboutAngleInDegrees();

        int getRoundAboutExitNumber();

        String getMotorwayExitNumber();

        String getCountryCode();

        boolean isTrafficInfoDownloadFinished();
    }

    /**
     * Name, number and classification of a road, reached through NavigationInfo.getCurrentRoadInfo
     * and getNextRoadInfo; the result of getRouteNumberSchemeType is the argument
     * getRouteNumberScheme takes.
     */
    public interface RoadInfo {
        void destroy();

        String getName();

        String getNumber();

        RoadUsage getUsage();

        RoadClass getRoadClass();

        RouteNumberSchemeType getRouteNumberSchemeType();
    }

    /**
     * Drawing parameters for a road-number sign, returned by getRouteNumberScheme; the no-argument
     * constructor leaves the path and both Rect fields null.
     */
    public final static class RouteNumberScheme {
        public String backgroundImagePath;
        public Rect fixedBorder;
        public int textColor;
        public Rect textPadding;
        public int minWidthToHeightRatio;

        public RouteNumberScheme() {
        }

        /**
         * The parameter order puts textColor before fixedBorder, unlike the field order, so
         * positional calls must follow this signature.
         */
        public RouteNumberScheme(String backgroundImagePath,
                                 int textColor,
                                 Rect fixedBorder,
                                 Rect textPadding,
                                 int minWidthToHeightRatio
        ) {
            this.backgroundImagePath = backgroundImagePath;
            this.textColor = textColor;
            this.fixedBorder = fixedBorder;
            this.textPadding = textPadding;
            this.minWidthToHeightRatio = minWidthToHeightRatio;
        }
    }

    /**
     * Postal address parts; the default constructor fills every field with an empty string, which
     * toString depends on, because it calls isEmpty on each field.
     */
    public final static class Address {
        public String country;
        public String county;
        public String city;
        public String adminHierarchy;
        public String street;
        public String roadNumber;
        public String houseNumber;
        public String postalCode;

        public Address() {
            country = "";
            county = "";
            city = "";
            adminHierarchy = "";
            street = "";
            roadNumber = "";
            houseNumber = "";
            postalCode = "";
        }

        /**
         * Stores the given strings as they are; passing null for any of them makes a later
         * toString throw a NullPointerException.
         */
        public Address(String country,
                       String county,
                       String city,
                       String adminHierarchy,
                       String street,
                       String roadNumber,
                       String houseNumber,
                       String postalCode
        ) {
            this.country = country;
            this.county = county;
            this.city = city;
            this.adminHierarchy = adminHierarchy;
            this.street = street;
            this.roadNumber = roadNumber;
            this.houseNumber = houseNumber;
            this.postalCode = postalCode;
        }

        /**
         * Appends only the non-empty parts, each as a tagged pair, and puts the admin hierarchy
         * last even though it is declared fourth: an address holding only city Springfield and
         * postcode 1234 prints Address[ <city: Springfield> <postcode: 1234> ].
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Address[");
            if (!country.isEmpty()) {
                sb.append(" <country: ");
                sb.append(country);
                sb.append(">");
            }
            if (!county.isEmpty()) {
                sb.append(" <county: ");
                sb.append(county);
                sb.append(">");
            }
            if (!city.isEmpty()) {
                sb.append(" <city: ");
                sb.append(city);
                sb.append(">");
            }
            if (!street.isEmpty()) {
                sb.append(" <street: ");
                sb.append(street);
                sb.append(">");
            }
            if (!roadNumber.isEmpty()) {
                sb.append(" <road: ");
                sb.append(roadNumber);
                sb.append(">");
            }
            if (!houseNumber.isEmpty()) {
                sb.append(" <house: ");
                sb.append(houseNumber);
                sb.append(">");
            }
            if (!postalCode.isEmpty()) {
                sb.append(" <postcode: ");
                sb.append(postalCode);
                sb.append(">");
            }
            if (!adminHierarchy.isEmpty()) {
                sb.append(" <hierarchy: ");
                sb.append(adminHierarchy);
                sb.append(">");
            }
            sb.append(" ]");

            return sb.toString();
        }
    }

    /**
     * Place or search result backed by a native object whose handle sits in nativePointer; the
     * public constructor leaves the handle at zero, and every getter except getType and
     * getMapReportType is native.
     */
    public final static class PoiItem {
        private long nativePointer = 0;

        /**
         * Takes an existing native handle; being private, only code inside TelvaVikControl or
         * native code can call it.
         */
        private PoiItem(long nativePointer) {
            this.nativePointer = nativePointer;
        }

        public PoiItem() {
        }

        /**
         * Maps the native integer code through PoiType.FromInt, so an unknown code clamps to Point
         * or to the last constant instead of throwing.
         */
        public PoiType getType() {
            return PoiType.FromInt(GetPoiType());
        }

        /**
         * Object.finalize is overridden by a native method, so whatever the native side does with
         * this item's handle runs at finalization.
         */
        public native void finalize();

        public native MapCoord getLocation();

        public native String getName();

        public native Address getAddress();

        public native String getDescription();

        public native String getAreaName();

        public native String getDisplayAddress();

        public native int getPrimaryCategory();

        public native int[] getCategories();

        public native String getId();

        public native boolean isAddressApproximate();

        public native PoiItemSpecialOffer getSpecialOffer();

        public native PoiItemUrl[] getUrls();

        public native PoiItemUrl[] getTrackingUrls();

        public native PoiItemPhoneNumber[] getPhoneNumbers();

        public native PoiItemComment[] getComments();

        public native String[] getImageUrls();

        public native boolean isMapReport();
        /**
         * Converts the native report code with MapReportType.fromInt from the SDK's mapreports
         * package.
         */
        public MapReportType getMapReportType() {
            return MapReportType.fromInt(GetMapReportType());
        }

        public native boolean isUser();
        public native String getUserAvatarPath();

        private native int GetPoiType();
        private native int GetMapReportType();
    }

    /**
     * Native-backed result list whose length is kept on the Java side, so get can reject bad
     * indexes before any native call.
     */
    public final static class PoiItemsArray {
        private long nativePointer;
        private int size;

        /**
         * An empty list with size 0 and a zero handle, on which every get call throws.
         */
        public PoiItemsArray() {
            nativePointer = 0;
            size = 0;
        }

        private PoiItemsArray(long nativePointer, int size) {
            this.nativePointer = nativePointer;
            this.size = size;
        }

        public native void finalize();

        /**
         * Throws TelvaVikException when the handle is zero or the index lies outside 0..size-1:
         * with size 3, get(2) reaches GetPOI, but get(3) and get(-1) throw. GetPOI returns Object,
         * which is cast to PoiItem.
         */
        public PoiItem get(int index) {
            if (nativePointer == 0 || index < 0 || index >= size) {
                throw new TelvaVikException("POI item index is out of range!");
            }

            return (PoiItem) GetPOI(nativePointer, index);
        }

        public int getSize() {
            return size;
        }

        private native Object GetPOI(long nativePointer, int index);
    }

    /**
     * Kind of a PoiItemPhoneNumber; fromInt and toInt are private, so the conversion is used only
     * inside this class's code.
     */
    public enum PhoneType {
        PHONE,
        FAX,
        MOBILE;

        private static final PhoneType[] values = PhoneType.values();

        /**
         * Indexes the cached array without clamping, so a code outside 0..2 throws
         * ArrayIndexOutOfBoundsException instead of mapping to an edge constant.
         */
        private static PhoneType fromInt(int value) {
            return values[value];
        }

        private int toInt() {
            return this.ordinal();
        }
    }

    /**
     * Phone entry of a PoiItem, as returned by getPhoneNumbers; the handle goes to
     * NativePointerHolder, and destroy(long) is the native release method it overrides.
     */
    public final static class PoiItemPhoneNumber extends NativePointerHolder {
        protected PoiItemPhoneNumber(long nativePointer) {
            super(nativePointer);
        }

        @Override
        protected native void destroy(long nativePointer);

        /**
         * Converts the native int through PhoneType.fromInt, which does no range check.
         */
        public PhoneType getType() {
            return PhoneType.fromInt(getTypeInt());
        }

        private native int getTypeInt();

        public native String getNationalNumber();

        public native String getFormattedNumber();

        public native String getDescription();

        public native int getCountryCode();

        public native String getRegion();

    }

    /**
     * Web link of a PoiItem, as returned by getUrls and getTrackingUrls; the handle is held by
     * NativePointerHolder and every getter is native.
     */
    public final static class PoiItemUrl extends NativePointerHolder {
        protected PoiItemUrl(long nativePointer) {
            super(nativePointer);
        }

        @Override
        protected native void destroy(long nativePointer);

        public native String getUrl();

        public native String getDescription();

        public native String getDisplayText();


        public native boolean isMobile();

    }

    /**
     * User comment attached to a PoiItem, as returned by getComments, read entirely through native
     * getters.
     */
    public final static class PoiItemComment extends NativePointerHolder {
        protected PoiItemComment(long nativePointer) {
            super(nativePointer);
        }

        @Override
        protected native void destroy(long nativePointer);

        public native String getUserName();

        public native String getAvatarName();

        public native String getText();

    }

    /**
     * Offer attached to a PoiItem through getSpecialOffer; its text, link and start and end times
     * all come from native getters.
     */
    public final static class PoiItemSpecialOffer extends NativePointerHolder {
        protected PoiItemSpecialOffer(long nativePointer) {
            super(nativePointer);
        }

        @Override
        protected native void destroy(long nativePointer);

        public native String getMessage();

        public native String getTitle();

        public native String getUrl();

        public native int getStartTime();

        public native int getEndTime();
    }

    /**
     * Days, hours and minutes as separate strings, returned by formatTimePeriodForPronouncing; the
     * private constructor limits creation to TelvaVikControl's own code or native code, and the
     * final fields fix the values once built.
     */
    public static final class FormattedTimePeriod {
        public final String days;
        public final String hours;
        public final String minutes;

        private FormattedTimePeriod(String days, String hours, String minutes) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
        }
    }

    /**
     * Description of an app-defined POI category with its icon as raw RGBA bytes and pixel size,
     * built only through Builder and passed in a list to importPoiCategories.
     */
    public static class CustomPoiCategory {
        public final int id;
        public final String name;
        public final boolean showOnMap;
        public final int zoomLevel;
        public final float scale;
        public final byte[] imageDataRgba32;
        public final int imageWidth;
        public final int imageHeight;

        /**
         * Collects the values with defaults of shown on map, zoom level 12 and scale 1; the
         * constructor converts the image at once, so a drawable that cannot be read fails when the
         * Builder is created, not in build().
         */
        public static class Builder {
            int id;
            String name;
            boolean showOnMap = true;
            int zoomLevel = 12;
            float scale = 1f;
            byte[] imageDataRgba32;
            int imageWidth;
            int imageHeight;

            public Builder(int id, String name, Drawable image) {
                this.id = id;
                this.name = name;
                setImage(image);
            }

            /**
             * Converts the drawable with NavigationSystem.drawableToRgbaBytes and keeps the pixel
             * array, width and height; a null result is turned into an IllegalArgumentException.
             */
            private void setImage(Drawable image) {
                NavigationSystem.ImageData imageData = NavigationSystem.drawableToRgbaBytes(image);
                if (imageData == null) {
                    throw new IllegalArgumentException("Could not read drawable");
                }
                imageDataRgba32 = imageData.pixels.array();
                imageWidth = imageData.width;
                imageHeight = imageData.height;
            }

            /**
             * Each setter returns the same Builder, so calls can be chained before build().
             */
            public Builder setShowOnMap(boolean showOnMap) {
                this.showOnMap = showOnMap;
                return this;
            }

            public Builder setZoomLevel(int zoomLevel) {
                this.zoomLevel = zoomLevel;
                return this;
            }

            public Builder setScale(float scale) {
                this.scale = scale;
                return this;
            }

            /**
             * Each call makes a new CustomPoiCategory from the builder's current values; the image
             * byte array reference is assigned, not copied, so the builder and every category it
             * builds share the same array.
             */
            public CustomPoiCategory build() {
                return new CustomPoiCategory(this);
            }
        }

        private CustomPoiCategory(Builder builder) {
            this.id = builder.id;
            this.name = builder.name;
            this.showOnMap = builder.showOnMap;
            this.zoomLevel = builder.zoomLevel;
            this.scale = builder.scale;
            this.imageDataRgba32 = builder.imageDataRgba32;
            this.imageWidth = builder.imageWidth;
            this.imageHeight = builder.imageHeight;
        }
    }

    /**
     * Callbacks
     */
    public abstract static class ReverseLookupCallback {
        /**
         * Native handle made by init() during construction and kept final; cancelLookup and
         * finalize are native instance methods and take no handle argument.
         */
        private final long nativePointer;

        /**
         * The handle is created here, so a subclass instance has it before it is ever passed to
         * startReverseLookup.
         */
        public ReverseLookupCallback() {
            nativePointer = init();
        }

        private native long init();

        public native void cancelLookup();

        public abstract void onReverseLookupItemAdded(PoiItem item);

        public abstract void onReverseLookupFinished();

        public native void finalize();
    }

    public abstract static class PoiLookupCallback {
        /**
         * Native handle set once by init() in the constructor, following the same pattern as
         * ReverseLookupCallback.
         */
        private final long nativePointer;

        public PoiLookupCallback() {
            nativePointer = init();
        }

        private native long init();

        public native void cancelLookup();

        public abstract void onPoiLookupItemAdded(PoiItem item);

        public abstract void onPoiLookupFinished();

        public native void finalize();
    }

    public abstract static class AddressLookupCallback {
        /**
         * Native handle set once by init() in the constructor; this callback is the one passed to
         * startAddressLookup.
         */
        private final long nativePointer;

        public AddressLookupCallback() {
            nativePointer = init();
        }

        private native long init();

        public native void cancelLookup();

        /**
         * Each match comes with its distance from the start, its coordinate and its RecordType,
         * besides the PoiItem.
         */
        public abstract void onAddressLookupItemAdded(PoiItem item, double distanceFromStart, MapCoord coord, RecordType type);

        public abstract void onAddressLookupFinished();

        public native void finalize();
    }

    /**
     * Callback for getFullPoiInfo that keeps its native handle through NativePointerHolder rather
     * than its own field, unlike the three lookup callbacks above.
     */
    public abstract static class FullPoiInfoCallback extends NativePointerHolder {
        protected FullPoiInfoCallback() {
            // create() must be static, because it runs inside the super(...) argument before the
            // instance exists, where no instance method may be called.
            super(create());
        }

        private static native long create();

        @Override
        protected native void destroy(long nativePointer);

        public native void cancel();

        public abstract void onFinished(boolean success, PoiItem item);

        public abstract void onCanceled();
    }

    /**
     * Listeners
     */
    public static interface AudioEventListener {
        /**
         * Receives a flag on start and on finish of audio playback; the meaning of each flag is
         * given only by its name.
         */
        void onStartPlaying(boolean performPrerequisiteActions);

        void onFinishPlaying(boolean releaseFocus);
    }

    public static interface OnRouteEventListener {
        /**
         * Carries the current and next manoeuvre, three distances as ints, the next road name, the
         * roundabout angle, the position as float latitude and longitude, and the GPS system time
         * as a long.
         */
        void onDirectionUpdated(DirectionType curDirection,
                                DirectionType nextDirection,
                                int distanceToDirection,
                                int distanceToPassedDirection,
                                int distanceToDestination,
                                String nextRoadName,
                                float roundaboutAngle,
                                float latitude,
                                float longitude,
                                long GPSsystemTime);

        void onDirectionListCreated(DirectionList directionList);

        void onArrivalPointReached(boolean isFinalDestination);

        void onWaypointPassed();

        void onDemoRouteStarted();

        void onDemoRouteFinished();
    }

    public static interface GuidanceCallback {
        /**
         * Receives guidance text; it is installed with setTextGuidanceCallback.
         */
        void prononceText(String text);
    }

    public static interface ControlEventListener {
        /**
         * Lifecycle of the control; onControlInitializationFailed reports a
         * ControlInitializationError value.
         */
        void onControlInitialized();

        void onControlInitializationFailed(ControlInitializationError error);

        void onResourcesPreparationStarted();

        void onResourcesPreparationFinished();

        void onSettingsUpdated();
    }

    public static interface NotificationManagerEventListener {
        /**
         * The alert opens with a distance and an ObtaVexType and closes through a call that
         * carries no data.
         */
        void onNewObtaVexAlert(float distanceToCamera, ObtaVexType panCameraType);

        void onCloseObtaVexAlert();
    }

    public static interface ObjectsAheadDetectorEventListener {
        /**
         * The obstacle type is a plain String, not an enum, and comes with a float distance.
         */
        void onObstacleAhead(String obstacleType, float distanceToObstacle);

        void onObstaclePassed();
    }

    public static interface MapControlEventListener {
        /**
         * Map gesture and position events; moving, zooming and rotating each come as started,
         * iteration and stopped calls, touches carry screen Points, and movement and position
         * carry MapCoords.
         */
        void onGpsPositionReceived(Location location, MapCoord coord);

        void onExtrapolatedPositionChanged(MapCoord position);

        void onPoiSelected(PoiItem poi);

        void onMapRelease(Point centerPosOnScreen);

        void onMapPress(Point touchedPosOnScreen);

        void onSingleTapOnMap(Point touchedPosOnScreen);

        void onDoubleTapOnMap(Point touchedPosOnScreen);

        void onLongPressOnMap(Point touchedPosOnScreen);

        void onMovingStarted();

        void onMovingIteration(MapCoord mapCenter);

        void onMovingStopped(MapCoord mapCenter);

        void onZoomingStarted();

        void onZoomingIteration(float zoomValue);

        void onZoomingStopped(float zoomValue);

        void onRotatingStarted();

        void onRotatingIteration(float mapBearing);

        void onRotatingStopped(float mapBearing);

        void onSnappingChanged(boolean isSnappedToGps);
    }

    public interface HudEventsListener {
        /**
         * Each method reports a single changed value, except onNavigationInfoUpdated, which
         * carries no argument.
         */
        void onShouldDrawTrafficOnMapChanged(boolean shouldDrawTrafficOnMap);

        void onCountryIso3CodeChanged(String countryIso3Code);

        void onIsGpsEnabledChanged(boolean isGpsEnabled);

        void onIsSecondaryDisplayConnectedChanged(boolean isSecondaryDisplayConnected);

        void onIsReroutingChanged(boolean isRerouting);

        void onIsNightModeChanged(boolean isNightModeOn);

        void onNavigationInfoUpdated();
    }

    public interface TrafficJamOnRouteEventListener {
        void onBitmapUpdated(Bitmap result);
    }

    public interface RouteEventsListener {
        void onRouteCalculationStarted(RouteCalculationReason calculationReason);

        /**
         * Carries the status and reason enums, the count of routes calculated, a completion flag
         * and the route indexes as an int array.
         */
        void onRouteCalculationStatusUpdated(RouteCalculationStatus calculationStatus,
                                             RouteCalculationReason calculationReason,
                                             int routesCalculated,
                                             boolean completed,
                                             int[] routeIndexes);

        void onRouteCleared();

        /**
         * Reports whether traffic caused the reroute, together with the fastest and current road
         * times in seconds.
         */
        void onReroutingByTrafficSucceeded(boolean isReroutingDueToTraffic,
                                           int fastestRoadTimeSec,
                                           int currentRoadTimeSec);
    }

    public interface PoiEventListener {
        void onPoiCategoriesUpdated();
    }

    public interface RenderingCompletedListener {
        void onRenderingCompleted();
    }

    public interface UserItemsOnMapEventListener {
        /**
         * Reports a changed item by its long id, the same type of id the create...OnMap methods
         * return.
         */
        void onUserItemChanged(long itemId);
    }

    /**
     * Summary of one calculated route, as returned by getRouteInfo; the default constructor
     * creates a MapCoord at 0,0 for marker, so a default instance never holds a null marker.
     */
    public static final class RouteInfo {
        public String name;
        public MapCoord marker;
        public double length;
        public float routeTime;
        public boolean hasTollRoads;
        public boolean routeHasTraffic;

        public RouteInfo() {
            name = "";
            length = 0;
            routeTime = 0;
            marker = new MapCoord();
            hasTollRoads = false;
            routeHasTraffic = false;
        }

        /**
         * The last parameter is named hasTraffic but fills routeHasTraffic.
         */
        public RouteInfo(String name, double length, float routeTime, MapCoord marker, boolean hasTollRoads, boolean hasTraffic) {
            this.name = name;
            this.length = length;
            this.routeTime = routeTime;
            this.marker = marker;
            this.hasTollRoads = hasTollRoads;
            this.routeHasTraffic = hasTraffic;
        }
    }

    /**
     * Return type of snapPositionToRoad; the default instance has snapped false, heading 0 and a
     * 0,0 coordinate.
     */
    public static class SnappingResult {
        public MapCoord coord;
        public float heading;
        public boolean snapped;

        public SnappingResult() {
            coord = new MapCoord();
            heading = 0;
            snapped = false;
        }

        public SnappingResult(MapCoord coord, float heading, boolean snapped) {
            this.coord = coord;
            this.heading = heading;
            this.snapped = snapped;
        }
    }

    /**
     * Country data returned by both getCountryInfo overloads; the default constructor assumes
     * km/h, kilometres and right-hand traffic with an empty ISO3 code.
     */
    public static class CountryInfo {
        public String iso3Code;
        public CountrySpeedUnits speedUnits;
        public CountryDistanceUnits distanceUnits;
        public boolean isRightHandTraffic;

        public CountryInfo() {
            iso3Code = "";
            speedUnits = CountrySpeedUnits.KilometersPerHour;
            distanceUnits = CountryDistanceUnits.Kilometers;
            isRightHandTraffic = true;
        }

        public CountryInfo(String iso3Code,
                           CountrySpeedUnits speedUnits,
                           CountryDistanceUnits distanceUnits,
                           boolean isRightHandTraffic) {
            this.iso3Code = iso3Code;
            this.speedUnits = speedUnits;
            this.distanceUnits = distanceUnits;
            this.isRightHandTraffic = isRightHandTraffic;
        }
    }

    /**
     * Keeps a single live instance: if NavigationSystem.getInstance() is non-null an
     * IllegalStateException is thrown. Otherwise a NavigationSystem built from the context and the
     * ApiKeyType-to-token map is returned under this abstract type.
     */
    public static TelvaVikControl create(Context context, Map<ApiKeyType, String> tokens) {
        if (NavigationSystem.getInstance() != null) {
            throw new IllegalStateException("Only one instance of TelvaVikControl can exist at a time, did you forget to call destroy()?");
        }
        return new NavigationSystem(context, tokens);
    }

    /**
     * @return A new instance of TelvaVikSettings.
     */
    public static TelvaVikSettings getSettings() {
        // Each call returns a fresh TelvaVikSettings object, so two calls never hand back the same
        // instance.
        return new TelvaVikSettings();
    }

    /**
     * Returns the version name of the SDK.
     *
     * @return The version name of the SDK.
     */
    public static String getVersionName()
    {
        return "2.16.0";
    }

    /**
     * Returns the version code of the SDK.
     *
     * @return The version code of the SDK.
     */
    public static int getVersionCode()
    {
        return 628;
    }

    /**
     * Returns the version control system revision of the SDK.
     *
     * @return The version control system revision of the SDK.
     */
    public static String getVcsRevision()
    {
        return "cc0519b04f194f86933aeffb092cc05759a83352";
    }

    /**
     * The error message in create() points callers here before a second create().
     */
    abstract public void destroy();

    abstract public void onConfigurationChanged(Configuration newConfig);

    abstract public void resume();

    abstract public void pause();

    /**
     * Passes false for disableMapSnappingToGps, so the no-argument start keeps map snapping
     * enabled.
     */
    public void start() {
        start(false);
    }

    abstract public void start(boolean disableMapSnappingToGps);

    abstract public void throwNativeException(String errorMsg);

    abstract public String getUniqueID();

    abstract public void setLocation(Location location);

    abstract public void setLocationUpdatesEnabled(boolean isEnabled);

    /**
     * Deprecated and final, it only forwards to getCurrentPosition, so subclasses change the
     * behaviour there.
     */
    @Deprecated
    final public MapCoord getGpsPosition() {
        return getCurrentPosition();
    }

    abstract public MapCoord getCurrentPosition();

    abstract public void setCurrentPosition(MapCoord coord);

    abstract public MapCoord getMapCenter();

    abstract public void setMapCenter(MapCoord coord);

    abstract public int getMapDetailLevel();

    abstract public float getMapZoom();

    abstract public void setMapZoom(float zoomValue);

    abstract public void setMapZoomAroundPoint(float zoomValue, Point zoomCentralPoint);

    abstract public float getMapRotation();

    abstract public void setMapRotation(float bearing);

    abstract public void setMapRotationAroundPoint(float bearing, Point rotateCentralPoint);

    abstract public void setMapState(float bearing, float zoomValue, MapCoord position, float headingLookAheadPercent);

    abstract public boolean isMapViewMode3D();

    abstract public void setMapViewMode3D(boolean isOn);

    abstract public boolean isMapCurrentlyIn3D();

    abstract public boolean isMapViewSnappedToGps();

    /**
     * Deprecated and final; forwards to screenPointToMapCoord.
     */
    @Deprecated
    final public MapCoord getPositionOnMap(Point posOnScreen) {
        return screenPointToMapCoord(posOnScreen);
    }

    abstract public MapCoord screenPointToMapCoord(Point screenPoint);

    /**
     * Deprecated and final; forwards to mapCoordToScreenPoint.
     */
    @Deprecated
    final public Point getPositionOnScreen(MapCoord coord) {
        return mapCoordToScreenPoint(coord);
    }

    abstract public Point mapCoordToScreenPoint(MapCoord coord);

    /**
     * Splits the PointF into x and y for the native setter; anchor must be non-null, since its
     * fields are read first.
     */
    public void setGpsPositionAnchorOnScreen(PointF anchor) {
        SetGpsPositionAnchorOnScreen(anchor.x, anchor.y);
    }

    /**
     * Builds a new PointF from two separate native reads, so changing the returned point does not
     * move the anchor.
     */
    public PointF getGpsPositionAnchorOnScreen() {
        return new PointF(GetGpsPositionAnchorOnScreenX(), GetGpsPositionAnchorOnScreenY());
    }

    private native float GetGpsPositionAnchorOnScreenX();

    private native float GetGpsPositionAnchorOnScreenY();

    private native void SetGpsPositionAnchorOnScreen(float x, float y);

    abstract public SnappingResult snapPositionToRoad(MapCoord position, float searchRadius, float bearing, SnappingType snappingType);

    /**
     * Every event listener interface above except MapAnimationFinishedListener and the two
     * POI-category result listeners gets an add and a remove method here.
     */
    abstract public void addGpsStatusListener(GpsStatusListener listener);

    abstract public void removeGpsStatusListener(GpsStatusListener listener);

    abstract public void addControlEventListener(ControlEventListener listener);

    abstract public void removeControlEventListener(ControlEventListener listener);

    abstract public void addAudioEventListener(AudioEventListener listener);

    abstract public void removeAudioEventListener(AudioEventListener listener);

    abstract public void addNotificationManagerEventListener(NotificationManagerEventListener listener);

    abstract public void removeNotificationManagerEventListener(NotificationManagerEventListener listener);

    abstract public void addTrafficJamOnRouteEventListener(TrafficJamOnRouteEventListener listener);

    abstract public void removeTrafficJamOnRouteEventListener(TrafficJamOnRouteEventListener listener);

    abstract public void addMapControlEventListener(MapControlEventListener listener);

    abstract public void removeMapControlEventListener(MapControlEventListener listener);

    abstract public void addRouteEventsListener(RouteEventsListener listener);

    abstract public void removeRouteEventsListener(RouteEventsListener listener);

    abstract public void addObjectsAheadDetectorEventListener(ObjectsAheadDetectorEventListener listener);

    abstract public void removeObjectsAheadDetectorEventListener(ObjectsAheadDetectorEventListener listener);

    abstract public void addOnRouteEventListener(OnRouteEventListener listener);

    abstract public void removeOnRouteEventListener(OnRouteEventListener listener);

    abstract public void addPoiEventListener(PoiEventListener listener);

    abstract public void removePoiEventListener(PoiEventListener listener);

    abstract public void addRenderingCompletedListener(RenderingCompletedListener listener);

    abstract public void removeRenderingCompletedListener(RenderingCompletedListener listener);

    abstract public void addItemsOnMapEventListener(UserItemsOnMapEventListener listener);

    abstract public void removeItemsOnMapEventListener(UserItemsOnMapEventListener listener);

    abstract public void addHudEventsListener(HudEventsListener listener);

    abstract public void removeHudEventsListener(HudEventsListener listener);

    abstract public String[] getSupportedTextToSpeechLocales();

    abstract public void setGuidanceOutput(GuidanceOutput guidanceOutput);

    abstract public void setTextGuidanceCallback(GuidanceCallback guidanceCallback);

    abstract public void setTextToSpeechLocale(String localeString);

    abstract public boolean doesCountryUseMetricSystem(String iso3CountrysCode);

    abstract public boolean isCountryMapLoaded(String iso2CountryCode, String completeStateCode);

    abstract public Pair<String, String> getCountryAndStateCode(MapCoord coord);

    abstract public CountryInfo getCountryInfo(MapCoord coord);

    abstract public CountryInfo getCountryInfo(String iso3CountryCode);

    abstract public Address getAddressAtLocation(MapCoord coord);

    abstract public PoiItemsArray getPoiItemsAtLocation(MapCoord coord, double boundingBoxSizeInMeters);

    abstract public PoiItemsArray getPoiItemsAtScreenPosition(Point positionOnScreen);

    abstract public long getMarkerIdAtLocation(MapCoord coord, double boundingBoxSizeInMeters, boolean trackingMarkersOnly);

    abstract public long getMarkerIdAtScreenPosition(Point positionOnScreen, boolean trackingMarkersOnly);

    abstract public void getFullPoiInfo(PoiItem poi, FullPoiInfoCallback callback);

    /**
     * @param customPoiCategoryList a list of CustomPoiCategories
     * @param listener              a listener to catch when the import has been completed
     */
    public void importPoiCategories(List<CustomPoiCategory> customPoiCategoryList, ImportPoiCategoriesListener listener) {
        // Copies the list into an array, because the native ImportPoiCategories takes
        // CustomPoiCategory[]; an empty list sends an empty array, and the listener is passed on
        // unchanged.
        CustomPoiCategory[] customPoiCategories = new CustomPoiCategory[customPoiCategoryList.size()];
        for (int i = 0; i < customPoiCategoryList.size(); i++) {
            customPoiCategories[i] = customPoiCategoryList.get(i);
        }
        ImportPoiCategories(customPoiCategories, listener);
    }

    /**
     * @param categoryIdList a list of all the category IDs you want to remove
     * @param listener       a listener to catch when the removal has been completed
     */
    public void removePoiCategories(List<Integer> categoryIdList, RemovePoiCategoriesListener listener) {
        // Unboxes each Integer into an int[] for the native RemovePoiCategories; a null element
        // throws NullPointerException at the unboxing.
        int[] categoryIds = new int[categoryIdList.size()];
        for (int i = 0; i < categoryIdList.size(); i++) {
            int categoryId = categoryIdList.get(i);
            categoryIds[i] = categoryId;
        }
        RemovePoiCategories(categoryIds, listener);
    }

    abstract public int getPolylineSize(long itemId);

    abstract public long createPolylineOnMap(int rgbaColor, float thickness, MapCoord[] coords);

    abstract public long createTexturedPolylineOnMap(String texturePath, float thickness, MapCoord[] coords);

    /**
     * Wraps the single point in a one-element array and reuses insertPointsToPolyline with the
     * same index.
     */
    public final void insertPointToPolyline(long itemId, int index, MapCoord coord) {
        final MapCoord[] coords = {coord};
        insertPointsToPolyline(itemId, index, coords);
    }

    abstract public void insertPointsToPolyline(long itemId, int index, MapCoord[] coords);

    abstract public void setPolylinePoint(long itemId, int index, MapCoord coord);

    /**
     * Removes exactly one point by calling the range form with a count of 1.
     */
    public final void removePointFromPolyline(long itemId, int index) {
        removePointsFromPolyline(itemId, index, 1);
    }

    abstract public void removePointsFromPolyline(long itemId, int index, int count);

    /**
     * Packs the four corners into an array in the order coord0 to coord3 for the array overload;
     * that order is the only corner convention this method fixes.
     */
    public final long createImageOnMap(String path, MapCoord coord0, MapCoord coord1, MapCoord coord2, MapCoord coord3) {
        final MapCoord[] coords = {coord0, coord1, coord2, coord3};
        return createImageOnMap(path, coords);
    }

    abstract public long createImageOnMap(String path, MapCoord[] coords);

    abstract public long createMarkerOnMap(String path, MapCoord coord, float posX, float posY, boolean isTracking);

    abstract public long createMarkerOnMap(Drawable image, MapCoord coord, float posX, float posY, boolean isTracking);

    abstract public long createDirectedMarkerOnMap(String path, MapCoord coord, float anchorPositionX, float anchorPositionY, float yawRadian, boolean isTracking);

    abstract public long createDirectedMarkerOnMap(Drawable image, MapCoord coord, float anchorPositionX, float anchorPositionY, float yawRadian, boolean isTracking);

    abstract public void setMarkerImage(long itemId, String non_wide_png_path, float anchorX, float anchorY);

    abstract public void setMarkerImage(long itemId, Drawable image, float anchorX, float anchorY);

    abstract public void setMarkerPosition(long itemId, MapCoord coordinate);

    abstract public void setMarkerHeading(long itemId, float yawRadian);

    abstract public void setItemOnMapZLevel(long itemId, float z);

    abstract public void setMarkerClickable(long itemId, boolean isEnabled);

    /**
     * Wraps the single id in a one-element array for the array overload.
     */
    public final void deleteItemOnMap(long markerId) {
        long[] ids = {markerId};
        deleteItemsOnMap(ids);
    }

    /**
     * Copies the ids into a long[] while iterating, which unboxes each Long, so a null entry
     * throws NullPointerException; an empty list sends an empty array.
     */
    public final void deleteItemsOnMap(List<Long> ids) {
        long[] idsArray = new long[ids.size()];
        int i = 0;
        for (long id : ids) {
            idsArray[i] = id;
            i++;
        }
        deleteItemsOnMap(idsArray);
    }

    abstract public void deleteItemsOnMap(long[] itemIdsArray);

    abstract public boolean isRouteCreated();

    abstract public int getRoutesCount();

    abstract public RouteInfo getRouteInfo(int routeIndex);

    abstract public MapCoord[] getRoutePolyline(int routeIndex);

    abstract public void selectRoute(int index);

    abstract public void makeRoute(MapCoord[] waypoints);

    abstract public RouteCalculationStatus getRouteCalculationStatus();

    abstract public void cancelRouteCalculation();

    abstract public void setDownloadedProductsPath(String localPathToFolder);

    abstract public void setVoicePacksPath(String localPathToFolder);

    abstract public void setSkipRouteByTrafficLength(float takeTimeOfPassedPartPercent);

    abstract public void setSkipRouteByTrafficTime(float takeDistanceOfPassedPartPercent);

    abstract public void startAddressLookup(AddressLookupCallback callback, String searchString, MapCoord coord);

    abstract public void startPoiLookup(PoiLookupCallback callback, String searchString, int[] filterParams, MapCoord coord, double boundingBoxSizeInMeters, int poiLimit);

    abstract public void startReverseLookup(ReverseLookupCallback callback, MapCoord coord, int radiusInMeters);

    abstract public void setResourcePath(String path);

    abstract public void setExternalResourcePath(String path);

    abstract public void setUserDataPath(String path);

    abstract public void setDrawRouteEnabled(boolean v);

    abstract public void setDrawAlternativeRoutesEnabled(boolean v);

    abstract public RouteNumberScheme getRouteNumberScheme(RouteNumberSchemeType routeNumberSchemeType);

    abstract public boolean isMapUpdateTestModeEnabled();

    abstract public void setUrlForTrafficServer(String url);

    abstract public void setTrafficJamOnRouteBitmapSize(int maxBitmapWidthInPixels, int maxBitmapHeightInPixels, int updateIntervalInSeconds);

    private native void ImportPoiCategories(CustomPoiCategory[] custom_poi_categories, ImportPoiCategoriesListener listener);

    private native void RemovePoiCategories(int[] category_id, RemovePoiCategoriesListener listener);

    abstract public NearPoiItemAlerter getSpeedCameraAlerter();

    abstract public double getDistanceToObtaVexAlert();

    abstract public boolean isReroutingEnabled();

    abstract public void enableRerouting(boolean isEnabled);

    /**
     * The overloads pass the same waypoint array with an optional route number and an optional
     * flag for considering alternatives.
     */
    abstract public void makeRouteFromGpsPosition(MapCoord[] waypoints);

    abstract public void makeRouteFromGpsPosition(MapCoord[] waypoints, int routeNumber);

    abstract public void makeRouteFromGpsPosition(MapCoord[] waypoints, boolean considerAlternatives);

    abstract public void makeRouteFromGpsPosition(MapCoord[] waypoints, int routeNumberWaypoints, boolean considerAlternatives);

    abstract public void addRoutesFromGpsPosition(MapCoord[] AdditionalPoints, int lenAdditionalPoints);

    abstract public boolean isPaused();

    abstract public void applyRoute(int routeNumber);

    abstract public void clearRoute();

    abstract public void skipRoute();

    abstract public void startDemoRoute();

    abstract public void stopDemoRoute();

    abstract public boolean isDemoRouteActive();

    abstract public GpsStatus getGpsStatus();

    abstract public void setSnapToGps(boolean doSnap);

    abstract public String getDownloadedProductsPath();

    abstract public MapRectangle getBounds(MapCoord[] coords);

    abstract public MapRectangle getRouteBounds();

    abstract public MapRectangle getAlternativeRouteBounds(int routeIndex);

    abstract public MapRectangle getBoundsOfTheRestOfTheRoute();

    /**
     * Forwards with -1f as maxZoomLevel; how that value is treated is left to the five-argument
     * method.
     */
    public void fitBounds(MapRectangle boundingRect, Rect paddingRect,
                          boolean withAnimation,
                          MapAnimationFinishedListener animationFinishedListener) {
        fitBounds(boundingRect, paddingRect, withAnimation, -1f, animationFinishedListener);
    }

    abstract public void fitBounds(MapRectangle boundingRect, Rect paddingRect,
                                   boolean withAnimation,
                                   float maxZoomLevel,
                                   MapAnimationFinishedListener animationFinishedListener);

    /**
     * Passed to fitBounds; isCanceled tells whether the animation was cut short.
     */
    public interface MapAnimationFinishedListener {
        void onFinished(boolean isCanceled);
    }

    abstract public NavigationInfo getNavigationInfo();

    abstract public MapCoord getRouteMarkerLocationOnTheRestOfTheRoute();

    abstract public void clearAlternativeRoutes();

    abstract public int getCurrentRouteIndex();

    abstract public void clearMapCacheOnDisk();

    abstract public DirectionList getDirectionList();

    abstract public String[] getAvailableMapSchemes();

    abstract public String getCurrentMapScheme();

    abstract public void loadMapScheme(String schemeName);

    abstract public FormattedTimePeriod formatTimePeriodForPronouncing(double timeInSeconds, String languageID, boolean isDictionary);

    abstract public String formatSpeed(double speedInMeterPerSeconds, SpeedUnits outputUnit, String languageIso, UnitFormatWidth formatWidth);

    abstract public String formatDistance(double distanceInMeters, DistanceUnits outputUnit, String languageIso, UnitFormatWidth formatWidth);


    /**
     * Success-or-failure result of importPoiCategories, taking no arguments.
     */
    public interface ImportPoiCategoriesListener {
        void onSucceeded();

        void onFailed();
    }

    /**
     * Success-or-failure result of removePoiCategories.
     */
    public interface RemovePoiCategoriesListener {
        void onSucceeded();

        void onFailed();
    }

    /**
     * Registered through addGpsStatusListener and receives the new GpsStatus.
     */
    public interface GpsStatusListener {
        void onGpsStatusChanged(GpsStatus newStatus);
    }

    /**
     * Value returned by getGpsStatus and delivered to GpsStatusListener.
     */
    public enum GpsStatus {
        On,
        NoSignal,
        Off
    }

    /**
     * Cause reported by ControlEventListener.onControlInitializationFailed.
     */
    public enum ControlInitializationError {
        UnknownError,
        NotEnoughSpace,
        ResourcesCorrupted
    }
}
