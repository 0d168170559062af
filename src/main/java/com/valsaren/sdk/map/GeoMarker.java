package com.valsaren.sdk.map;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.valsaren.sdk.common.MapCoordinates;

import java.io.File;

/** Represents standalone point, placed on map in specific location */
public final class GeoMarker
		extends GeoObject
{
	/**
	 * Each constructor replaces this default. Constructors and image setters keep at most one of
	 * image and imagePath non-null.
	 */
	private PointF anchorPoint = new PointF();
	private MapCoordinates coordinates;
	private Drawable image;
	private File imagePath;
	/**
	 * Stays INVALID_ID until addToMap stores the id returned by the map manager.
	 */
	private long id = INVALID_ID;
	private boolean isClickable;

	private OrientationIn3D orientationIn3D = OrientationIn3D.VERTICAL;
	private float rotationAngle;

	/** Anchor point value - from (0.0, 0.0) to (1.0, 1.0), where (0.0, 0.0) - top left corner, and (1.0, 1.0) - right bottom corner */
	public GeoMarker( final MapCoordinates coordinates, final Drawable image, final PointF anchorPoint )
	{
		this.coordinates = coordinates;
		this.image = image;
		this.anchorPoint = anchorPoint;
	}

	/** Anchor point value - from (0.0, 0.0) to (1.0, 1.0), where (0.0, 0.0) - top left corner, and (1.0, 1.0) - right bottom corner */
	public GeoMarker( final MapCoordinates coordinates, final File imagePath, final PointF anchorPoint )
	{
		this.coordinates = coordinates;
		this.imagePath = imagePath;
		this.anchorPoint = anchorPoint;
	}

	@Override
	void addToMap()
	{
		// After the marker is created, the stored orientation is sent to it under the new id.
		final long id = getMapManager().createDirectedMarkerOnMap( this );
		setId( id );

		setOrientationIn3D( getOrientationIn3D() );
	}

	/** Anchor point value - from (0.0, 0.0) to (1.0, 1.0), where (0.0, 0.0) - top left corner, and (1.0, 1.0) - right bottom corner */
	public PointF getAnchorPoint()
	{
		return anchorPoint;
	}

	public MapCoordinates getCoordinates()
	{
		return coordinates;
	}

	@Override
	long getId()
	{
		return id;
	}

	Drawable getImage()
	{
		return image;
	}

	public File getImagePath()
	{
		return imagePath;
	}

	public OrientationIn3D getOrientationIn3D()
	{
		return orientationIn3D;
	}

	public float getRotationAngle()
	{
		return rotationAngle;
	}

	public boolean isClickable()
	{
		return isClickable;
	}

	/**
	 * Each setter stores the value locally first, so it is kept even when no map manager is
	 * reachable. It is pushed to the map only while the manager is still alive.
	 */
	public void setClickable( final boolean clickable )
	{
		isClickable = clickable;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setMarkerClickable( getId(), isClickable );
		}
	}

	public void setCoordinates( final MapCoordinates coordinates )
	{
		this.coordinates = coordinates;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setMarkerPosition( getId(), coordinates );
		}
	}

	@Override
	void setId( final long id )
	{
		this.id = id;
	}

	/** Anchor point value - from (0.0, 0.0) to (1.0, 1.0), where (0.0, 0.0) - top left corner, and (1.0, 1.0) - right bottom corner */
	public void setImage( final Drawable image, final PointF anchorPoint )
	{
		// Clears the file source so only the drawable describes the image.
		this.imagePath = null;
		this.image = image;
		this.anchorPoint = anchorPoint;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setMarkerImage( getId(), image, anchorPoint );
		}
	}

	/** Anchor point value - from (0.0, 0.0) to (1.0, 1.0), where (0.0, 0.0) - top left corner, and (1.0, 1.0) - right bottom corner */
	public void setImagePath( final File imagePath, final PointF anchorPoint )
	{
		// Clears the drawable so only the file describes the image.
		this.image = null;
		this.imagePath = imagePath;
		this.anchorPoint = anchorPoint;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setMarkerImage( getId(), imagePath, anchorPoint );
		}
	}

	public void setOrientationIn3D( final OrientationIn3D orientationIn3D )
	{
		this.orientationIn3D = orientationIn3D;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setMarkerOrientationIn3D( getId(), orientationIn3D );
		}
	}

	public void setRotationAngle( final float rotationAngle )
	{
		this.rotationAngle = rotationAngle;

		final MapManager.MapManagerPrivate mapManager = getMapManager();
		if ( null != mapManager )
		{
			mapManager.setMarkerRotationAngle( getId(), rotationAngle );
		}
	}
}
