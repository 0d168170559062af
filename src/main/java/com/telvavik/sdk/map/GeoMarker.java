package com.telvavik.sdk.map;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.telvavik.sdk.common.MapCoordinates;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to represent Marker object on the map.
 */
public final class GeoMarker extends GeoObject
{
    /**
     * The constructors set only one of imageDrawable and imageFile. setImage and setImageFile
     * clear the other one.
     */
    private Drawable imageDrawable;
    private long id = -1;
    private File imageFile;
    /**
     * This default is replaced by the constructor's anchor, which may be null.
     */
    private PointF anchorPoint = new PointF();
    private MapCoordinates coordinates;
    private float rotationAngle;
    private OrientationIn3D orientationIn3D = OrientationIn3D.VERTICAL;
    private boolean isClickable;

    /**
     * Map of metadata
     */
    private Map<String, Object> metadata;

    /**
     * Creates a Map Marker object.
     * @param coordinates The location of the marker.
     * @param markerImage Location of the file with marker image.
     * @param anchor The anchor location of the marker in specific coordinates of current image.
     */
    public GeoMarker(MapCoordinates coordinates, File markerImage, PointF anchor)
    {
        // Unlike GeoCircle and GeoImage, the constructors do not add the marker to the map.
        this.coordinates = coordinates;
        this.imageFile = markerImage;
        this.anchorPoint = anchor;
    }

    /**
     * Gets metadata by the key.
     * Returns null, if metadata is missing for that key.
     *
     * @param key a string search key
     * @return corresponding metadata object or null
     */
    public Object getMetadata(String key)
    {
        // Metadata is null until the first setMetadata, so lookups before that return the default.
        return getMetadata(key, null);
    }
    /**
     * Gets metadata by the key or the default value otherwise.
     *
     * @param key a string search key
     * @param defaultValue a value to return if corresponding key not found
     * @return corresponding metadata object or the default value
     */
    public Object getMetadata(String key, Object defaultValue)
    {
        if (this.metadata != null)
        {
            Object result = this.metadata.get(key);
            // A key explicitly mapped to null also returns the default value.
            if (result != null)
            {
                return result;
            }
        }
        return defaultValue;
    }

    /**
     * Creates a Map Marker object.
     * @param coordinates The location of the marker.
     * @param markerImage Drawable object with the marker image.
     * @param anchor The anchor location of the marker in specific coordinates of current image.
     */
    public GeoMarker(MapCoordinates coordinates, Drawable markerImage, PointF anchor)
    {
        this.coordinates = coordinates;
        this.imageDrawable = markerImage;
        this.anchorPoint = anchor;
    }

    @Override
    void addToMap()
    {
        // There is no null check here, unlike the setters; without a map manager this throws
        // NullPointerException.
        long id = getMapManager().createDirectedMarkerOnMap(this);
        setId(id);
        // Pushes the stored 3D orientation to the new map item. Of the stored settings, only this
        // one is re-sent here.
        setOrientationIn3D(getOrientationIn3D());
    }

    /**
     * Clears metadata.
     */
    public void clearMetadata()
    {
        // Drops all entries; the next setMetadata creates a fresh map.
        this.metadata = null;
    }

    /**
     * Removes metadata associated with the key.
     *
     * @param key a string search key
     * @return corresponding metadata object or null
     */
    public Object deleteMetadata(String key)
    {
        if (this.metadata != null) {
            // Returns null both for a missing key and for a key mapped to null.
            return this.metadata.remove(key);
        }
        return null;
    }

    /**
     * The anchor location of the marker in specific coordinates of current image.
     * Current default orientation of Marker drawable is vertical, that means the corresponding anchor point can been set, as it is shown in the example below:
     *<br>
     * np = new PointF((float)Math.floor(x/2f),(float)Math.floor(y/2f))
     * */
    public PointF getAnchorPoint()
    {
        return anchorPoint;
    }

    /**
     * Gets location of Marker.
     * @return Corresponding coordinates of the object.
     */
    public MapCoordinates getCoordinates()
    {
        return coordinates;
    }

    @Override
    long getId()
    {
        return id;
    }

    /**
     * Package-private; returns null when the image comes from a file.
     */
    Drawable getImage()
    {
        return imageDrawable;
    }

    /**
     * Returns a file containing current image source.
     */
    public File getImageFile()
    {
        return imageFile;
    }

    /**
     * Gets current orientation in 3D, in which marker will be displayed while rendering in 3D mode on the map.
     */
    public OrientationIn3D getOrientationIn3D()
    {
        return orientationIn3D;
    }

    /**
     * Returns a rotation angle of marker icon around it's center.
     */
    public float getRotationAngle()
    {
        return rotationAngle;
    }

    /**
     * Checks whether or not this geo object is clickable.
     * @return true if clickable.
     */
    public boolean isClickable()
    {
        return isClickable;
    }

    /**
     * Sets clickable flag of Marker.
     *
     * @param isClickable true to set the clickable behavior
     */
    public void setClickable(boolean isClickable)
    {
        this.isClickable = isClickable;
        // Stored first so the field reflects the request. It is forwarded even while the id is
        // still -1.
        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setMarkerClickable(getId(), isClickable);
    }

    /**
     * Sets marker location.
     * @param coordinates The coordinates of the new location.
     */
    public void setCoordinates(MapCoordinates coordinates)
    {
        this.coordinates = coordinates;
        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setMarkerPosition(getId(), coordinates);
    }

    @Override
    void setId(long id)
    {
        this.id = id;
    }

    /**
     * Sets image for the marker.
     * @param markerImageDrawable Drawable object representing new image for the marker.
     * @param anchor The anchor location of the marker in specific coordinates of current image.
     */
    public void setImage(Drawable markerImageDrawable, PointF anchor)
    {
        // The file is cleared so the drawable is the only image source.
        this.imageFile = null;
        this.imageDrawable = markerImageDrawable;
        this.anchorPoint = anchor;

        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setMarkerImage(getId(), markerImageDrawable, anchor);
    }

    /**
     * Sets image for the marker.
     * @param markerImage File object pointing to the new image for the marker.
     * @param anchor The anchor location of the marker in specific coordinates of current image.
     */
    public void setImageFile(File markerImage, PointF anchor)
    {
        // The drawable is cleared so the file is the only image source.
        this.imageDrawable = null;
        this.imageFile = markerImage;
        this.anchorPoint = anchor;

        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setMarkerImage(getId(), markerImage, anchor);
    }

    /**
     * Sets metadata object associated with the key.
     *
     * @param key a string search key
     * @param value a metadata object
     */
    public void setMetadata(String key, Object value)
    {
        if (this.metadata == null)
        {
            // Created lazily on the first call.
            this.metadata = new HashMap<>();
        }
        this.metadata.put(key, value);
    }

    /**
     * Sets orientation in 3D, in which marker will be displayed while rendering in 3D mode on the map.
     *
     * @param orientationIn3D Orientation in 3D
     */
    public void setOrientationIn3D(OrientationIn3D orientationIn3D)
    {
        this.orientationIn3D = orientationIn3D;

        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setMarkerOrientationIn3D(getId(), orientationIn3D);
    }


    /**
     * Sets a rotation angle of marker icon around it's center.
     *
     * @param rotationAngle Marker icon rotation angle.
     */
    public void setRotationAngle(float rotationAngle)
    {
        this.rotationAngle = rotationAngle;

        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setMarkerRotationAngle(getId(), rotationAngle);
    }
}
