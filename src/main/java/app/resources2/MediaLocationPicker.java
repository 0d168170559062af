/*
 * Lets the user choose the video library folder through the system tree picker, starting from the
 * current library folder when one is set. The result is checked step by step: a null URI is
 * ignored, a missing context is logged, an unusable or non-directory URI is reported through
 * onError, and otherwise a writable library folder is resolved. On success the access permission
 * is persisted, the new folder is saved in AppPreferences, and the listener receives both the new
 * and the previous folder.
 */
package app.resources2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import app.library.VideoLibrary;

import log.AppLog;

import androidx.documentfile.provider.DocumentFile;

import app.settings.AppPreferences;

import files.FileUtils;

public final class MediaLocationPicker {
    private final ActivityResultLauncher directoryLauncher;

    private final LocationPickerListener listener;
    private final Fragment fragment;

    public MediaLocationPicker(Fragment fragment, LocationPickerListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        // AndroidX requires this registration during fragment initialisation, so the picker must
        // be built then and not later.
        this.directoryLauncher = fragment.registerForActivityResult(new DirectoryPickContract(), result -> {
            onDirectoryPicked(this, result);
        });
    }

    public interface LocationPickerListener {

        void onLocationChanged(DocumentFile newLocation, DocumentFile previousLocation);

        void onError(String error);
    }

    public final void launchPicker() {
        // The saved folder is read only when one is recorded. A null starting URI leaves the
        // starting point to the system picker.
        DocumentFile folder = !AppPreferences.getInstance().hasVideoLibraryLocation() ? null : AppPreferences.getInstance().getVideoLibraryFolder();
        this.directoryLauncher.launch(folder == null ? null : folder.getUri());
    }


    private static void onDirectoryPicked(MediaLocationPicker picker, Uri uri) {
        Uri result = uri;
        // A null URI is what the picker returns when the user cancels, and no listener method is
        // called in that case.
        if (result != null) {
            Context contextOrNull = picker.fragment.getContext();
            if (contextOrNull == null) {
                AppLog.error("MediaLibraryLocationPicker", "OpenDocumentTree, context is null");
                return;
            }

            DocumentFile folder = FileUtils.fromUri(contextOrNull, result);
            if (folder == null) {
                picker.listener.onError(contextOrNull.getString(StringResources.media_location_bad_directory));
            } else if (!folder.isDirectory()) {
                picker.listener.onError(contextOrNull.getString(StringResources.media_location_not_a_directory));
            } else {
                // A folder that is already a library folder is used as it is. Otherwise the folder
                // returned by FileUtils.createDirectory is used.
                DocumentFile folderCandidate = VideoLibrary.isCalverelRoot(folder)
                    ? folder
                    : FileUtils.createDirectory(folder, "com.example.android.calverel", true);

                // The candidate is null when the folder could not be created.
                if (folderCandidate != null && folderCandidate.canWrite()) {
                    try {
                        // The permission is taken on the picked tree URI, which covers the library
                        // folder inside it. A failure is reported and nothing is saved.
                        contextOrNull.getContentResolver().takePersistableUriPermission(result,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Exception e) {
                        picker.listener.onError(contextOrNull.getString(StringResources.media_location_bad_directory));
                        return;
                    }

                    // The previous folder is read before setVideoLibraryLocation overwrites it, so
                    // the listener can receive both.
                    DocumentFile videoFolder = AppPreferences.getInstance().getVideoLibraryFolder();
                    AppPreferences.getInstance().setVideoLibraryLocation(folderCandidate);
                    picker.listener.onLocationChanged(folderCandidate, videoFolder);
                } else {
                    picker.listener.onError(contextOrNull.getString(StringResources.media_location_directory_not_writable));
                }
            }
        }
    }
}
