package com.telvavik.sdk.map;

/**
 * Heat map layer of the map.
 */
public class HeatmapManager {
}
