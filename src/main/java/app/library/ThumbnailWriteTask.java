/*
 * Writes one thumbnail into a DocumentFile off the main thread and reports back through a
 * callback. doInBackground opens the target URI for writing, then either encodes raw ARGB pixels
 * into a vertically flipped JPEG or copies bytes that are already JPEG. onPostExecute hands the
 * callback the file on success or null on failure. The task rewinds the pixel buffer before
 * reading it, and a failed write or close deletes the target.
 */
package app.library;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ThumbnailWriteTask extends AsyncTask<Void, Integer, Boolean> {
    private final Context context;
    private final DocumentFile request;
    private final Size size;
    /**
     * For TEXTURE_PIXELS it must hold width*height*4 bytes in ARGB_8888 layout, for example
     * 1,228,800 bytes for 640x480. For CAMERA_JPEG its backing array is written whole.
     */
    private final ByteBuffer pixels;
    private final ResultCallback callback;
    private final SourceType sourceType;

    public ThumbnailWriteTask(@NonNull Context context,
                              @NonNull DocumentFile request,
                              @NonNull Size size,
                              @NonNull ByteBuffer pixels,
                              @NonNull SourceType sourceType,
                              @NonNull ResultCallback callback) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.size = size;
        this.pixels = pixels;
        this.sourceType = sourceType;
        this.callback = callback;
    }

    /**
     * Writes the entire backing array regardless of position and limit, so the array must hold
     * exactly the encoded bytes. It must also be a heap buffer, since array() throws for a buffer
     * with no accessible array.
     */
    private void writeBuffer(OutputStream stream) throws IOException {
        stream.write(pixels.array());
    }

    private void writeJpeg(OutputStream stream) {
        // Create a bitmap from raw pixel data.
        Bitmap source = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's current position and advances it, which is
        // why doInBackground rewinds first. It throws if fewer than width*height*4 bytes remain.
        source.copyPixelsFromBuffer(pixels);

        // Flip image along X-axis.

        Matrix matrix = new Matrix();
        // Scaling by (-1, 1) mirrors x, then the 180-degree turn negates both axes, so a point (x,
        // y) ends at (x, -y): a net top-to-bottom flip.
        matrix.setScale(-1, 1);
        matrix.postRotate(180.0f);

        // createBitmap with a matrix shifts the transformed bounds back to the origin, so the
        // negative coordinates produced above still fill a bitmap of the same size.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);

        // Quality 100 is the highest JPEG setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        bitmap.recycle();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Sets position to 0 so a buffer whose position was advanced earlier is still read from
        // its start.
        pixels.rewind();

        boolean result = false;
        ParcelFileDescriptor descriptor = null;
        OutputStream stream = null;
        try {
            // A FileNotFoundException from this call is an IOException, so a failed open also
            // takes the delete path below.
            descriptor = context.getContentResolver().openFileDescriptor(request.getUri(), "w");
            stream = new BufferedOutputStream(new FileOutputStream(descriptor.getFileDescriptor()));

            switch (sourceType) {
                case TEXTURE_PIXELS:
                    writeJpeg(stream);
                    break;
                case CAMERA_JPEG:
                    writeBuffer(stream);
                    break;
            }
            result = true;
        } catch (IOException e) {
            // A failed open or write deletes the target so no partial thumbnail remains, and
            // result stays false.
            request.delete();
        } finally {
            // The buffered stream is closed before the descriptor so its pending bytes are flushed
            // while the file is still open. A failure here also deletes the file and clears a
            // success result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    request.delete();
                    result = false;
                }
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    request.delete();
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread; the callback gets the written file only when every step
        // succeeded, otherwise null.
        callback.onResult(result ? request : null);
    }

    /**
     * Chooses how pixels is written: TEXTURE_PIXELS are raw ARGB_8888 pixels encoded to JPEG with
     * a flip, and CAMERA_JPEG bytes are written unchanged.
     */
    public enum SourceType {
        TEXTURE_PIXELS,
        CAMERA_JPEG
    }

    public interface ResultCallback {
        void onResult(@Nullable DocumentFile file);
    }
}
