/*
 * Gives a view an outline built from a path. The constructor installs a provider that copies the
 * shared outline path into the view's outline, and updateOutline chooses between outline clipping
 * and a plain redraw based on the forced-clipping flag.
 */
package app.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Implementation of OutlineStrategy using ViewOutlineProvider for path-based outlines. */
class PathOutlineStrategy extends OutlineStrategy {

    PathOutlineStrategy(View view) {
        setupOutlineProvider(view);
    }

    private void setupOutlineProvider(View view) {
        view.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // An empty path leaves the outline unset, so nothing is drawn until a path
                        // has been built.
                        if (!outlinePath.isEmpty()) {
                            outline.setPath(outlinePath);
                        }
                    }
                });
    }

    @Override
    void updateOutline(View view) {
        // Outline clipping is on only when clipping is not forced. In the forced case the whole
        // view is redrawn; otherwise only the outline is recomputed.
        view.setClipToOutline(!shouldUseClipping());
        if(shouldUseClipping()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean shouldUseClipping() {
        return forceClipping;
    }
}
