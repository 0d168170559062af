/*
 * Pixel layouts for camera frames. RecognitionController sends the ordinal to native code, and
 * fromInt maps 0 to 3 back, turning an out-of-range index into IllegalArgumentException.
 */
package com.valsaren.vr;

public enum FrameFormat {
    NV21,
    NV12,
    BGRA,
    RGBA;

    private static final FrameFormat[] values = FrameFormat.values();

    public static FrameFormat fromInt(int value) {
        try {
            return values[value];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }
}
