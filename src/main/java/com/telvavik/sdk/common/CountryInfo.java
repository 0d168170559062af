package com.telvavik.sdk.common;

/**
 * The {@link CountryInfo} class provides additional information on the country
 * that has been recognized by Mivono Maps.
 *
 * Access this class by using the {@link Country} class.
 *
 * @see Address Place
 */
public final class CountryInfo {
  /**
   * Immutable: the units and driving side are fixed at construction.
   */
  final DistanceUnits distanceUnits;
  final SpeedUnits speedUnits;
  final DrivingSide drivingSide;

  /**
   * Arguments are stored as given, with no null check.
   */
  public CountryInfo(DistanceUnits distanceUnits, SpeedUnits speedUnits, DrivingSide drivingSide) {
    this.distanceUnits = distanceUnits;
    this.speedUnits = speedUnits;
    this.drivingSide = drivingSide;
  }

  /**
   * Returns the distance units that are used in the recognized country.
   */
  public DistanceUnits getDistanceUnits() {
    return distanceUnits;
  }

  /**
   * Returns the driving side of the vehicle that is used in the recognized country.
   */
  public DrivingSide getDrivingSide() {
    return drivingSide;
  }

  /**
   * Returns the speed limit units that are used in the recognized country.
   */
  public SpeedUnits getSpeedUnits() {
    return speedUnits;
  }

  /**
   * Prints each enum through its own toString, or as "null" when absent.
   */
  @Override
  public String toString() {
    return "CountryInfo{" +
        "distanceUnits=" + distanceUnits +
        ",speedUnits=" + speedUnits +
        ",drivingSide=" + drivingSide +
        "}";
  }
}
