/*
 * Holds one camera image for the recognizer: the raw pixel bytes in a ByteBuffer, its width,
 * height and row stride, and an optional ARGB_8888 Bitmap. RecognitionController.handleFrame reads
 * all of these fields and hands the bitmap to native code beside the bytes.
 */
package com.valsaren.vr;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class CameraFrame {
    public CameraFrame(int width, int height, int rowStride, int bufferCapacity) {
        this(width, height, rowStride, bufferCapacity, true);
    }

    /**
     * ByteBuffer.allocate makes a heap buffer with a backing array, so frames built this way take
     * the byte[] path in RecognitionController.handleFrame.
     */
    public CameraFrame(int width, int height, int rowStride, int bufferCapacity, boolean allocateBuffer) {
        this(width, height, rowStride, ByteBuffer.allocate(bufferCapacity), allocateBuffer);
    }

    public CameraFrame(int width, int height, int rowStride, ByteBuffer frameData) {
        this(width, height, rowStride, frameData, true);
    }

    public CameraFrame(int width, int height, int rowStride, ByteBuffer frameData, boolean allocateBuffer) {
        this.width = width;
        this.height = height;
        this.rowStride = rowStride;
        this.frameData = frameData;
        // When false, bitmap stays null, and that null is what handleFrame passes to native code.
        if (allocateBuffer) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Recycling leaves the field pointing at the recycled bitmap, so nothing here stops later use
     * of it.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public ByteBuffer frameData;
    public Bitmap bitmap;

    public final int width;
    public final int height;
    public final int rowStride;
}
