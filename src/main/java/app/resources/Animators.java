/*
 * Exposes animator resource ids as public static int fields, each copied from the R.animator field
 * of the same name when the class is first initialized. Callers read the ids through the class
 * name, and nothing here loads or runs an animation. The fields are not final, so each one holds
 * whatever value was last assigned to it, starting from the copy taken from R.
 */
package app.resources;

/**
 * The class is abstract and has no constructor shown, so it cannot be created with new. Every
 * member is static and is reached as Animators.name.
 */
public abstract class Animators {

    /**
     * Each initializer reads R once, at class initialization. Because the field is not final, it
     * is not a compile-time constant and cannot be used as a switch case label. If any code
     * reassigns it, every later reader sees the new value.
     */
    public static int design_appbar_state_list_animator = R.animator.design_appbar_state_list_animator;
    public static int design_fab_hide_motion_spec = R.animator.design_fab_hide_motion_spec;
    public static int design_fab_show_motion_spec = R.animator.design_fab_show_motion_spec;

    public static int m3_appbar_state_list_animator = R.animator.m3_appbar_state_list_animator;
    public static int m3_btn_elevated_btn_state_list_anim = R.animator.m3_btn_elevated_btn_state_list_anim;
    public static int m3_btn_state_list_anim = R.animator.m3_btn_state_list_anim;
    public static int m3_card_elevated_state_list_anim = R.animator.m3_card_elevated_state_list_anim;
    public static int m3_card_state_list_anim = R.animator.m3_card_state_list_anim;
    public static int m3_chip_state_list_anim = R.animator.m3_chip_state_list_anim;
    public static int m3_elevated_chip_state_list_anim = R.animator.m3_elevated_chip_state_list_anim;
    /**
     * The m3_ and mtrl_ groups each have their own collapse and expand entries. Each field reads
     * only the R field of its exact name, so renaming the R side alone stops compilation here.
     */
    public static int m3_extended_fab_change_size_collapse_motion_spec = R.animator.m3_extended_fab_change_size_collapse_motion_spec;
    public static int m3_extended_fab_change_size_expand_motion_spec = R.animator.m3_extended_fab_change_size_expand_motion_spec;
    public static int m3_extended_fab_hide_motion_spec = R.animator.m3_extended_fab_hide_motion_spec;
    public static int m3_extended_fab_show_motion_spec = R.animator.m3_extended_fab_show_motion_spec;
    public static int m3_extended_fab_state_list_animator = R.animator.m3_extended_fab_state_list_animator;

    public static int mtrl_btn_state_list_anim = R.animator.mtrl_btn_state_list_anim;
    public static int mtrl_btn_unelevated_state_list_anim = R.animator.mtrl_btn_unelevated_state_list_anim;
    public static int mtrl_card_state_list_anim = R.animator.mtrl_card_state_list_anim;
    public static int mtrl_chip_state_list_anim = R.animator.mtrl_chip_state_list_anim;

    public static int mtrl_extended_fab_hide_motion_spec = R.animator.mtrl_extended_fab_hide_motion_spec;
    public static int mtrl_extended_fab_show_motion_spec = R.animator.mtrl_extended_fab_show_motion_spec;
    public static int mtrl_extended_fab_state_list_animator = R.animator.mtrl_extended_fab_state_list_animator;
    public static int mtrl_fab_hide_motion_spec = R.animator.mtrl_fab_hide_motion_spec;

    public static int mtrl_fab_show_motion_spec = R.animator.mtrl_fab_show_motion_spec;
    public static int mtrl_fab_transformation_sheet_collapse_spec = R.animator.mtrl_fab_transformation_sheet_collapse_spec;
    public static int mtrl_fab_transformation_sheet_expand_spec = R.animator.mtrl_fab_transformation_sheet_expand_spec;

    public static int mtrl_extended_fab_change_size_collapse_motion_spec = R.animator.mtrl_extended_fab_change_size_collapse_motion_spec;
    public static int mtrl_extended_fab_change_size_expand_motion_spec = R.animator.mtrl_extended_fab_change_size_expand_motion_spec;


    /**
     * The fragment_ entries come in enter and exit pairs. Each half is a separate field, so
     * changing one leaves its partner untouched.
     */
    public static int fragment_close_enter = R.animator.fragment_close_enter;
    public static int fragment_close_exit = R.animator.fragment_close_exit;

    public static int fragment_fade_enter = R.animator.fragment_fade_enter;
    public static int fragment_fade_exit = R.animator.fragment_fade_exit;

    public static int fragment_open_enter = R.animator.fragment_open_enter;
    public static int fragment_open_exit = R.animator.fragment_open_exit;
}
