package gl;

import android.opengl.Matrix;

/**
 * Draws a whole texture over the current viewport (the camera frame on each output surface).
 */
public class TextureRenderer {
    private static final float[] FULL_FRAME = new float[16];

    static {
        Matrix.setIdentityM(FULL_FRAME, 0);
        Matrix.scaleM(FULL_FRAME, 0, 2f, 2f, 1f);
    }

    private GlTexture texture;
    private final GlGeometry geometry = new GlGeometry(GlGeometry.ShapeKind.RECTANGLE);

    public TextureRenderer(GlTexture texture) {
        this.texture = texture;
    }

    public int getTextureId() {
        return texture.createTexture();
    }

    public void draw(int textureId, float[] texMatrix) {
        texture.draw(FULL_FRAME, geometry, texMatrix, textureId);
    }

    /**
     * @param releaseProgram whether the GL program goes too (false when the context is already
     *                       gone).
     */
    public void release(boolean releaseProgram) {
        if (texture != null) {
            if (releaseProgram) {
                texture.release();
            }
            texture = null;
        }
    }
}
