package com.valsaren.android.dashcamsdk.camera.internal.util;

import android.graphics.Rect;

public class SizeUtil {
	
	public enum ScaleType {
		/**
		 * Scale up to fill target rectangle
		 */
		CROP,
		/**
		 * Scale down to fit target rectangle
		 */
		FIT_KEEP_ASPECT,
	}
	
	public static Rect scaleRect(Rect rect, Rect targetRect, ScaleType scaleType) {
		Rect targetSize = new Rect();
		scaleRectInto(rect, targetRect, scaleType, targetSize);
		return targetSize;
	}
	
	/**
	 * Scales a rect to fit/fill another rect
	 *
	 * @param rect       input rect
	 * @param targetRect target rectangle
	 * @param scaleType  used to decide how to scale (up/down)
	 * @param targetSize output rect
	 */
	public static void scaleRectInto(Rect rect, Rect targetRect, ScaleType scaleType, Rect targetSize) {
		// An empty source or target copies rect unchanged. This also keeps the divisions below
		// from dividing by a zero width or height.
		if (rect.isEmpty() || targetRect.isEmpty()) {
			targetSize.set(rect);
			return;
		}
		final float targetWidth = targetRect.width();
		final float targetHeight = targetRect.height();
		
		final float scaleForWidth = targetWidth / rect.width();
		final float scaleForHeight = targetHeight / rect.height();
		
		final float scale;
		
		switch (scaleType) {
			case CROP:
				// CROP takes the larger factor so the result covers the target. For example,
				// 100x50 into 200x200 gives max(2, 4) = 4, which is 400x200.
				scale = Math.max(scaleForWidth, scaleForHeight);
				break;
			case FIT_KEEP_ASPECT:
				scale = Math.min(scaleForWidth, scaleForHeight);
				break;
			default:
				// Scaling is disabled
				targetSize.set(rect);
				return;
		}
		
		final float scaledWidth = rect.width() * scale;
		final float scaledHeight = rect.height() * scale;
		
		// Centers the scaled size over the target size, offset from rect's origin; 400 wide over
		// 200 gives left = rect.left - 100.
		final float left = rect.left - (scaledWidth - targetWidth) / 2f;
		final float top = rect.top - (scaledHeight - targetHeight) / 2f;
		
		targetSize.set(Math.round(left), Math.round(top), Math.round(left + scaledWidth), Math.round(top + scaledHeight));
	}
}
