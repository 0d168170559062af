package com.telvavik.sdk.routecalculation;

/**
 * The vehicle a route is calculated for.
 */
public enum VehicleType {
    CAR,
    TRUCK
}
