/*
 * Screen for choosing where media is stored. One button resets the video library location in
 * AppPreferences to the default folder, and the other opens a MediaLocationPicker. The base
 * Fragment inflates the layout whose id is passed to the constructor, and the view is bound to
 * MediaLocationBinding with the location info from AppStrings as its view model. Picker errors
 * appear as toasts, while a location change only has its argument null-checked.
 */
package app.calverel.ui;

import androidx.documentfile.provider.DocumentFile;

import common.AppStrings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.resources2.MediaLocationPicker;
import app.settings.AppPreferences;
import app.ui.binding.MediaLocationBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MediaLocationFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    private MediaLocationBinding binding;
    private final MediaLocationPicker locationHelper;

    public MediaLocationFragment() {
        super(app.resources2.LayoutRes.fragment_media_location);
        // The picker is built in the constructor, so it exists before any lifecycle callback runs.
        this.locationHelper = new MediaLocationPicker(this, new MediaLocationPicker.LocationPickerListener() {
            @Override
            public void onLocationChanged(DocumentFile root, DocumentFile changed) {
                Intrinsics.checkNotNullParameter(root, "location");
            }

            @Override
            public void onError(String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                MediaLocationFragment.showMessage(MediaLocationFragment.this, message);
            }
        });
    }

    private final void showToast(String message) {
        if (this.getContext() != null) {
            // Duration 0 is Toast.LENGTH_SHORT. Nothing is shown once the fragment has no context.
            Toast.makeText(this.getContext(), message, 0).show();
        }
    }

    /**
     * Valid only after onCreateView has bound the view; checkNotNull throws if it is called
     * earlier.
     */
    private final MediaLocationBinding getBinding() {
        MediaLocationBinding current = this.binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    private final static void onLocationButtonClick(LayoutInflater inflater, View view) {
        AppPreferences.getInstance().setVideoLibraryLocation(AppStrings.getDefaultVideoLibraryFolder(inflater.getContext()));
    }

    private final static void onRefreshButtonClick(MediaLocationFragment fragment, View view) {
        fragment.locationHelper.launchPicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The base class inflates the layout given to the constructor. A null view leaves nothing
        // to bind, so null is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        } else {
            this.binding = MediaLocationBinding.bind(view);
            this.getBinding().setViewModel(AppStrings.getLocationInfo(inflater.getContext()));
            this.getBinding().buttonUseDefault.setOnClickListener(clicked -> onLocationButtonClick(inflater, clicked));
            this.getBinding().buttonSelect.setOnClickListener(clicked -> onRefreshButtonClick(this, clicked));
            return this.getBinding().getRoot();
        }
    }

    public static final void showMessage(MediaLocationFragment fragment, String message) {
        fragment.showToast(message);
    }

    /**
     * Holder with no members; the marker constructor just delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }
}
