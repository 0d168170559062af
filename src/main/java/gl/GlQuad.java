/*
 * Draws a textured rectangle scaled about the origin. Each draw builds a scale-only model matrix,
 * puts it under the caller's projection and hands the result to GlTexture with an identity texture
 * matrix.
 */
package gl;

import android.opengl.Matrix;

/**
 * A textured shape placed by a scale, drawn with a GlTexture program under a projection.
 */
public class GlQuad {
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final GlGeometry geometry;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Stays -1 until setTextureId or setTexture supplies a texture.
     */
    private int textureId = -1;

    public GlQuad(GlGeometry geometry) {
        this.geometry = geometry;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTexture(int textureId) {
        setTextureId(textureId);
    }

    public void draw(GlTexture texture, float[] projectionMatrix) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f);
        // The product is projection times model, so the scale applies first. A scale of 2 by 1
        // stretches the rectangle to -1..1 wide and -0.5..0.5 high.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        texture.draw(mvpMatrix, geometry, IDENTITY, textureId);
    }
}
