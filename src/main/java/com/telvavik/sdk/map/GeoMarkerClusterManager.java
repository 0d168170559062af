/*
 * Keeps the clusters shown on one map and registers itself with that map's private manager when
 * built. It finds the clusters under a screen point and removes markers from them, dropping any
 * cluster that ends up empty and, if asked, taking it off the map too.
 */
package com.telvavik.sdk.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groups markers into clusters on the map of one {@link MapManager}.
 */
public final class GeoMarkerClusterManager
{
	private final List<GeoMarkerCluster> clusters = new ArrayList<>();

	GeoMarkerClusterManager( final MapManager.MapManagerPrivate mapManager )
	{
		mapManager.registerClusterManager( this );
	}

	/** The clusters whose screen area holds the point. */
	Collection<GeoMarkerCluster> getClustersAtPoint( final Point point )
	{
		// A point inside several overlapping clusters returns all of them; a point inside none
		// returns an empty list.
		final List<GeoMarkerCluster> result = new ArrayList<>();
		for ( final GeoMarkerCluster cluster : clusters )
		{
			if ( cluster.contains( point.x, point.y ) )
			{
				result.add( cluster );
			}
		}
		return result;
	}

	void removeAllGeoMarkers( final boolean removeFromMap )
	{
		if ( removeFromMap )
		{
			for ( final GeoMarkerCluster cluster : clusters )
			{
				cluster.removeFromMap();
			}
		}
		clusters.clear();
	}

	void removeGeoMarkers( final Collection<GeoMarker> markers, final boolean removeFromMap )
	{
		// Iterates over a copy because empty clusters are removed from the live list inside the
		// loop, which would break an iteration over that same list.
		for ( final GeoMarkerCluster cluster : new ArrayList<>( clusters ) )
		{
			cluster.removeMarkers( markers );
			if ( cluster.getItemCount() == 0 )
			{
				if ( removeFromMap )
				{
					cluster.removeFromMap();
				}
				clusters.remove( cluster );
			}
		}
	}
}
