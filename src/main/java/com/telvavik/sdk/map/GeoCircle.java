package com.telvavik.sdk.map;

import com.telvavik.sdk.common.MapCoordinates;

/**
 * A class that represents circle object on the {@link MapView}.
 */
public final class GeoCircle extends GeoObject
{
    /**
     * Local copies are used until the circle is on the map. After that, center and radius are read
     * back from the map.
     */
    private MapCoordinates center;
    private long radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    /**
     * Stays -1 until addToMap gets a map manager.
     */
    private long id = -1;
    private boolean isClickable = false;
    private boolean isEditable = false;

    /**
     * Creates a circle.
     *
     * @param center center of the circle
     * @param radiusMeters radius of the circle in meters
     * @param fillColor fill color of the circle
     * @param strokeColor border color of the circle
     * @param strokeWidth stroke width of the circle border
     */
    public GeoCircle(MapCoordinates center, long radiusMeters, int fillColor, int strokeColor, float strokeWidth)
    {
        this.center = center;
        this.radius = radiusMeters;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        // This runs after the field initializers, so the circle is created non-clickable and
        // non-editable.
        addToMap();
    }

    @Override
    void addToMap()
    {
        // Without a map manager nothing is created, and the id stays -1.
        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
        {
            long id = mapManagerPrivate.createCircleOnMap(center, radius, fillColor, strokeColor, strokeWidth);
            setId(id);
            // Re-applies the stored flags, so values set before a later addToMap are not lost.
            mapManagerPrivate.setItemOnMapClickable(getId(), isClickable);
            mapManagerPrivate.setItemOnMapEditable(getId(), isEditable);
        }
    }

    /**
     * Gets circle coordinates of center.
     *
     * @return circle coordinates of center
     */
    public MapCoordinates getCenter()
    {
        // The map's value may differ from the constructor's, for example after editing, so it
        // takes precedence.
        if (isAddedToMap())
        {
            MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
            if (mapManagerPrivate != null)
                return mapManagerPrivate.getCircleCenter(getId());
        }
        return center;
    }

    /**
     * Gets circle fill color.
     *
     * @return circle fill color
     */
    public int getFillColor()
    {
        // Always the local value; the color is never read back from the map.
        return fillColor;
    }

    @Override
    long getId()
    {
        return id;
    }

    /**
     * Gets circle radius in meters.
     *
     * @return circle radius in meters
     */
    public long getRadius()
    {
        if (isAddedToMap())
        {
            MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
            if (mapManagerPrivate != null)
                return mapManagerPrivate.getCircleRadius(getId());
        }
        return radius;
    }

    /**
     * Gets circle stroke color.
     *
     * @return circle stroke color
     */
    public int getStrokeColor()
    {
        return strokeColor;
    }

    /**
     * Gets circle stroke width.
     *
     * @return circle stroke width
     */
    public float getStrokeWidth()
    {
        return strokeWidth;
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
     * Checks whether or not this geo object is editable.
     *
     * @return true if editable
     */
    public boolean isEditable()
    {
        return isEditable;
    }

    /**
     * Sets clickable flag of circle.
     *
     * @param isClickable true to set the clickable behavior
     */
    public void setClickable(boolean isClickable)
    {
        // Stored first so a later addToMap applies it. It is forwarded even while the id is still
        // -1.
        this.isClickable = isClickable;
        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setItemOnMapClickable(getId(), isClickable);
    }

    /**
     * Sets editable flag of circle.
     *
     * @param isEditable true to set editable behavior
     */
    public void setEditable(boolean isEditable)
    {
        this.isEditable = isEditable;
        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
            mapManagerPrivate.setItemOnMapEditable(getId(), isEditable);
    }

    @Override
    void setId(long id)
    {
        this.id = id;
    }
}
