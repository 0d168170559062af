/*
 * Binds the private SDK interface to a native object and, for map operations, to the MapManager's
 * hidden mapManagerPrivate object reached by reflection. The constructor gets a native pointer
 * from create() and hands it to NativePointerHolder, and destroy(long) is native as well.
 * Listener, GPS publishing, tracker, movement and screen DPI calls go straight to native code.
 * Camera, scheme, follow-mode and dummy-view calls look up private fields and methods by name on
 * every call and invoke them.
 */
package com.telvavik.sdk.internal;

import android.content.Context;
import android.view.Surface;

import com.telvavik.sdk.Sdk;
import com.telvavik.sdk.map.CameraPosition;
import com.telvavik.sdk.map.MapManager;
import com.telvavik.sdk.map.MapView;

import mivono.android.navigationsystem.NavigationSystem;
import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class PrivateSdkImpl extends NativePointerHolder implements PrivateSdk
{
    private native static long create();

    private PrivateSdkImpl()
    {
        super(create());
    }

    @Override
    protected native void destroy(long pointer);

    @Override
    public native void addListener(Listener listener);

    @Override
    public native void removeListener(Listener listener);

    @Override
    public native boolean isPublishingGpsPositions();

    @Override
    public native void publishGpsPositions();

    @Override
    public native String getTrackerUid();

    @Override
    public native void setTrackerInitializationUrl(String url);

    @Override
    public native String getTrackerInitializationUrl();

    @Override
    public native boolean isMoving();

    @Override
    public native void setScreenDpi(float physicalXDpi, float physicalYDpi);

    /**
     * Reads the private mapManagerPrivate field of the MapManager held by the Sdk singleton. A
     * renamed field shows up only at run time, as a NoSuchFieldException that the callers catch.
     */
    private Object getPrivateMapManager() throws IllegalAccessException, NoSuchFieldException
    {
        final Class<?> mapManagerClass = MapManager.class;
        final Field mapManagerPrivateField = mapManagerClass.getDeclaredField("mapManagerPrivate");
        mapManagerPrivateField.setAccessible(true);

        final MapManager mapManager = Sdk.getInstance().getMapManager();
        return mapManagerPrivateField.get(mapManager);
    }

    /**
     * Creates a MapView and connects it to the shared map manager by calling its private
     * setMapManager method, which takes a MapManagerPrivate.
     */
    @Override
    public MapView createDummyMapView(Context context)
    {
        try
        {
            final MapView mapView = new MapView(context);

            final Class<?> mapViewClass = MapView.class;
            // Class.forName takes the binary name, so the nested class is written with a dollar
            // sign.
            final Class<?> mapManagerPrivateClass =
                    Class.forName("com.telvavik.sdk.map.MapManager$MapManagerPrivate");
            final Method setMapManagerMethod =
                    mapViewClass.getDeclaredMethod("setMapManager", new Class[]{mapManagerPrivateClass});
            setMapManagerMethod.setAccessible(true);

            // The cast throws ClassCastException if the field holds some other type, and like any
            // failure here it is caught below.
            setMapManagerMethod.invoke(mapView,
                    new Object[]{mapManagerPrivateClass.cast(getPrivateMapManager())});

            return mapView;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Unlike the other reflective methods, this one lets the failure reach the caller. The
            // stack trace is printed first, and the new exception keeps only the message, not the
            // original exception as its cause.
            throw new RuntimeException(ex.getMessage());
        }
    }

    @Override
    public void loadMapScheme(String schemeName)
    {
        try
        {
            final Object mapManagerPrivate = getPrivateMapManager();
            // getDeclaredMethod searches only the runtime class itself, so the method must be
            // declared there and not inherited.
            final Method loadMapSchemeMethod =
                    mapManagerPrivate.getClass().getDeclaredMethod("loadMapScheme", String.class);
            loadMapSchemeMethod.setAccessible(true);
            loadMapSchemeMethod.invoke(mapManagerPrivate, schemeName);
        }
        catch (Exception ex)
        {
            // Failures are printed and then ignored, so a missing or renamed method leaves the
            // scheme unchanged without telling the caller.
            ex.printStackTrace();
        }
    }

    @Override
    public void setFollowGpsPosition(boolean follow)
    {
        try
        {
            final Object mapManagerPrivate = getPrivateMapManager();
            final Method setFollowGpsPositionMethod =
                    mapManagerPrivate.getClass().getDeclaredMethod("setFollowGpsPosition", boolean.class);
            setFollowGpsPositionMethod.setAccessible(true);

            // The boolean is autoboxed for invoke and unboxed again to match the boolean.class
            // parameter it was looked up with.
            setFollowGpsPositionMethod.invoke(mapManagerPrivate, follow);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void setFollowGpsDirection(boolean follow)
    {
        try
        {
            final Object mapManagerPrivate = getPrivateMapManager();
            final Method setFollowGpsDirectionMethod =
                    mapManagerPrivate.getClass().getDeclaredMethod("setFollowGpsDirection", boolean.class);
            setFollowGpsDirectionMethod.setAccessible(true);

            setFollowGpsDirectionMethod.invoke(mapManagerPrivate, follow);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void setMapRenderSurface(Surface renderSurface, int width, int height)
    {
        // Goes directly to the NavigationSystem singleton, with no reflection involved.
        NavigationSystem.getInstance().setMapRenderSurface(renderSurface, width, height);
    }

    @Override
    public void setCameraPosition(CameraPosition cameraPosition)
    {
        try
        {
            final Object mapManagerPrivate = getPrivateMapManager();
            final Method moveCameraMethod =
                    mapManagerPrivate.getClass().getDeclaredMethod("moveCamera", CameraPosition.class);
            moveCameraMethod.setAccessible(true);

            moveCameraMethod.invoke(mapManagerPrivate, cameraPosition);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
