package com.telvavik.sdk.map;

import com.telvavik.sdk.common.MapCoordinates;

/**
 * A class that represents image object on the {@link MapView}.
 */
public final class GeoImage extends GeoObject
{
    /**
     * Values are passed to the map manager through this object when it is added.
     */
    private final String path;
    private final MapCoordinates[] coords;
    private long id = -1;

    /**
     * Creates a map image layer object.
     * @param imagePath Absolute path to the image to be displayed on the screen
     * @param coordinates Image target coordinates
     */
    public GeoImage(String imagePath, MapCoordinates[] coordinates)
    {
        // The array is stored by reference, so later changes by the caller are visible through
        // getCoordinates.
        this.path = imagePath;
        this.coords = coordinates;
        // Without a map manager the image is not created, and the id stays -1.
        addToMap();
    }

    @Override
    void addToMap()
    {
        MapManager.MapManagerPrivate mapManagerPrivate = getMapManager();
        if (mapManagerPrivate != null)
        {
            long id = mapManagerPrivate.createImageOnMap(this);
            setId(id);
        }
    }

    /**
     * @return Coordinates of current image object
     */
    public MapCoordinates[] getCoordinates()
    {
        return coords;
    }

    @Override
    long getId()
    {
        return id;
    }

    /**
     * Get an absolute path to the image showed on the map view.
     * @return image absolute path.
     */
    public String getImagePath()
    {
        return path;
    }

    @Override
    void setId(long id)
    {
        this.id = id;
    }
}
