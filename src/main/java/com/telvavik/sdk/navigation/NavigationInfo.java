package com.telvavik.sdk.navigation;

import com.telvavik.sdk.common.Country;
import com.telvavik.sdk.routenavigation.RoadClass;
import com.telvavik.sdk.routenavigation.RoadInfo;
import com.telvavik.sdk.routenavigation.RoadUsage;

import telvavik.TelvaVikControl;

/**
 * A snapshot of the engine's navigation data for the current position: road, country and speed
 * limit. The values are copied when it is built, so the native record can be released at once.
 */
public final class NavigationInfo {
    private final RoadInfo currentRoadInfo;
    private final Country country;
    private final float speedLimit;

    NavigationInfo(TelvaVikControl.NavigationInfo info) {
        TelvaVikControl.RoadInfo road = info.getCurrentRoadInfo();
        this.currentRoadInfo = new RoadInfo(road.getName(), road.getNumber(),
                RoadClass.values()[road.getRoadClass().ToInt()], RoadUsage.values()[road.getUsage().ToInt()]);
        this.country = new Country(info.getCountryCode(), "", "", null);
        this.speedLimit = info.getSpeedLimitInKmH();
        road.destroy();
        info.getNextRoadInfo().destroy();
        info.destroy();
    }

    public RoadInfo getCurrentRoadInfo() {
        return currentRoadInfo;
    }

    public Country getCountry() {
        return country;
    }

    /** Speed limit of the current road in km/h, 0 when unknown. */
    public float getSpeedLimit() {
        return speedLimit;
    }
}
