/*
 * Lists two orientations and converts each to and from its ordinal integer.
 */
package com.telvavik.sdk.map;

public enum OrientationIn3D {

     VERTICAL,
     HORIZONTAL;

     private static final OrientationIn3D values[] = values();

     /**
      * 0 gives VERTICAL and 1 gives HORIZONTAL; any other value throws
      * ArrayIndexOutOfBoundsException.
      */
     public static OrientationIn3D fromInt( int value ) { return values[ value ]; }

     public int toInt() { return ordinal(); }

}
