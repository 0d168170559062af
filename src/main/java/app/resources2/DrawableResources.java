/*
 * Holds named integer values for icons, buttons, backgrounds and logos, one public static int per
 * name, which other code reads as DrawableResources.name. The class is abstract and has no
 * methods, so only its static fields are used. No field is final, so any class can reassign one,
 * and none counts as a constant expression for switch labels or annotations. Within a stretch of
 * names the values mostly rise alphabetically, but the declaration order jumps around and large
 * gaps separate some stretches, so every value must be read from its own field.
 */
package app.resources2;

public  abstract class DrawableResources {

  /**
   * The lowest value in the class is about_icon at 2131230843, and the names from here through
   * collision_warning_sound_icon rise in name order to 2131230875, with the bg, btn, cell and
   * clickable fields declared further down filling some of the gaps.
   */
  public static int about_icon                        =2131230843;
  public static int accelerometer_sensitivity_icon    =2131230844;
  public static int adas_arrow_icon                   =2131230845;
  public static int alerts_volume_icon                =2131230846;
  public static int arrow_down                        =2131230847;
  public static int arrow_up                          =2131230848;
  public static int autofocus_icon                    =2131230849;
  public static int btn_apply_calibration             =2131230856;
  public static int calibrate_icon                    =2131230865;
  public static int calibration_tool_icon             =2131230866;
  public static int camera_icon                       =2131230867;
  public static int car_icon                          =2131230868;
  public static int car_icon_landscape                =2131230869;
  public static int car_icons                         =2131230870;
  public static int collision_sensitivity_icon        =2131230873;
  public static int collision_warning_icon            =2131230874;
  public static int collision_warning_sound_icon      =2131230875;

  /**
   * Each calverel button group has three fields: the plain name, _default and _pressed. In every
   * group the values run plain, default, pressed in steps of one, for example 2131230898,
   * 2131230899 and 2131230900 for the camera button. Still refer to each by its field, not by an
   * offset from the plain one.
   */
  public static int calverel_camera_button             =2131230898;
  public static int calverel_camera_button_default     =2131230899;
  public static int calverel_camera_button_pressed     =2131230900;

  public static int calverel_record_button             =2131230910;
  public static int calverel_record_button_default     =2131230911;
  public static int calverel_record_button_pressed     =2131230912;

  public static int calverel_video_button              =2131230916;
  public static int calverel_video_button_default      =2131230917;
  public static int calverel_video_button_pressed      =2131230918;

  /**
   * The three single calverel fields, 2131230901 to 2131230903, sit between the camera group
   * ending at 2131230900 and the microphone group starting at 2131230904; the settings group,
   * 2131230913 to 2131230915, sits between the record and video groups.
   */
  public static int calverel_icon_only                 =2131230901;
  public static int calverel_logo_about                =2131230902;
  public static int calverel_logo_onboarding           =2131230903;
  public static int calverel_settings_button           =2131230913;
  public static int calverel_settings_button_default   =2131230914;
  public static int calverel_settings_button_pressed   =2131230915;

  /**
   * The microphone group is declared with pressed before default, but its values still run
   * 2131230904, 2131230905 for default and 2131230906 for pressed.
   */
  public static int calverel_microphone_button         =2131230904;
  public static int calverel_microphone_button_pressed =2131230906;
  public static int calverel_microphone_button_default =2131230905;

  public static int calverel_photo_button              =2131230907;
  public static int calverel_photo_button_default      =2131230908;
  public static int calverel_photo_button_pressed      =2131230909;

  public static int day_night_icon                    =2131230919;
  public static int delete                            =2131230920;
  public static int delete_icon                       =2131230921;
  public static int desktop                           =2131230927;
  public static int distance_units_icon               =2131230928;
  public static int done_btn                          =2131230930;
  /**
   * Between done_btn at 2131230930 and end_position_icon at 2131232553 the values jump by 1623, so
   * the class does not hold one continuous range and arithmetic between two fields has no meaning.
   */
  public static int end_position_icon                 =2131232553;
  public static int eu_speed_bg                       =2131232554;
  public static int eu_speed_off_icon                 =2131232555;
  public static int eu_speed_on_icon                  =2131232556;
  public static int fcw_icon                          =2131232557;
  public static int fcw_landscape_arrows              =2131232558;
  public static int fixed_camera                      =2131232560;
  public static int front_collision_car_icon          =2131232561;
  public static int gps_low                           =2131232564;
  public static int gps_off                           =2131232565;
  public static int gps_ons                           =2131232566;
  public static int group_2                           =2131232567;
  public static int history_icon                      =2131232568;
  public static int in_car_dialog_background          =2131232610;
  public static int in_car_sd_card_empty              =2131232611;
  public static int in_car_sd_card_full               =2131232612;
  public static int item_background                   =2131232614;
  public static int item_checkbox                     =2131232615;
  public static int lane_depart_car_icon              =2131232617;
  public static int lane_departure_warning_line       =2131232618;
  public static int lane_departure_warning_sign       =2131232619;
  public static int lane_depature_warning_icon        =2131232620;
  public static int lane_icon                         =2131232621;
  public static int large_car_splash                  =2131232622;
  public static int location_video_files_icon         =2131232628;
  /**
   * ic_unlock is declared first but holds the larger value, 2131232607 against 2131232598 for
   * ic_lock.
   */
  public static int ic_unlock                         =2131232607;
  public static int ic_lock                         =2131232598;
  public static int library_item_background           =2131232623;
  public static int library_item_subtitle_text        =2131232624;
  public static int list_button_background            =2131232625;
  public static int list_divider                      =2131232626;
  /**
   * lock_offs, lock_on and lock_on_icon are consecutive, 2131232629 to 2131232631, while unlocked
   * is a separate value at 2131232815.
   */
  public static int lock_offs                         =2131232629;
  public static int lock_on                           =2131232630;
  public static int lock_on_icon                      =2131232631;
  public static int lsmall_valsaren_ogo                 =2131232632;
  public static int max_disk_space_icon               =2131232655;
  public static int mic_off_icon                      =2131232656;
  public static int mic_on_icon                       =2131232657;
  public static int mobile                            =2131232658;
  public static int mobile_camera                     =2131232659;
  public static int mute_icon                         =2131232697;
  /**
   * small_valsaren_logo at 2131232789 and lsmall_valsaren_ogo at 2131232632 are distinct fields
   * with different values, so each name must be used exactly as written.
   */
  public static int valsaren_dash_logo_overlay          =2131232699;
  public static int onboarding_background_fcw         =2131232714;
  /**
   * The onboarding names page_indicator, page_indicator_current and start_button also appear in
   * ColorResources with different values, so the qualifying class decides which number a reference
   * gets.
   */
  public static int onboarding_page_indicator         =2131232715;
  public static int onboarding_page_indicator_current =2131232716;
  public static int onboarding_page_selector          =2131232717;
  public static int onboarding_start_button           =2131232718;
  public static int permission_tick                   =2131232753;
  public static int place_phone_icon                  =2131232755;
  public static int play_sound_icon                   =2131232757;
  public static int radio_off                         =2131232761;
  public static int radio_on                          =2131232762;
  public static int rec                               =2131232763;
  public static int record_audio_icon                 =2131232764;
  /**
   * Each of the four record button states and transitions has its own field, start, start_to_stop,
   * stop and stop_to_start, holding 2131232765 to 2131232768 in that order.
   */
  public static int record_button_start               =2131232765;
  public static int record_button_start_to_stop       =2131232766;
  public static int record_button_stop                =2131232767;
  public static int record_button_stop_to_start       =2131232768;
  public static int recording_icon_off                =2131232769;
  public static int recording_mode_icon               =2131232770;
  public static int recording_view                    =2131232772;
  public static int red_light_camera                  =2131232773;
  public static int red_recording                     =2131232774;
  public static int safety_camera_icon                =2131232775;
  public static int shape                             =2131232780;
  public static int share                             =2131232781;
  public static int show_bg_mode                      =2131232782;
  /**
   * pause and play are declared among the s names but hold 2131232752 and 2131232756, inside the
   * run of p names from pag_off at 2131232750 to protected_large_icon at 2131232760.
   */
  public static int pause                             =2131232752;
  public static int play                              =2131232756;
  public static int skip_back                         =2131232787;
  public static int skip_next                         =2131232788;
  public static int small_valsaren_logo                 =2131232789;
  public static int snapshot                          =2131232790;
  public static int speed_cam_report_button           =2131232791;
  public static int speed_cam_thanks_icon             =2131232792;
  public static int speed_limit_warning               =2131232794;
  /**
   * The speed sign names differ by region: speed_sign and speed_sign_default are 2131232796 and
   * 2131232797, the us pair uses sign_off and sign_on at 2131232818 and 2131232819, and the eu
   * pair uses off_icon and on_icon at 2131232555 and 2131232556.
   */
  public static int speed_sign                        =2131232796;
  public static int speed_sign_default                =2131232797;
  public static int speed_units_icon                  =2131232798;
  public static int splash                            =2131232801;
  public static int splash_background                 =2131232802;
  public static int splash_screen                     =2131232803;
  public static int splash_title                      =2131232804;
  public static int start_boot                        =2131232805;
  public static int start_position_icon               =2131232807;
  public static int terms_car =2131232809;
  public static int tick_off                          =2131232811;
  public static int tick_on                           =2131232812;
  public static int unlocked                          =2131232815;
  public static int us_speed_bg                       =2131232816;
  public static int us_speed_sign_off                 =2131232818;
  public static int us_speed_sign_on                  =2131232819;
  public static int start_button                      =2131232806;
  public static int protect_large_icon                =2131232759;
  public static int protected_large_icon              =2131232760;

  /**
   * The four bg values, 2131230852 to 2131230855, fall between autofocus_icon at 2131230849 and
   * btn_apply_calibration at 2131230856.
   */
  public static int bg_arrow_landscape  =2131230852;
  public static int bg_arrows           =2131230853;
  public static int bg_arrows_fcw       =2131230854;
  public static int bg_operation        =2131230855;

  public static int overlay_logo            =2131232749;

  public static int recording_off =2131232771;
  public static int sd_card  =2131232776;

  /**
   * cell_icon and clickable_text_background, 2131230871 and 2131230872, sit between car_icons at
   * 2131230870 and collision_sensitivity_icon at 2131230873.
   */
  public static int cell_icon                  =2131230871;
  public static int clickable_text_background  =2131230872;
  public static int show_map_off_icon          =2131232783;
  public static int show_map_on_icon           =2131232784;
  public static int show_video_off_icon        =2131232785;
  public static int show_video_on_icon         =2131232786;

  /**
   * pag_off and pag_on, 2131232750 and 2131232751, come right after overlay_logo at 2131232749 and
   * before pause at 2131232752.
   */
  public static int pag_off      =2131232750;
  public static int pag_on       =2131232751;
  public static int video        =2131232820;
  public static int video_fragment_icon =2131232821;
  public static int video_res_icon      =2131232823;

  /**
   * These three icons are separate from the calverel photo, video and settings buttons, for
   * example video_icon is 2131232822 while calverel_video_button is 2131230916.
   */
  public static int photo_icon      =2131232754;
  public static int video_icon      =2131232822;
  public static int settings_icon   =2131232777;

  /**
   * white_rectangle at 2131232825 is the highest value in the class, just after warning_icon at
   * 2131232824.
   */
  public static int not_there           =2131232700;
  public static int warning_icon        =2131232824;
  public static int white_rectangle     =2131232825;
}
