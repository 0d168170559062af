package com.telvavik.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvavik.sdk.util.Util;

import java.util.Locale;

public final class MapCoordinates implements Parcelable {
  public static final Creator<MapCoordinates> CREATOR = new Creator<MapCoordinates>() {
    @Override
    public MapCoordinates createFromParcel(Parcel in) {
      return new MapCoordinates(in);
    }

    @Override
    public MapCoordinates[] newArray(int size) {
      return new MapCoordinates[size];
    }
  };

  private final double latitude;
  private final double longitude;

  public MapCoordinates(double latitude, double longitude) {
    // Clamps latitude to [-90, 90], so 95 becomes 90 and -100 becomes -90. NaN passes through
    // unchanged.
    this.latitude = Math.max(-90, Math.min(latitude, 90));

    // Normalize longitude to [-180, 180).
    longitude %= 360;
    // Java's % keeps the dividend's sign, so the first step leaves (-360, 360); adding 360 and
    // taking % again gives [0, 360). Example: -190 gives 170, and 540 gives 180, which then
    // becomes -180.
    longitude += 360;
    longitude %= 360;
    if (longitude >= 180) {
      longitude -= 360;
    }
    this.longitude = longitude;
  }

  /**
   * Reads latitude before longitude, matching writeToParcel. Normalizing again leaves in-range
   * values unchanged.
   */
  protected MapCoordinates(Parcel in) {
    this(in.readDouble(), in.readDouble());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode uses the
    // same bit patterns, so the two agree.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MapCoordinates position = (MapCoordinates) o;
    return Double.compare(position.latitude, latitude) == 0 &&
           Double.compare(position.longitude, longitude) == 0;
  }

  /**
   * Calculates the distance of this {@link MapCoordinates} to the given
   * {@link MapCoordinates}.
   *
   * @param position Other {@link MapCoordinates}
   * @return Distance to the other {@link MapCoordinates}
   */
  public double getDistanceTo(MapCoordinates position) {
    // Util takes longitude before latitude for each point; position must be non-null.
    return Util.getDistanceBetween(
        getLongitude(), getLatitude(),
        position.getLongitude(), position.getLatitude()
    );
  }

  /**
   * Returns the latitude of this {@link MapCoordinates}.
   *
   * @return Latitude in degrees
   */
  public double getLatitude() {
    return latitude;
  }

  /**
   * Returns the longitude of this {@link MapCoordinates}.
   *
   * @return Longitude in degrees
   */
  public double getLongitude() {
    return longitude;
  }

  @Override
  public int hashCode() {
    long temp = Double.doubleToLongBits(latitude);
    int result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(longitude);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "(%s, %s)", latitude, longitude);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeDouble(latitude);
    out.writeDouble(longitude);
  }
}
