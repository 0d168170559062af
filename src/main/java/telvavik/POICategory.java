package telvavik;

public final class POICategory 
{
    // Specifies POI category name
    public String name;
    
    // Specifies plural form of the POI category name
    public String pluralName;
    
    // Specifies POI category id
    public int id;
    
    // Specifies POI icon visibility zoom level
    public int zoomLevel;
    
    // Specifies whether this category is shown on map
    public boolean isShownOnMap;
    
    /**
     * Defaults: empty names, id and zoom level 0, and shown on map.
     */
    public POICategory()
    {
    	name = "";
    	pluralName = "";
    	id = 0;
    	zoomLevel = 0;
    	isShownOnMap = true;
    }
    
    /**
     * Stores the arguments as given, with no range or null checks.
     */
    public POICategory(String name, String pluralName, int id, int zoomLevel, boolean isShownOnMap)
    {
        this.name = name;
        this.pluralName = pluralName;
        this.id = id;
        this.zoomLevel = zoomLevel;
        this.isShownOnMap = isShownOnMap;
    }
}
