package com.valsaren.sdk.common;

/** Represents rectangular MapCoordinates area on a map. */
public final class MapRectangle {
    /** Top left (north-west) corner of a rectangular area. */
	final MapCoordinates topLeft;

    /** Bottom right (south-east) corner of a rectangular area. */
	final MapCoordinates bottomRight;

	public MapRectangle(
			MapCoordinates topLeft,
			MapCoordinates bottomRight) {
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MapRectangle)) {
			return false;
		}
		MapRectangle other = (MapRectangle) o;
		// Throws NullPointerException if either corner is null, because the constructor accepts
		// nulls; hashCode behaves the same way.
		return this.topLeft.equals(other.topLeft)
				&& this.bottomRight.equals(other.bottomRight);
	}

	public MapCoordinates getBottomRight() {
		return bottomRight;
	}

	public MapCoordinates getTopLeft() {
		return topLeft;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, keeping hashCode consistent with it.
		int __result = 17;
		__result = 31 * __result + topLeft.hashCode();
		__result = 31 * __result + bottomRight.hashCode();
		return __result;
	}

	@Override
	public String toString() {
		return "MapRectangle{" +
				"topLeft=" + topLeft +
				",bottomRight=" + bottomRight +
				"}";
	}
}
