package mivono.android.navigationsystem.internal;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers of the engine binding: unit conversion, geometry, bitmap size and file copy.
 */
public final class Util {
	private Util() {
	}

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Angle in radians between the line (x1,y1)-(x2,y2) and the line (x3,y3)-(x4,y4).
	 */
	public static float getAngleBetweenLines(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		final double angle1 = Math.atan2(y2 - y1, x2 - x1);
		final double angle2 = Math.atan2(y4 - y3, x4 - x3);
		return (float) Math.abs(angle1 - angle2);
	}

	public static int getBitmapByteCount(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/** Copies the stream into the file, replacing it, and closes the stream. */
	public static void copyFile(InputStream in, File file) throws IOException {
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}
}
