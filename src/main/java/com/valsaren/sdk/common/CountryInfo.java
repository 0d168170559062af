package com.valsaren.sdk.common;

/** Represents various country traffic settings. */
public final class CountryInfo {
    /** Indicates what units used to measure distance. */
	final DistanceUnits distanceUnits;

    /** Indicates what units used to measure speed. */
	final SpeedUnits speedUnits;

    /** Sides vehicles should be driven on. */
	final DrivingSide drivingSide;

	/**
	 * Immutable after construction. There is no equals or hashCode, so two instances with the same
	 * settings are not equal.
	 */
	public CountryInfo(
			DistanceUnits distanceUnits,
			SpeedUnits speedUnits,
			DrivingSide drivingSide) {
		this.distanceUnits = distanceUnits;
		this.speedUnits = speedUnits;
		this.drivingSide = drivingSide;
	}

	public DistanceUnits getDistanceUnits() {
		return distanceUnits;
	}

	public DrivingSide getDrivingSide() {
		return drivingSide;
	}

	public SpeedUnits getSpeedUnits() {
		return speedUnits;
	}

	@Override
	public String toString() {
		return "CountryInfo{" +
				"distanceUnits=" + distanceUnits +
				",speedUnits=" + speedUnits +
				",drivingSide=" + drivingSide +
				"}";
	}
}
