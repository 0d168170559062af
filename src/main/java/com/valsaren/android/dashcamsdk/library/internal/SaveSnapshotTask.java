/*
 * Writes one snapshot buffer to a file on a background thread, then reports the result on the main
 * thread through the callback. Texture pixels are decoded into a bitmap, flipped and saved as
 * JPEG, while camera JPEG bytes are written unchanged. On an I/O failure the file is deleted and
 * the callback receives null instead of the file.
 */
package com.valsaren.android.dashcamsdk.library.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Size;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class SaveSnapshotTask extends AsyncTask<Void, Void, Boolean> {
	private File file;
	private ByteBuffer buffer;
	private Size size;
	private BufferType bufferType;

	private SnapshotSaveCallback callback;
	
	public enum BufferType {
		TEXTURE_PIXELS,
		CAMERA_JPEG
	}

    public interface SnapshotSaveCallback {
        void onSnapshotSaved(File file);
    }

    public SaveSnapshotTask(File file, Size size, ByteBuffer buffer, BufferType bufferType, SnapshotSaveCallback callback) {
		this.file = file;
		this.size = size;
		this.buffer = buffer;
		this.bufferType = bufferType;
		this.callback = callback;
	}
	
	private void writeBitmapJpeg(OutputStream outputStream) {
		int w = size.getWidth();
		int h = size.getHeight();
		
		Bitmap bitmapTexture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmapTexture.copyPixelsFromBuffer(buffer);

		Matrix matrix = new Matrix();
		// Mirroring horizontally and then rotating 180 degrees amounts to a vertical flip of the
		// image.
		matrix.setScale(-1, 1);
		matrix.postRotate(180);
		bitmapTexture = Bitmap.createBitmap(bitmapTexture, 0, 0, bitmapTexture.getWidth(), bitmapTexture.getHeight(), matrix, true);

		bitmapTexture.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		bitmapTexture.recycle();
	}
	
	private void writeRawBytes(OutputStream outputStream) throws IOException {
		// CAMERA_JPEG needs a heap buffer with an accessible backing array, and the whole array is
		// written regardless of position or limit.
		byte[] data = buffer.array();
		outputStream.write(data);
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = true;
		
		// copyPixelsFromBuffer reads from the current position, so the buffer is rewound first;
		// the raw path uses array() and ignores position.
		buffer.rewind();
		
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(file));
			switch (bufferType) {
				case TEXTURE_PIXELS:
					writeBitmapJpeg(stream);
					break;

				case CAMERA_JPEG:
					writeRawBytes(stream);
					break;
			}
		} catch (IOException e0) {
			success = false;
			file.delete();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					success = false;
					file.delete();
				}
			}
		}

		return success;
	}
	
	@Override
    protected void onPostExecute(Boolean success) {
        callback.onSnapshotSaved(success ? file : null);
    }
}
