/*
 * Draws the SurfaceTexture overlay from an external-target texture, first setting the
 * premultiplied-alpha blend function.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Size;

import gl.GlTexture;

/**
 * A renderer that enables premultiplied alpha blending before drawing.
 */
class BlendedRenderer extends SurfaceTextureOverlay {

    BlendedRenderer(Point origin, Size viewportSize) {
        super(new GlTexture(GlTexture.TextureTarget.TEXTURE_EXT), origin, viewportSize);
    }

    @Override
    public void draw() {
        // Source colour is taken at full weight, so the texture's colour channels must already be
        // multiplied by its alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.draw();
    }

}
