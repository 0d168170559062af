/*
 * Holds integer ids for the app's layouts as public static fields that the static initializer
 * fills once, when the class is first initialized.
 */
package app.resources2;

/** @noinspection ALL*/
public abstract class LayoutRes {
    /**
     * The fields are not final, so callers read each value at run time instead of having it
     * inlined as a compile-time constant, and any code can reassign it.
     */
    public static int activity_player;
    public static int activity_settings;
    public static int current_speed;
    public static int debug_buttons;
    public static int debug_view;
    public static int dialog_about;
    public static int dialog_seek_bar_preference;
    public static int fragment_background_recording_permissions;
    public static int fragment_bottom_sheet_page;
    public static int fragment_camera;
    public static int fragment_debug_info;
    public static int fragment_media_location;
    public static int fragment_onboarding;
    public static int fragment_onboarding_device_placement;
    public static int fragment_onboarding_fcw;
    public static int fragment_onboarding_permissions;
    public static int fragment_onboarding_recording;
    public static int fragment_onboarding_sign_recognition;
    public static int fragment_onboarding_terms_of_use;
    public static int fragment_onboarding_welcome;
    public static int fragment_snapshot;
    public static int fragment_video_list;
    public static int fragment_video_playback;
    public static int front_collision;
    public static int hud_info_view;
    public static int hud_view;
    public static int lane_departure_warning;
    public static int preference_seek_bar;
    public static int preference_with_love;
    public static int recording_view;
    public static int safety_camera;
    public static int safety_camera_thanks;
    public static int speed_limit_control_eu;
    public static int speed_limit_control_us;
    public static int spinner_dropdown_item;
    public static int spinner_item;
    public static int splash_screen;
    public static int switch_preference_widget;
    public static int thumbnail_view;
    public static int video_address_finish;
    public static int video_address_start;
    public static int video_button_start_new_trip;
    public static int video_group;
    public static int video_item;
    public static int view_no_videos;

    static {
        // Assigned in declaration order; the values rise but are not contiguous, for example
        // debug_buttons skips one past current_speed.
        activity_player = 2131558428;
        activity_settings = 2131558429;
        current_speed = 2131558430;
        debug_buttons = 2131558432;
        debug_view = 2131558433;
        dialog_about = 2131558449;
        dialog_seek_bar_preference = 2131558450;
        fragment_background_recording_permissions = 2131558455;
        fragment_bottom_sheet_page = 2131558456;
        fragment_camera = 2131558457;
        fragment_debug_info = 2131558458;
        fragment_media_location = 2131558459;
        fragment_onboarding = 2131558460;
        fragment_onboarding_device_placement = 2131558461;
        fragment_onboarding_fcw = 2131558462;
        fragment_onboarding_permissions = 2131558463;
        fragment_onboarding_recording = 2131558464;
        fragment_onboarding_sign_recognition = 2131558465;
        fragment_onboarding_terms_of_use = 2131558466;
        fragment_onboarding_welcome = 2131558467;
        fragment_snapshot = 2131558468;
        fragment_video_list = 2131558469;
        fragment_video_playback = 2131558470;
        front_collision = 2131558471;
        hud_info_view = 2131558472;
        hud_view = 2131558473;
        lane_departure_warning = 2131558477;
        preference_seek_bar = 2131558555;
        preference_with_love = 2131558561;
        recording_view = 2131558562;
        safety_camera = 2131558563;
        safety_camera_thanks = 2131558564;
        speed_limit_control_eu = 2131558568;
        speed_limit_control_us = 2131558569;
        spinner_dropdown_item = 2131558574;
        spinner_item = 2131558575;
        splash_screen = 2131558576;
        switch_preference_widget = 2131558579;
        thumbnail_view = 2131558580;
        video_address_finish = 2131558581;
        video_address_start = 2131558582;
        video_button_start_new_trip = 2131558583;
        video_group = 2131558584;
        video_item = 2131558585;
        view_no_videos = 2131558587;
    }
}
