/*
 * Holds named integer values for layout sizes, font sizes, spacings and screen-specific
 * measurements, one public static int each, read by other code as DimenResources.name. The class
 * is abstract and has no methods, so only its static fields are used. No field is final, so every
 * one can be reassigned by any class and none is a constant expression usable in a switch label.
 * The comment headings group the fields by screen or purpose, but the values follow the
 * alphabetical order of the names, so neither the headings nor the declaration order predicts a
 * value.
 */
package app.resources2;

public abstract class DimenResources {
    /*
    D I M E N S I O N S
    */

//<Dimensions>
    public static int activity_horizontal_margin = 2131165265;
    public static int activity_vertical_margin = 2131165266;
    public static int spinner_item_height = 2131166086;
//</Dimensions>

/*
 F O N T
 */

//<Font>
    public static int font_xmicro =2131165342;
    public static int font_micro=2131165336;
    public static int font_xsmall        =2131165343;
    public static int font_small        =2131165338;
    public static int font_normal    =2131165337;
    public static int font_large        =2131165334;
    public static int font_large_plus        =2131165335;
    public static int font_xlarge        =2131165340;
    public static int font_xlarge_plus        =2131165341;
    public static int font_xxlarge        =2131165344;
    public static int font_xxxlarge        =2131165345;
    public static int font_xxxxlarge        =2131165346;
    public static int font_xxxxxlarge        =2131165347;
    public static int font_ultra        =2131165339;
//</Font>

/*
 S P A C I N G
 */

//<Spacing>
    public static int spacing_xsmall        =2131166070;
    public static int spacing_xsmall_plus        =2131166071;
    public static int spacing_normal        =2131166066;
    public static int spacing_normal_plus        =2131166067;
    public static int spacing_small        =2131166068;
    public static int spacing_medium        =2131166065;
    public static int spacing_large        =2131166063;
    public static int spacing_large_plus        =2131166064;
    public static int spacing_xlarge        =2131166069;
    public static int spacing_xxlarge        =2131166072;
    public static int spacing_xxxxxlarge        =2131166074;
    public static int spacing_xxxxxxlarge        =2131166075;
    public static int spacing_xxxxxxxlarge        =2131166076;
    public static int spacing_xxxlarge        =2131166073;
    public static int spacing_hyperlarge        =2131166062;
//</Spacing>

/*
<Terms>
 */

    public static int terms_padding        =2131166096;
    public static int terms_padding_bottom        =2131166097;
    public static int terms_text_size        =2131166098;
    public static int poi_item_info_bar_height        =2131166048;

/*
<TermsOfUse>
 */

    public static int terms_of_use_item_padding_vertical        =2131166095;

    public static int pref_min_height        =2131166049;

/*
<Camera>
 */

    public static int safety_camera_height        =2131166059;
    /**
     * The safety camera values run height 2131166059, start_pos 2131166060, width 2131166061,
     * directly after the two record scale fields at 2131166057 and 2131166058.
     */
    public static int safety_camera_start_pos        =2131166060;
    public static int safety_camera_width        =2131166061;

/*
<Record>
 */

    public static int record_start_button_scale        =2131166057;
    public static int record_stop_button_scale        =2131166058;

/*
<Switch>
 */

    public static int switch_offset_size        =2131166094;

/*
<Hud>
 */

    public static int hud_button_margin_base        =2131165357;
    public static int hud_button_margin_top        =2131165359;
    public static int hud_button_margin_bottom        =2131165358;
    public static int hud_main_buttons_size        =2131165363;
    public static int hud_free_space_font_size        =2131165360;
    public static int hud_mic_font_size        =2131165365;
    public static int hud_record_font_size        =2131165369;
    public static int hud_small_button_size        =2131165375;
    public static int hud_big_button_size        =2131165356;
    public static int hud_add_camera_bottom        =2131165355;
    public static int hud_record_button_right        =2131165368;
    public static int hud_record_button_bottom        =2131165367;
    public static int hud_top_panel_height        =2131165376;
    public static int hud_menu_panel_height        =2131165364;
    public static int hud_sd_card_left        =2131165373;
    public static int hud_sd_card_right        =2131165374;
    public static int hud_layout_margin_left        =2131165361;
    public static int hud_layout_margin_right        =2131165362;
    public static int hud_not_recording_icon_left_right        =2131165366;
    public static int hud_recording_icon_height        =2131165370;
    public static int hud_recording_icon_left_right        =2131165371;
    public static int hud_recording_text_bottom        =2131165372;

    /**
     * bottom_sheet_peek_height is 2131165268, next to the activity margins at 2131165265 and
     * 2131165266, far from the hud values it is declared among.
     */
    public static int bottom_sheet_peek_height        =2131165268;

/*
<Onboarding>
*/
    public static int onboarding_bottom_button_height        =2131166044;
    public static int onboarding_page_padding_left_right        =2131166045;
    public static int onboarding_tick_margin        =2131166046;

    /**
     * The three speed limit values, 2131166077 to 2131166079, are followed directly by the
     * speedometer values starting at 2131166080.
     */
    public static int speed_limit_value_text_size        =2131166079;
    public static int speed_limit_value_bottom_margin_for_1char_units        =2131166077;
    public static int speed_limit_value_bottom_margin_for_3char_units        =2131166078;

/*
<InCar>
 */
    public static int in_car_action_bar_height        =2131165377;
    public static int in_car_top_bar_height        =2131165401;
    public static int in_car_left_regular_size        =2131165396;
    public static int in_car_font_size_large        =2131165378;
    public static int in_car_font_size_large_plus        =2131165379;
    public static int in_car_font_size_xlarge        =2131165384;
    public static int in_car_font_size_xlarge_plus        =2131165385;
    /**
     * in_car_font_size_xlarge_xplus is 2131165386, after xlarge_plus at 2131165385 and before
     * xsmall at 2131165387, since the in_car font values also follow name order.
     */
    public static int in_car_font_size_xlarge_xplus        =2131165386;
    public static int in_car_font_size_xsmall        =2131165387;
    public static int in_car_font_size_small        =2131165382;
    public static int in_car_font_size_small_plus        =2131165383;
    public static int in_car_font_size_normal        =2131165380;
    public static int in_car_font_size_normal_plus        =2131165381;
    public static int in_car_font_size_xxlarge        =2131165388;
    public static int in_car_font_size_xxxlarge        =2131165389;
    public static int in_car_font_size_xxxxlarge        =2131165390;
    public static int in_car_indicator_radius        =2131165391;
    public static int in_car_indicator_size        =2131165392;
    public static int in_car_indicator_stroke_radius        =2131165393;
    public static int in_car_main_menu_button_size        =2131165397;
    public static int in_car_shell_button_size        =2131165398;
    public static int in_car_time_changed_top_bar_height        =2131165400;
    public static int in_car_speedlimit_size        =2131165399;

    public static int in_car_warning_size        =2131165402;

    /**
     * The with_love values are declared in reverse of their order: emoji_bottom is 2131166107,
     * emoji_top 2131166108 and height 2131166109.
     */
    public static int with_love_height        =2131166109;
    public static int with_love_emoji_top        =2131166108;
    public static int with_love_emoji_bottom        =2131166107;

/*
<LeftPanel>
 */
    public static int in_car_left_bar_margins        =2131165394;
    public static int in_car_left_image_width        =2131165395;

/*
<Speedometer>
 */
    public static int speedometer_left        =2131166080;
    public static int speedometer_left_us        =2131166081;
    public static int speedometer_speed_font_size        =2131166082;
    public static int speedometer_unit_top        =2131166084;
    public static int speedometer_unit_font_size        =2131166083;
}
