/*
 * Compiles and links one shader program at construction and draws a GlGeometry with a texture
 * through it. The constructor throws when compiling or linking fails, and it looks up the
 * attribute and uniform locations once. draw binds the texture on unit 0, sets both matrices,
 * points the attributes at the geometry's buffers, draws a triangle strip and then unbinds
 * everything. createTexture makes textures of the same target for callers to fill, and release
 * deletes the program; every GL call here needs a current context on the calling thread.
 */
package gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws one texture of a given target: a plain 2D texture, an external (camera
 * or SurfaceTexture) texture, or an external texture with the caller's fragment shader, which
 * reads {@code vTextureCoord} and {@code sTexture}.
 */
public class GlTexture {
    public enum TextureTarget {
        TEXTURE_2D,
        TEXTURE_EXT,
        TEXTURE_EXT_CUSTOM
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Holds GL_TEXTURE_2D for TEXTURE_2D, and GL_TEXTURE_EXTERNAL_OES for both external kinds.
     */
    private final int textureTarget;
    private int programHandle;
    private final int uMVPMatrixLoc;
    private final int uTexMatrixLoc;
    private final int aPositionLoc;
    private final int aTextureCoordLoc;

    public GlTexture(TextureTarget target) {
        // Only TEXTURE_2D gets the 2D shader. TEXTURE_EXT_CUSTOM passed through this constructor
        // gets the plain external shader, which matches the samplerExternalOES sampler its target
        // needs.
        this(target, target == TextureTarget.TEXTURE_2D ? FRAGMENT_SHADER_2D : FRAGMENT_SHADER_EXT);
    }

    public GlTexture(TextureTarget target, String fragmentShader) {
        textureTarget = target == TextureTarget.TEXTURE_2D
                ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        programHandle = createProgram(VERTEX_SHADER, fragmentShader);
        if (programHandle == 0) {
            throw new RuntimeException("Unable to create program");
        }
        // These are looked up once so that draw needs no name lookups; the names match the vertex
        // shader above.
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        uMVPMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        uTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    /**
     * Generates a texture for this target, binds it with linear filtering and edge clamping and
     * returns its id.
     */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        int texId = textures[0];
        // The texture stays bound to the target after this returns.
        GLES20.glBindTexture(textureTarget, texId);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        return texId;
    }

    /**
     * Goes through createTexture, so each call generates and returns a new texture id.
     */
    public int getId() {
        return createTexture();
    }

    /**
     * Draws the geometry with the texture; mvpMatrix places it, texMatrix transforms the
     * texture coordinates.
     */
    void draw(float[] mvpMatrix, GlGeometry geometry, float[] texMatrix, int textureId) {
        GLES20.glUseProgram(programHandle);
        // sTexture samples unit 0 because draw never sets that sampler uniform, and a sampler
        // uniform starts at 0 after linking.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(uMVPMatrixLoc, 1, false, mvpMatrix, 0);
        // No transpose is needed because android.opengl.Matrix builds these matrices in
        // column-major order.
        GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, texMatrix, 0);
        FloatBuffer vertices = geometry.getVertexArray();
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glVertexAttribPointer(aPositionLoc, geometry.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                geometry.getVertexStride(), vertices);
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc);
        // Texture coordinates always take 2 floats per vertex, whatever the position size.
        GLES20.glVertexAttribPointer(aTextureCoordLoc, 2, GLES20.GL_FLOAT, false,
                geometry.getTexCoordStride(), geometry.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, geometry.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        // Disabling the arrays and unbinding the texture and program leaves no state behind for
        // the next draw on this context.
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Zeroing the handle makes a second release do nothing.
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // glDeleteShader ignores 0, so this frees whichever shader did compile and leaves nothing
        // behind.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Shaders attached to a program are only flagged for deletion here; GL frees them when the
        // program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link deletes the program and returns 0, which the constructor turns into an
        // exception.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile frees the shader and yields 0, which createProgram checks for.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
