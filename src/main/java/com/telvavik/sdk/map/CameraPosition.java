package com.telvavik.sdk.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvavik.sdk.common.MapCoordinates;

/**
 * An immutable object that defines the camera position of a map view.
 */
public final class CameraPosition implements Parcelable
{
    /**
     * A value that represents that the current target location of the camera must be kept unchanged.
     */
    public static final MapCoordinates KEEP_TARGET_LOCATION_UNCHANGED =
            new MapCoordinates(Double.MAX_VALUE, Double.MAX_VALUE);

    /**
     * A value that represents that the current heading of the camera must be kept unchanged.
     */
    public static final float KEEP_HEADING_UNCHANGED = Float.MAX_VALUE;

    /**
     * A value that represents that the current tilt (pitch) of the camera must be kept unchanged.
     */
    public static final float KEEP_TILT_UNCHANGED = Float.MAX_VALUE;

    /**
     * A value that represents that the current zoom of the camera must be kept unchanged.
     */
    public static final float KEEP_ZOOM_UNCHANGED = Float.MAX_VALUE;

    /**
     * Required by Parcelable to recreate instances from a Parcel.
     */
    public static final Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>()
    {
        @Override
        public CameraPosition createFromParcel(Parcel in)
        {
            return new CameraPosition(in);
        }

        @Override
        public CameraPosition[] newArray(int size)
        {
            return new CameraPosition[size];
        }
    };

    /**
     * The fields are declared heading, zoom, tilt, but the constructors and the parcel use
     * heading, tilt, zoom.
     */
    private final MapCoordinates targetLocation;
    private final float heading;
    private final float zoom;
    private final float tilt;

    /**
     * The arguments take tilt before zoom, unlike the field declaration order.
     */
    private CameraPosition(MapCoordinates targetLocation, float heading, float tilt, float zoom)
    {
        this.targetLocation = targetLocation;
        this.heading = heading;
        this.tilt = tilt;
        this.zoom = zoom;
    }

    private CameraPosition(Builder builder)
    {
        targetLocation = builder.targetLocation;
        heading = builder.heading;
        tilt = builder.tilt;
        zoom = builder.zoom;
    }

    /**
     * The read order must mirror writeToParcel exactly. MapCoordinates' class loader is used to
     * restore the target.
     */
    protected CameraPosition(Parcel in)
    {
        targetLocation = in.readParcelable(MapCoordinates.class.getClassLoader());
        heading = in.readFloat();
        tilt = in.readFloat();
        zoom = in.readFloat();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written.
        return 0;
    }

    public float getHeading()
    {
        return heading;
    }

    public MapCoordinates getTargetLocation()
    {
        return targetLocation;
    }

    public float getTilt()
    {
        return tilt;
    }

    public float getZoom()
    {
        return zoom;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must stay target, heading, tilt, zoom to match the Parcel constructor.
        dest.writeParcelable(targetLocation, flags);
        dest.writeFloat(heading);
        dest.writeFloat(tilt);
        dest.writeFloat(zoom);
    }

    /**
     * A builder class for {@link CameraPosition}.
     */
    public static final class Builder
    {
        /**
         * Every field starts at its KEEP_* value, so build() with no setters leaves the whole
         * camera unchanged.
         */
        private MapCoordinates targetLocation = KEEP_TARGET_LOCATION_UNCHANGED;
        /**
         * The heading, tilt and zoom sentinels are all Float.MAX_VALUE, so passing that value to
         * any of their setters means "keep unchanged".
         */
        private float heading = KEEP_HEADING_UNCHANGED;
        private float tilt = KEEP_TILT_UNCHANGED;
        private float zoom = KEEP_ZOOM_UNCHANGED;

        /**
         * Creates a default {@link Builder}.
         */
        public Builder()
        {
        }

        /**
         * Creates a new {@link Builder} by copying the field values of the given
         * {@link CameraPosition} object.
         *
         * @param cameraPosition The existing {@link CameraPosition} object to base values off of
         */
        public Builder(CameraPosition cameraPosition)
        {
            // A null cameraPosition throws NullPointerException.
            targetLocation = cameraPosition.getTargetLocation();
            heading = cameraPosition.getHeading();
            tilt = cameraPosition.getTilt();
            zoom = cameraPosition.getZoom();
        }

        /**
         * Builds a {@link CameraPosition} object.
         * @return An immutable object that defines the camera position of a map view.
         */
        public CameraPosition build()
        {
            return new CameraPosition(this);
        }

        /**
         * Sets the value for the heading direction of the camera. Heading is specified in degrees
         * counting clockwise from the north.
         *
         * @param heading The heading direction of the camera in degrees.
         * @return A reference to this builder.
         */
        public Builder setHeading(float heading)
        {
            this.heading = heading;
            return this;
        }

        /**
         * Sets the location value for the target of the camera.
         *
         * @param targetLocation The location value of the target of the camera.
         * @return A reference to this builder.
         */
        public Builder setTargetLocation(MapCoordinates targetLocation)
        {
            // Passing KEEP_TARGET_LOCATION_UNCHANGED keeps the current target. Null is stored as
            // given.
            this.targetLocation = targetLocation;
            return this;
        }

        /**
         * Set the tilt (pitch) angle of the camera.
         *
         * @param tilt The desired tilt angle of the camera.
         * @return A reference to this builder.
         */
        public Builder setTilt(float tilt)
        {
            this.tilt = tilt;
            return this;
        }

        /**
         * Sets the zoom value of the camera.
         *
         * @param zoom The desired zoom value of the camera.
         * @return A reference to this builder.
         */
        public Builder setZoom(float zoom)
        {
            this.zoom = zoom;
            return this;
        }
    }
}
