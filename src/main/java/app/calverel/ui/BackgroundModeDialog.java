/*
 * Shows a single-choice dialog for the background recording mode and writes each pick straight to
 * AppPreferences. Its two buttons record whether the dialog should keep appearing, then report
 * RESULT_OK to the target fragment. The listed entries and the preselected item both come from the
 * same entry-values array, matched through BackgroundModeConverter.
 */
package app.calverel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import converters.BackgroundModeConverter;
import app.resources2.ArrayResources;
import app.resources2.RecordingMode;
import app.resources2.StringResources;
import app.settings.AppPreferences;

import java.util.Arrays;

public class BackgroundModeDialog extends DialogFragment {

    /**
     * Formats the mode with the converter and looks up its position in the entry-values array. It
     * returns -1 when no entry matches, which leaves no item preselected in the dialog.
     */
    public static int getBackgroundModeIndex(Context context, RecordingMode mode) {
        String[] stringValues = context.getResources().getStringArray(ArrayResources.pref_background_entry_values);
        String backgroundMode = new BackgroundModeConverter(context).format(mode);
        return Arrays.asList(stringValues).indexOf(backgroundMode);
    }

    private void sendResult(int result) {
        // Reports back only when a target fragment was set; otherwise the result is dropped.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, which is why onDestroyView clears the dismiss
        // message.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final AppPreferences appPreferences = AppPreferences.getInstance();
        final Context context = getActivity();
        int defaultBackgroundMode = getBackgroundModeIndex(context, appPreferences.getBackgroundMode());
        builder.setSingleChoiceItems(ArrayResources.pref_background_entries, defaultBackgroundMode, (dialog, which) -> {
            String backgroundModeString = context.getResources().getStringArray(
                    ArrayResources.pref_background_entry_values)[which];

            final RecordingMode recordingMode;
            BackgroundModeConverter converter = new BackgroundModeConverter(context);
            // The picked index maps to a stored value string, which is parsed with the app's
            // default background mode passed as the fallback.
            recordingMode = converter.parse(backgroundModeString, AppPreferences.defaultBackgroundMode);
            appPreferences.setBackgroundMode(recordingMode);
        });
        builder.setTitle(StringResources.pref_background_operation_mode);
        builder.setPositiveButton(StringResources.dialog_back_always,
                (dialog, which) -> {
                    // The "always" button turns off further showing of this dialog, while the
                    // "once" button below keeps it on.
                    AppPreferences.getInstance().setBackgroundModeShow(false);
                    sendResult(Activity.RESULT_OK);
                    dismiss();
                });
        builder.setNegativeButton(StringResources.dialog_back_once,
                (dialog, which) -> {
                    AppPreferences.getInstance().setBackgroundModeShow(true);
                    sendResult(Activity.RESULT_OK);
                    dismiss();
                });

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
