package com.telvavik.android.dashcamsdk.camera.internal;

import gl.GlGeometry;
import gl.GlQuad;
import gl.GlTexture;
import gl.GlUtil;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

/**
 * A producer draws into getSurface(); each new frame is latched into the texture and drawn on a
 * quad covering origin..origin+size.
 */
class SurfaceTextureOverlay implements SurfaceTexture.OnFrameAvailableListener {
    private final GlTexture texture;
    private final int textureId;
    private final Surface surface;
    private final Point origin; // Where the overlay should 'appear'
    private final Size size;
    private final SurfaceTexture surfaceTexture;
    private final GlQuad quad;
    private final float[] matrix = new float[16];

    /**
     * Has a GlTexture, a SurfaceTexture that wraps the GlTexture, and a GlQuad that
     * renders it.
     * @param texture the texture for the SurfaceTexture created in this class
     * @param origin origin point of the texture
     * @param size size of surface on which texture is written
     */
    SurfaceTextureOverlay(GlTexture texture, Point origin, Size size) {
        this.texture = texture;
        this.origin = origin;
        this.size = size;

        textureId = texture.getId();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // new Handler() binds the callback to the constructing thread's looper, so that thread
        // must have one. updateTexImage then needs a current GL context there.
        surfaceTexture.setOnFrameAvailableListener(this, new Handler());
        surface = new Surface(surfaceTexture);
        quad = new GlQuad(new GlGeometry(GlGeometry.ShapeKind.RECTANGLE));
        quad.setScale(1f, 1f);
        quad.setTextureId(textureId);
        // The projection spans -0.5..0.5 on both axes, with the quad at scale 1.
        Matrix.orthoM(matrix, 0, -0.5f, 0.5f, -0.5f, 0.5f, -1, 1);
    }

    Surface getSurface() {
        return surface;
    }

    int getHeight() {
        return size.getHeight();
    }

    int getWidth() {
        return size.getWidth();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        try {
            // A failed latch is ignored, and the previous frame keeps being drawn.
            st.updateTexImage();
        } catch (RuntimeException e) {
            // Ignore
        }
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GlUtil.checkGlError("SurfaceTextureOverlay.release() glDeleteTextures");
        surface.release();
        // The listener is cleared before release so no callback reaches a released texture.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        texture.release();
    }

    public void draw() {
        // Viewport is in pixels from origin; GL places (0, 0) at the bottom-left.
        GLES20.glViewport(origin.x, origin.y, size.getWidth(), size.getHeight());
        try {
            quad.draw(texture, matrix);
        } catch (Exception e) { }
    }
}
