/*
 * String resource identifiers for speed unit labels and a speed-with-units string, kept as mutable
 * public static ints.
 */
package calverel.core;

public abstract class StringResources {
    public static int Units_KilometersPerHour = 2131886092;
    public static int Units_MilesPerHour = 2131886093;
    public static int Units_SpeedWithUnits = 2131886094;
}
