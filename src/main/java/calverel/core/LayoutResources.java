/*
 * Layout resource identifiers kept as mutable public static ints, one per layout name.
 */
package calverel.core;

public abstract class LayoutResources {
     public static int speed_limit_eu = 2131558570, speed_limit_us = 2131558573, video_overlay = 2131558586;
}
