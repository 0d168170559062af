package com.valsaren.sdk.map;

import com.valsaren.sdk.common.MapCoordinates;

/** Describes position of camera */
public final class CameraPosition
{
	/** Constant for location, which indicates that current value must be kept unchanged during camera movement/animation */
	public static final MapCoordinates KEEP_TARGET_LOCATION_UNCHANGED = new MapCoordinates( Double.MAX_VALUE, Double.MAX_VALUE );
	/** Constant for heading, which indicates that current value must be kept unchanged during camera movement/animation */
	public static final float KEEP_HEADING_UNCHANGED = Float.MAX_VALUE;
	/** Constant for tilt, which indicates that current value must be kept unchanged during camera movement/animation */
	public static final float KEEP_TILT_UNCHANGED = Float.MAX_VALUE;
	/** Constant for zoom, which indicates that current value must be kept unchanged during camera movement/animation */
	public static final float KEEP_ZOOM_UNCHANGED = Float.MAX_VALUE;

	private final float heading;
	private final MapCoordinates targetLocation;
	private final float tilt;
	private final float zoom;

	private CameraPosition( final MapCoordinates targetLocation, final float heading, final float tilt, final float zoom )
	{
		this.targetLocation = targetLocation;
		this.heading = heading;
		this.tilt = tilt;
		this.zoom = zoom;
	}

	/**
	 * The builder's fields are copied, so later builder changes do not alter this position. The
	 * target location object itself is shared.
	 */
	private CameraPosition( final Builder builder )
	{
		targetLocation = builder.targetLocation;
		heading = builder.heading;
		tilt = builder.tilt;
		zoom = builder.zoom;
	}

	/** If value is {@link #KEEP_HEADING_UNCHANGED} than this value represents that no heading set during builder's building process */
	public float getHeading()
	{
		return heading;
	}

	/** If value is {@link #KEEP_TARGET_LOCATION_UNCHANGED} than this value represents that no target location set during builder's building process */
	public MapCoordinates getTargetLocation()
	{
		return targetLocation;
	}

	/** If value is {@link #KEEP_TILT_UNCHANGED} than this value represents that no tilt set during builder's building process */
	public float getTilt()
	{
		return tilt;
	}

	/** If value is {@link #KEEP_ZOOM_UNCHANGED} than this value represents that no zoom set during builder's building process */
	public float getZoom()
	{
		return zoom;
	}

	/** Position builder */
	public static final class Builder
	{
		/**
		 * Every field starts at its KEEP_* sentinel, so fields never set leave the current camera
		 * value unchanged. Setting a real value equal to Float.MAX_VALUE has the same effect.
		 */
		private float heading = KEEP_HEADING_UNCHANGED;
		private MapCoordinates targetLocation = KEEP_TARGET_LOCATION_UNCHANGED;
		private float tilt = KEEP_TILT_UNCHANGED;
		private float zoom = KEEP_ZOOM_UNCHANGED;

		public Builder()
		{
		}

		/**
		 * Starts from an existing position, carrying over any KEEP_* sentinels it holds.
		 */
		public Builder( final CameraPosition position )
		{
			targetLocation = position.getTargetLocation();
			heading = position.getHeading();
			tilt = position.getTilt();
			zoom = position.getZoom();
		}

		/** Builds new {@link CameraPosition} */
		public CameraPosition build()
		{
			return new CameraPosition( this );
		}

		/** Sets heading */
		public Builder setHeading( final float heading )
		{
			this.heading = heading;
			return this;
		}

		/** Sets target location */
		public Builder setTargetLocation( final MapCoordinates targetLocation )
		{
			this.targetLocation = targetLocation;
			return this;
		}

		/** Sets tilt */
		public Builder setTilt( final float tilt )
		{
			this.tilt = tilt;
			return this;
		}

		/** Sets zoom */
		public Builder setZoom( final float zoom )
		{
			this.zoom = zoom;
			return this;
		}
	}
}
