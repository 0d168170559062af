/*
 * Groups the listener interface for changes to a video Surface.
 */
package app.welrenix;

import android.view.Surface;

public abstract class VideoSurfaceCallbacks {

    public interface SurfaceListener {
        void onSurfaceChanged(Surface surface);
    }
}
