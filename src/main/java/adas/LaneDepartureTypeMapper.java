/*
 * Maps the detector's line-type setting to the recognition library's lane-departure detection
 * type. ALL_LINES and SOLID_LINES map to the same-named constants, and any other value throws
 * IllegalArgumentException.
 */
package adas;

import com.valsaren.vr.LaneDepartureDetectionType;

import fenmevex.SignDetector;

abstract class LaneDepartureTypeMapper {
    static LaneDepartureDetectionType toLaneDepartureType(SignDetector.LineType lineType) {
        switch (lineType){
            case ALL_LINES:
                return LaneDepartureDetectionType.ALL_LINES;
            case SOLID_LINES:
                return LaneDepartureDetectionType.SOLID_LINES;
            default:
                throw new IllegalArgumentException("unexpected line type: " + lineType);
        }
    }
}
