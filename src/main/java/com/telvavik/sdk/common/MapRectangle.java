/*
 * Immutable pair of corner coordinates with value equality. The constructor stores the corners as
 * given, without checking that topLeft really lies above and to the left of bottomRight.
 */
package com.telvavik.sdk.common;

public final class MapRectangle {
  final MapCoordinates topLeft, bottomRight;

  public MapRectangle(MapCoordinates topLeft, MapCoordinates bottomRight) {
    this.topLeft = topLeft;
    this.bottomRight = bottomRight;
  }

  @Override
  public boolean equals(Object rhs) {
    if (!(rhs instanceof MapRectangle)) {
      return false;
    }
    final MapRectangle rhs1 = (MapRectangle) rhs;
    return topLeft.equals(rhs1.topLeft) && bottomRight.equals(rhs1.bottomRight);
  }

  public MapCoordinates getBottomRight() {
    return bottomRight;
  }

  public MapCoordinates getTopLeft() {
    return topLeft;
  }

  @Override
  public int hashCode() {
    int hash = 17;
    // Uses the same two fields as equals, so equal rectangles hash alike. The result is 31*(31*17
    // + h1) + h2, which is 16337 + 31*h1 + h2 before int overflow.
    hash = 31*hash + topLeft.hashCode();
    hash = 31*hash + bottomRight.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return "MapRectangle{" +
        "topLeft=" + topLeft +
        ",bottomRight=" + bottomRight +
        "}";
  }
}
