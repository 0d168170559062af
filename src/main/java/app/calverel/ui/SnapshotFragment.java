/*
 * Shows a single image from a document URI. newInstance puts the file's URI into the fragment
 * arguments, onCreate reads it back into snapshotUri, and onCreateView loads it with Glide into
 * the image view. The loading spinner is hidden when the load either succeeds or fails. The
 * fragment has to be created through newInstance, because onCreate throws when no arguments are
 * set.
 */
package app.calverel.ui;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

import androidx.documentfile.provider.DocumentFile;

import reporting.ErrorLog;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SnapshotFragment extends Fragment {
    private Uri snapshotUri;

    public static SnapshotFragment newInstance(DocumentFile file) {
        SnapshotFragment fragment = new SnapshotFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putParcelable("snapshot_file", file.getUri());
        fragment.setArguments(args);
        return fragment;
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments there is no URI to load, so creation fails at once instead of
            // showing an empty view.
            throw new RuntimeException("Snapshot file is not specified");
        }
        this.snapshotUri = (Uri) arguments.getParcelable("snapshot_file");
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(LayoutRes.fragment_snapshot, container, false);
        final ImageView imageView = (ImageView) inflate.findViewById(IdRes.image);
        final ProgressBar progressBar = (ProgressBar) inflate.findViewById(IdRes.loading_progress);
        // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
        Glide.with(inflate).load(this.snapshotUri).fitCenter().listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                // A failed load is logged and the spinner is hidden, so the screen does not stay
                // in a loading state.
                ErrorLog.e("loading snapshotUri error: " + exception);
                // 8 is View.GONE.
                progressBar.setVisibility(8);
                // Returning false lets Glide go on with its default failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // The loaded resource is cast to Drawable before it is passed to onDrawableReady.
                return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean onDrawableReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(8);
                // Returning false lets Glide set the drawable on the image view itself.
                return false;
            }
        }).into(imageView);
        return inflate;
    }
}
