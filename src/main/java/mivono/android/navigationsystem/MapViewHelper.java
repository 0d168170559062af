/*
 * Sends activity lifecycle steps to the map surface of a TelvaVikControl, acting only when that
 * control is a NavigationSystem. Resume and start attach the given SurfaceView. Null or other
 * control types are ignored without any error.
 */
package mivono.android.navigationsystem;

import android.view.SurfaceView;

import telvavik.TelvaVikControl;

public final class MapViewHelper
{
  private static NavigationSystem getNavigationSystem(TelvaVikControl control)
  {
    if (control != null)
    {
      if (control instanceof NavigationSystem)
      {
        return (NavigationSystem) control;
      }
    }
    return null;
  }

  public static void onResume(TelvaVikControl control, SurfaceView surfaceView)
  {
    final NavigationSystem navigationSystem = getNavigationSystem(control);
    if (navigationSystem != null)
      navigationSystem.setSurfaceView(surfaceView);
  }

  public static void onStart(TelvaVikControl control, SurfaceView surfaceView)
  {
    final NavigationSystem navigationSystem = getNavigationSystem(control);
    if (navigationSystem != null)
      navigationSystem.setSurfaceView(surfaceView);
  }

  public static void onStop(TelvaVikControl control, SurfaceView surfaceView)
  {
    final NavigationSystem navigationSystem = getNavigationSystem(control);
    if (navigationSystem != null)
    {
      final SurfaceView systemSurfaceView = navigationSystem.getSurfaceView();
      // Detaches only if the system still holds this view, so stopping an old view cannot detach a
      // newer one.
      if (systemSurfaceView == surfaceView)
        navigationSystem.setSurfaceView(null);
    }
  }
}
