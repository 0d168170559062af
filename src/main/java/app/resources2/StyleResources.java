/*
 * Collects named int constants in one abstract holder so that other code can refer to each value
 * by a static field name instead of a bare number. All the values share a single declaration and
 * can be read without an instance.
 */
package app.resources2;

/**
 * Being abstract only blocks direct instantiation; the fields are static, so reading them never
 * needs an object.
 */
public abstract class StyleResources {
    /**
     * These fields are not final, so any class can reassign one and every later read sees the new
     * value; they also cannot serve as switch case labels. Values do not always follow listing
     * order: OnboardingText_Day comes after OnboardingTextSmall_Day yet is smaller, so look values
     * up by name.
     */
    public static int
            ButtonStyle = 2131951911,
            CameraTheme = 2131951912,
            CardView_DayNight = 2131951915,
            CalverelSettingsTheme = 2131951917,
            CalverelSettingsTheme_DayNight = 2131951918,
            CalverelSettingsTheme_DayNight_Branded = 2131951919,
            CalverelTheme = 2131951920,
            CalverelTheme_DayNight = 2131951921,
            CalverelTheme_DayNight_Branded = 2131951922,
            DialogStyle = 2131951923,
            DialogStyle_DayNight = 2131951924,
            LibraryItemButtonText = 2131951925,
            LibraryItemButtonText_DayNight = 2131951926,
            LibraryItemSubtitleText = 2131951927,
            LibraryItemTitleText = 2131951928,
            LibraryItemTitleText_DayNight = 2131951929,
            ListItemText = 2131951930,
            OnboardingButton = 2131951951,
            OnboardingButton_Branded = 2131951952,
            OnboardingButton_Negative = 2131951953,
            OnboardingButton_Negative_Branded = 2131951954,
            OnboardingCheckBox = 2131951955,
            OnboardingPermissionTitle = 2131951956,
            OnboardingPermissionTitle_Day = 2131951957,
            OnboardingText = 2131951958,
            OnboardingTextSmall = 2131951960,
            OnboardingTextSmall_Day = 2131951961,
            OnboardingText_Day = 2131951959,
            OnboardingTitle = 2131951962,
            OnboardingTitle_Day = 2131951963,
            PreferenceCategoryTitle = 2131952001,
            SeekBarPreferenceSlider = 2131952028,
            Switch = 2131952091,
            SwitchPreference = 2131952092,
            TextAppearance_Calverel_ListItem = 2131952151,
            Theme_App_Starting = 2131952219,
            ToolBarStyle = 2131952442,
            VideoListTheme = 2131952443,
            VideoListTheme_DayNight = 2131952444;
}
