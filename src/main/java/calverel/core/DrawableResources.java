/*
 * Drawable resource identifiers kept as public static ints, one per drawable name. The fields are
 * not final, so they can be reassigned.
 */
package calverel.core;

public abstract class DrawableResources {
    public static int
        current_road_name_bg = 2131230897,
        fcw_overlay = 2131232559,
        icon_time = 2131232609,
        location = 2131232627,
        map_background = 2131232644,
        speed_camera_alert = 2131232793,
        speedo_arrow = 2131232799,
        speedo_overlay = 2131232800;
}
