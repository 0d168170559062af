/*
 * Implements PrivateSdk partly through native methods tied to a pointer from create(), and partly
 * by reaching into map classes with reflection. The reflective methods read the private
 * mapManagerPrivate field of the MapManager returned by Sdk.getInstance(), then call non-public
 * methods on that object by name. Only createDummyMapView rethrows failures; the other reflective
 * methods print the stack trace and return normally.
 */
package com.valsaren.sdk.internal;

import android.content.Context;
import android.view.Surface;

import com.valsaren.sdk.Sdk;
import com.valsaren.sdk.map.CameraPosition;
import com.valsaren.sdk.map.MapManager;
import com.valsaren.sdk.map.MapView;

import mivono.android.navigationsystem.NavigationSystem;
import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class PrivateSdkImpl
		extends NativePointerHolder
		implements PrivateSdk
{
	private PrivateSdkImpl()
	{
		// The native object is created before the superclass constructor runs, and its pointer is
		// passed to NativePointerHolder.
		super( create() );
	}

	private static native long create();

	@Override
	protected native void destroy( final long nativePointer );

	@Override
	public native void addListener( final Listener listener );

	@Override
	public native String getTrackerInitializationUrl();

	@Override
	public native String getTrackerUid();

	@Override
	public native boolean isMoving();

	@Override
	public native boolean isPublishingGpsPositions();

	@Override
	public native void publishGpsPositions();

	@Override
	public native void removeListener( final Listener listener );

	@Override
	public native void setScreenDpi( final float xDpi, final float yDpi );

	@Override
	public native void setTrackerInitializationUrl( final String urlString );

	@SuppressWarnings( "TryProcessAllExceptions" )
	private Object getPrivateMapManager() throws IllegalAccessException, NoSuchFieldException
	{
		// getDeclaredField finds only a field declared directly on MapManager, and setAccessible
		// lets a private one be read; a renamed field throws NoSuchFieldException to the caller.
		final Field field = MapManager.class.getDeclaredField( "mapManagerPrivate" );
		field.setAccessible( true );

		final MapManager mapManager = Sdk.getInstance().getMapManager();

		return field.get( mapManager );
	}

	@Override
	public MapView createDummyMapView( final Context context )
	{
		try
		{
			final MapView mapView = new MapView( context );

			//noinspection rawtypes
			final Class mapViewClazz = MapView.class;
			// The nested class is loaded by its binary name, where $ separates it from MapManager.
			final Class mapManagerPrivateClazz = Class.forName( "com.valsaren.sdk.map.MapManager$MapManagerPrivate" );

			final Method method = mapViewClazz.getDeclaredMethod( "setMapManager", mapManagerPrivateClazz );
			method.setAccessible( true );

			// cast checks that the field value really is of the nested type before it is passed to
			// setMapManager.
			method.invoke( mapView, mapManagerPrivateClazz.cast( getPrivateMapManager() ) );

			return mapView;
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
			// Any reflection or constructor failure becomes a RuntimeException carrying the
			// original message.
			throw new RuntimeException( e.getMessage() );
		}
	}

	@Override
	public void loadMapScheme( final String mapSchemePath )
	{
		try
		{
			final Object mapManagerPrivate = getPrivateMapManager();

			//noinspection rawtypes
			final Class mapManagerPrivateClazz = mapManagerPrivate.getClass();
			// Looked up on the runtime class of the field value; getDeclaredMethod does not search
			// superclasses, so the method must be declared on that exact class.
			final Method method = mapManagerPrivateClazz.getDeclaredMethod( "loadMapScheme", String.class );
			method.setAccessible( true );

			method.invoke( mapManagerPrivate, mapSchemePath );
		}
		catch ( final Exception e )
		{
			// Failures are only printed, so the caller cannot tell whether the scheme was loaded.
			e.printStackTrace();
		}
	}

	@Override
	public void setCameraPosition( final CameraPosition cameraPosition )
	{
		try
		{
			final Object mapManagerPrivate = getPrivateMapManager();

			//noinspection rawtypes
			final Class mapManagerPrivateClazz = mapManagerPrivate.getClass();

			final Method method = mapManagerPrivateClazz.getDeclaredMethod( "moveCamera", CameraPosition.class );
			method.setAccessible( true );

			method.invoke( mapManagerPrivate, cameraPosition );
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setFollowGpsDirection( final boolean follow )
	{
		try
		{
			final Object mapManagerPrivate = getPrivateMapManager();
			final Class mapManagerClass = mapManagerPrivate.getClass();

			// The primitive boolean.class is needed for the lookup; invoke then unboxes the boxed
			// argument.
			final Method method = mapManagerClass.getDeclaredMethod( "setFollowGpsDirection", boolean.class );
			method.setAccessible( true );

			method.invoke( mapManagerPrivate, follow );
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setFollowGpsPosition( final boolean follow )
	{
		try
		{
			final Object mapManagerPrivate = getPrivateMapManager();
			final Class mapManagerClass = mapManagerPrivate.getClass();

			final Method method = mapManagerClass.getDeclaredMethod( "setFollowGpsPosition", boolean.class );
			method.setAccessible( true );
			method.invoke( mapManagerPrivate, follow );
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setMapRenderSurface( final Surface surface, final int width, int height )
	{
		final NavigationSystem navigationSystem = NavigationSystem.getInstance();
		// Unlike the map calls above, this goes straight to the NavigationSystem singleton without
		// reflection.
		navigationSystem.setMapRenderSurface( surface, width, height );
	}
}
