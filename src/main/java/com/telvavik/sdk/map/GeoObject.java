package com.telvavik.sdk.map;

import java.lang.ref.WeakReference;

/** Base class for objects, placed on map (markers, polylines, etc.) */
public abstract class GeoObject
{
	/**
	 * Marks an object that is not on a map.
	 */
	static final long INVALID_ID = -1;

	/**
	 * Weak, so placed objects do not keep the map manager alive. Once it is collected, setters
	 * only update local state.
	 */
	private WeakReference<MapManager.MapManagerPrivate> mapManagerWeak;
	private float zIndex;
	private boolean isHidden;

	abstract void addToMap();

	/**
	 * The reference is stored before the subclass addToMap runs, because that code reaches the
	 * manager through getMapManager.
	 */
	final void addToMap( final MapManager.MapManagerPrivate mapManagerWeak )
	{
		this.mapManagerWeak = new WeakReference<>( mapManagerWeak );
		addToMap();
	}

	abstract long getId();

	MapManager.MapManagerPrivate getMapManager()
	{
		if ( null != mapManagerWeak )
		{
			return mapManagerWeak.get();
		}
		return null;
	}

	/** Returns z-index of object. Objects with higher z-index are drawn higher than objects with lower z-index.
	 * Elements with same z-index are drawn in unknown order, which may cause flickering.
	 * Actual 'world' z-index of object may be different than it's z-index described here.
	 * That's because of many factors, such as distance to vanishing point of camera, geographical latitude, map scheme and so on */
	public float getZIndex()
	{
		return zIndex;
	}

	/**
	 * The hidden state is stored locally even when the object is not on a map.
	 */
	public void hide()
	{
		this.isHidden = true;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setItemOnMapHidden( getId(), true );
		}
	}

	boolean isAddedToMap()
	{
		return getId() != INVALID_ID;
	}

	/** Is object hidden now */
	public boolean isHidden()
	{
		return isHidden;
	}

	/**
	 * The id is reset only when the manager is reachable; otherwise isAddedToMap keeps returning
	 * true.
	 */
	void removeFromMap()
	{
		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.deleteItemOnMap( getId() );
			setId( INVALID_ID );
		}
	}

	abstract void setId( final long id );

	/** Sets 'world' z-index of object. Objects with higher z-index are drawn higher than objects with lower z-index.
	 * Elements with same z-index are drawn in unknown order, which may cause flickering.
	 * Actual 'world' z-index of object may be different than given value, that's because of many factors,
	 * such as distance to vanishing point of camera, geographical latitude, map scheme and so on */
	public void setZIndex( final float zIndex )
	{
		this.zIndex = zIndex;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setItemOnMapZIndex( getId(), zIndex );
		}
	}

	public void show()
	{
		this.isHidden = false;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setItemOnMapHidden( getId(), false );
		}
	}
}
