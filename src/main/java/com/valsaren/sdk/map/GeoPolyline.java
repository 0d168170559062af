/*
 * Keeps a polyline's vertices, color and width on the Java side and mirrors each change to the map
 * once the line has been added. Every mutator updates local state first and then, if a manager is
 * still reachable, forwards the same edit using the id assigned at creation.
 */
package com.valsaren.sdk.map;

import android.graphics.Color;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.MapRectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Representation of polyline, placed on map */
public final class GeoPolyline
		extends GeoObject
{
	private int color = Color.BLACK;
	private long id = INVALID_ID;
	/**
	 * Replaced outright by the list constructor and setVertices, so the caller's list is then
	 * shared rather than copied.
	 */
	private List<MapCoordinates> vertices = new ArrayList<>();
	private float width = 1;

	public GeoPolyline( final MapRectangle rectangle )
	{
		final MapCoordinates topLeft = rectangle.getTopLeft();
		final MapCoordinates bottomRight = rectangle.getBottomRight();

		// Builds a closed ring of five points: top-left, top-right, bottom-right, bottom-left,
		// top-left again; corners (10, 20) and (5, 30) add (10, 30) and (5, 20).
		vertices.add( topLeft );
		vertices.add( new MapCoordinates( topLeft.getLatitude(), bottomRight.getLongitude() ) );
		vertices.add( bottomRight );
		vertices.add( new MapCoordinates( bottomRight.getLatitude(), topLeft.getLongitude() ) );
		vertices.add( topLeft );
	}

	public GeoPolyline( final List<MapCoordinates> vertices )
	{
		this.vertices = vertices;
	}

	@Override
	void addToMap()
	{
		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			// The returned id is what every later edit uses; without a manager the id stays
			// unchanged.
			setId( mapManager.createPolylineOnMap( getColor(), getWidth(), vertices ) );
		}
	}

	public void addVertex( final MapCoordinates vertex )
	{
		addVertex( vertices.size(), vertex );
	}

	public void addVertex( final int index, final MapCoordinates vertex )
	{
		vertices.add( index, vertex );

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.insertPointsToPolyline( getId(), index, Collections.singletonList( vertex ) );
		}
	}

	public int getColor()
	{
		return color;
	}

	@Override
	long getId()
	{
		return id;
	}

	public int getVertexCount()
	{
		return vertices.size();
	}

	public List<MapCoordinates> getVertices()
	{
		// A copy, so changes to the returned list reach neither the polyline nor the map.
		final ArrayList<MapCoordinates> result = new ArrayList<>( vertices );
		return result;
	}

	public float getWidth()
	{
		return width;
	}

	public void removeAllVertices()
	{
		// Captured before clearing so the map removes the same number of points.
		final int vertexCount = vertices.size();

		vertices.clear();

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.removePointsFromPolyline( getId(), 0, vertexCount );
		}
	}

	public void removeLastVertex()
	{
		if ( !vertices.isEmpty() )
		{
			removeVertex( vertices.size() - 1 );
		}
	}

	public void removeVertex( final int index )
	{
		// An out-of-range index throws here, before the map is touched.
		vertices.remove( index );

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.removePointFromPolyline( getId(), index );
		}
	}

	public void setColor( final int color )
	{
		this.color = color;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setPolylineColor( getId(), color );
		}
	}

	@Override
	void setId( final long id )
	{
		this.id = id;
	}

	public void setVertices( final List<MapCoordinates> vertices )
	{
		this.vertices = vertices;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			// The map item is deleted and rebuilt from the new list, and the id becomes the one
			// createPolylineOnMap returns.
			mapManager.deleteItemOnMap( getId() );
			addToMap();
		}
	}

	/** Width is in meters */
	public void setWidth( final float width )
	{
		this.width = width;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setPolylineWidth( getId(), width );
		}
	}
}
