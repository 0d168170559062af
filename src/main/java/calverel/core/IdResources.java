/*
 * View identifiers kept as public static ints, one field per named view. The fields are not final,
 * so any code can overwrite them, and their order does not follow their values.
 */
package calverel.core;

public abstract class IdResources {
    public static int
        top_container = 2131362498,
        logo = 2131362167,
        date_time = 2131362011,
        center_guideline = 2131361961,
        position_container = 2131362303,
        latitude = 2131362144,
        longitude = 2131362171,
        speed_container = 2131362394,
        speedometer = 2131362400,
        view_speed_limit = 2131362526,
        speed_camera_alert = 2131362393,
        speed_limit = 2131362395,
        fcw_container = 2131362077,
        current_road_container = 2131362000,
        current_road_name = 2131362001,
        speed_text = 2131362398,
        speed_unit_text = 2131362399,
        bottom_right_container = 2131361932;
}
