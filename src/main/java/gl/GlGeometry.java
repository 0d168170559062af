/*
 * Holds the rectangle's positions and texture coordinates in direct float buffers, plus the counts
 * and byte strides that GlTexture.draw passes to glVertexAttribPointer. The buffers are built once
 * in the constructor and only read after that.
 */
package gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture-coordinate buffers of a shape drawn as a triangle strip. The rectangle spans
 * -0.5..0.5 on both axes and the whole texture.
 */
public class GlGeometry {
    public enum ShapeKind {
        RECTANGLE
    }

    private static final int SIZEOF_FLOAT = 4;
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;
    private final int coordsPerVertex = 2;

    /**
     * Any shape falls through the default branch to the rectangle. Its 8 floats at 2 per vertex
     * give 4 vertices, which a triangle strip draws as two triangles.
     */
    public GlGeometry(ShapeKind shape) {
        switch (shape) {
            case RECTANGLE:
            default:
                vertexArray = createFloatBuffer(RECTANGLE_COORDS);
                texCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);
                vertexCount = RECTANGLE_COORDS.length / coordsPerVertex;
                break;
        }
    }

    FloatBuffer getVertexArray() {
        return vertexArray;
    }

    FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    int getVertexCount() {
        return vertexCount;
    }

    int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    int getVertexStride() {
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }

    static FloatBuffer createFloatBuffer(float[] coords) {
        // GL reads a Java buffer only from direct memory in native byte order. For example, 8
        // floats take 32 bytes.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        fb.put(coords);
        // put leaves the position at the end of the buffer, so it is reset to 0 to make GL read
        // from the first float.
        fb.position(0);
        return fb;
    }
}
