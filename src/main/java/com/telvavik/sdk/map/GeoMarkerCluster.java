package com.telvavik.sdk.map;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Several markers drawn as one item, with the screen area the item covers.
 */
public final class GeoMarkerCluster extends GeoObject
{
	private final List<GeoMarker> markers = new ArrayList<>();
	private final Rect screenBounds = new Rect();
	private long id = INVALID_ID;

	@Override
	void addToMap()
	{
	}

	@Override
	long getId()
	{
		return id;
	}

	@Override
	void setId( final long id )
	{
		this.id = id;
	}

	/** Number of markers in the cluster. */
	public int getItemCount()
	{
		return markers.size();
	}

	boolean contains( final int x, final int y )
	{
		return screenBounds.contains( x, y );
	}

	void removeMarkers( final Collection<GeoMarker> removed )
	{
		markers.removeAll( removed );
	}
}
