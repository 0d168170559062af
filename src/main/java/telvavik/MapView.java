/*
 * A FrameLayout holding a single SurfaceView that is created in the constructor. The host supplies
 * a TelvaVikControl and must call onStart, onResume and onStop itself. Each of these passes the
 * control and the surface to MapViewHelper. onCreate, onPause and onDestroy do nothing.
 */
package telvavik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import mivono.android.navigationsystem.MapViewHelper;

public final class MapView extends FrameLayout
{
    private final SurfaceView surfaceView;
    /**
     * Null until setTelvaVikControl is called. The lifecycle calls pass it through unchanged
     * either way.
     */
    private TelvaVikControl telvaVikControl;

    public MapView(Context context)
    {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceView getSurfaceView()
    {
        return surfaceView;
    }

    public void setTelvaVikControl(final TelvaVikControl telvaVikControl)
    {
        this.telvaVikControl = telvaVikControl;
    }

    public void onCreate()
    {

    }

    public void onStart()
    {
        MapViewHelper.onStart(telvaVikControl, surfaceView);
    }

    public void onResume()
    {
        MapViewHelper.onResume(telvaVikControl, surfaceView);
    }

    public void onPause()
    {

    }

    public void onStop()
    {
        MapViewHelper.onStop(telvaVikControl, surfaceView);
    }

    public void onDestroy()
    {

    }
}
