/*
 * Holds a flat table of named integer values, one public static int per color name, which other
 * code reads as ColorResources.name. The class is abstract and declares no methods, so it is used
 * only through its static fields. None of the fields is final, so each is an ordinary mutable
 * static variable: any class may assign it, and later reads in the program see whatever was last
 * stored.
 */
package app.resources2;

/**
 * Because no field is final, none is a constant expression, so these names cannot be case labels
 * in a switch or annotation element values; compare them with == in if statements instead.
 */
public abstract class ColorResources {

/*
  C O L O R
 */

    public static int transport_red = 2131100538;
    /**
     * Within a name family the values rise in the alphabetical order of the names, not in
     * declaration order: blue_cello is 2131099695, blue_deep_sky_blue 2131099697, then blue_light,
     * blue_nepal, blue_tangaroa and blue_whale up to 2131099707.
     */
    public static int blue_deep_sky_blue = 2131099697;
    public static int blue_cello = 2131099695;
    public static int cerulean = 2131099728;
    public static int fiord = 2131099800;
    public static int nice_blue = 2131100477;
    public static int dark_sky_blue = 2131099747;
    public static int orange = 2131100487;
    public static int brownish_grey = 2131099718;
    public static int white_gainsboro = 2131100545;
    public static int secondary_text = 2131100515;
    public static int white_six = 2131100547;
    /**
     * The black family runs from black at 2131099681 through black_20, black_32, black_54,
     * black_87, black__25 and black__80 to black_two at 2131099694, with gaps at 2131099686,
     * 2131099688 and 2131099693.
     */
    public static int black_87 = 2131099685;
    public static int black_54 = 2131099684;
    public static int primary_text = 2131100498;
    public static int red_dark_pink = 2131100508;
    public static int red = 2131100506;
    public static int divider = 2131099796;
    public static int green_salad = 2131099808;
    public static int green_medium_spring = 2131099807;
    /**
     * The eight white fields are one unbroken run, 2131100542 for white up to 2131100549 for
     * white_two, again in name order rather than the order declared here.
     */
    public static int white_four = 2131100544;
    public static int warning_fragment_background = 2131100541;
    public static int warm_grey = 2131100540;
    public static int recording_overlay = 2131100504;
    /**
     * DrawableResources also declares onboarding_page_indicator, with 2131232715, so the class
     * that qualifies the name decides the value, and statically importing both classes makes the
     * simple name ambiguous.
     */
    public static int onboarding_page_indicator = 2131100483;
    public static int brownish_grey_two = 2131099719;
    public static int white = 2131100542;
    public static int white_five = 2131100543;
    public static int black_32 = 2131099683;
    public static int blue_whale = 2131099707;
    public static int blue_tangaroa = 2131099706;
    public static int blue_nepal = 2131099701;
    public static int blue_light = 2131099700;
    public static int charcoal_grey = 2131099729;
    public static int dark_gray = 2131099744;
    public static int darkish_red = 2131099748;
    public static int scarlet_dark = 2131100514;
    public static int pale_red = 2131100490;
    public static int deep_red = 2131099749;
    public static int white_three = 2131100548;
    public static int white_gray = 2131100546;
    public static int gray_bermuda = 2131099805;
    public static int dark_black_gray = 2131099743;
    public static int dark_alpha = 2131099742;
    public static int recording_overlay_shadow = 2131100505;
    public static int black = 2131099681;
    public static int black_20 = 2131099682;
    public static int tomato = 2131100534;
    public static int slate_grey = 2131100522;
    public static int grey_zircon = 2131099812;
    public static int scarlet = 2131100513;
    public static int black_four = 2131099691;
    public static int gray = 2131099804;
    public static int light_pink = 2131099822;
    public static int grey_steel = 2131099811;
    public static int black__25 = 2131099687;
    public static int dark_red = 2131099746;
    public static int dark = 2131099741;
    public static int pinkish_grey = 2131100491;
    public static int pinkish_grey_two = 2131100492;
    public static int slate_grey_two = 2131100524;
    public static int white_two = 2131100549;
    public static int slate_grey_three = 2131100523;
    public static int yellow_gold = 2131100550;
    public static int black_five = 2131099690;
    public static int black_two = 2131099694;
    public static int black_three = 2131099692;
    public static int light_gray = 2131099821;
    public static int black__80 = 2131099689;
    public static int gray_light_slate = 2131099806;
    public static int very_dark_gray = 2131100539;
    public static int dark_grey = 2131099745;
    public static int speed_buttons_value_color = 2131100525;
    public static int gothic = 2131099803;
    public static int greyish_brown = 2131099813;
    public static int greyish_brown_three = 2131099814;
    public static int greyish_brown_two = 2131099815;
    public static int silver = 2131100521;

    /**
     * No fixed offset links a name to its _light form: primary_text is 2131100498 and
     * primary_text_light 2131100503, while disabled_text and disabled_text_light are 2131099794
     * and 2131099795.
     */
    public static int primary_text_light = 2131100503;
    public static int secondary_text_light = 2131100520;
    public static int disabled_text = 2131099794;
    public static int disabled_text_light = 2131099795;

    public static int library_item_button_text = 2131099820;
    public static int device_placement_ok_button_background = 2131099788;
    public static int device_placement_ok_button_text = 2131099789;
    public static int onboarding_text_color = 2131100486;
    public static int onboarding_button_background = 2131100482;
    public static int divider_light = 2131099797;
    public static int switch_track = 2131100533;
    public static int no_videos_start_new_trip_text = 2131100478;

    /**
     * onboarding_start_button and onboarding_page_indicator_current also exist in
     * DrawableResources, as 2131232718 and 2131232716, so pick the class deliberately.
     */
    public static int onboarding_start_button = 2131100485;
    public static int onboarding_page_indicator_current = 2131100484;

}
