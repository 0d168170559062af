/*
 * Draws a map overlay in GL: a SurfaceTextureOverlay shows the map content, written to through
 * getSurface, as a half-transparent circle in a scaled rectangle centered inside the given area.
 * If the background drawable yields a usable bitmap, it is uploaded once as a texture and drawn as
 * a quad over the whole area after the map. The constructor, draw and release all call GL, so they
 * need the same current GL context.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import app.welrenix.Logger2;

import gl.GlGeometry;
import gl.GlQuad;
import gl.GlTexture;
import gl.GlUtil;

class MapOverlay {

    /**
     * Orthographic projection for the background quad, filled once in the constructor.
     */
    private final float[] matrix = new float[16];

    private final Point position;
    private final Size size;

    private final SurfaceTextureOverlay renderer;
    private final GlTexture texture;
    private final int textureId;

    private final GlQuad quad;

    /**
     * The map rectangle is scaled about the area's center. Example: position (100, 50), size
     * 400x300 and scale 0.8 give a 320x240 map at (140, 80), because (400-320)/2 = 40 and
     * (300-240)/2 = 30.
     */
    MapOverlay(Point position, Size size, Drawable background, double scaleFactor) {

        this.position = position;
        this.size = size;

        int srcWidth = size.getWidth();
        int srcHeight = size.getHeight();

        int targetWidth = (int) Math.round(srcWidth * scaleFactor);
        int targetHeight = (int) Math.round(scaleFactor * srcHeight);

        Size mapSize = new Size(targetWidth, targetHeight);
        Point mapPos = new Point(
                Math.round(position.x + (srcWidth - mapSize.getWidth()) / 2.0f),
                Math.round(position.y + (srcHeight - mapSize.getHeight()) / 2.0f));

        // Pixels within 0.5 of the texture center are kept at alpha 0.5 and all others are fully
        // transparent, giving a circle inscribed in the map rectangle; a non-square rectangle
        // makes it an ellipse.
        String fragmentShader =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    vec2 center = vec2(0.5, 0.5);\n" +
                "    float r = distance(vTextureCoord, center);\n" +
                "    if (r < 0.5) {\n" +
                "        vec4 col = texture2D(sTexture, vTextureCoord);\n" +
                "        gl_FragColor = vec4(col.r, col.g, col.b, 0.5);\n" +
                "    } else {\n" +
                "        gl_FragColor = vec4(0, 0, 0, 0);\n" +
                "    }\n" +
                "}\n";

        renderer = new SurfaceTextureOverlay(
                new GlTexture(GlTexture.TextureTarget.TEXTURE_EXT_CUSTOM, fragmentShader),
                mapPos,
                mapSize
        );

        Bitmap bitmap = toBitmap(background, srcWidth, srcHeight);

        // Without a usable bitmap, texture stays null and textureId stays 0; draw then skips the
        // background and release skips the texture delete.
        if (bitmap != null && !bitmap.isRecycled()) {

            texture = new GlTexture(GlTexture.TextureTarget.TEXTURE_2D);
            textureId = texture.createTexture();

            // Uploads into the texture bound to GL_TEXTURE_2D. The pixels are copied into GL, so
            // a bitmap rendered here is recycled afterwards; a drawable's own bitmap is left alone.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            quad = new GlQuad(new GlGeometry(GlGeometry.ShapeKind.RECTANGLE));
            quad.setScale(1.0f, 1.0f);
            quad.setTexture(textureId);

            if (!(background instanceof BitmapDrawable)) {
                bitmap.recycle();
            }

            // Maps -0.5..0.5 on x and y onto the viewport, with depth -1..1.
            Matrix.orthoM(matrix, 0, -0.5f, 0.5f, -0.5f, 0.5f, -1.0f, 1.0f);

        } else {

            texture = null;
            textureId = 0;
            quad = null;

            if (bitmap == null) {
                Logger2.info("MapOverlay", "background bitmap is null");
            } else {
                Logger2.info("MapOverlay", "background bitmap is recycled");
            }
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned at its own size, with no copy or scaling. Any
     * other drawable is drawn into a new ARGB_8888 bitmap of width by height.
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return result;
    }

    public Surface getSurface() {
        return renderer.getSurface();
    }

    public int getWidth() {
        return renderer.getWidth();
    }

    public int getHeight() {
        return renderer.getHeight();
    }

    /**
     * Deletes the background texture only if one was created, as marked by a nonzero textureId.
     */
    public void release() {

        renderer.release();

        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            GlUtil.checkError("MapOverlay.release() glDeleteTextures");
        }
    }

    public void draw() {

        // Straight alpha blending fits the shader, which outputs unpremultiplied colors with alpha
        // 0.5.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.draw();

        if (texture != null) {

            // Switches to GL_ONE for the source, which fits Android bitmaps, whose pixels are
            // stored premultiplied. The viewport is set to the full area rather than the map's
            // scaled rectangle.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glViewport(position.x, position.y, size.getWidth(), size.getHeight());
            try {
                quad.draw(texture, matrix);
            }
            catch (Exception e) {
                // The error is only logged, so a failed background draw still leaves the map on
                // screen.
                Logger2.info("MapOverlay", "background draw failed: " + e);
            }
        }
    }
}
