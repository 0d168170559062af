package gl;

import android.opengl.GLES20;

/**
 * GL error checks shared by the render thread and the overlays.
 */
public final class GlUtil {
    private GlUtil() {
    }

    /**
     * Throws if the last GL call left an error; op names the call in the message.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void checkError(String op) {
        checkGlError(op);
    }
}
