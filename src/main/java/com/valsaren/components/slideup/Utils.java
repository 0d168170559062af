package com.valsaren.components.slideup;

import android.content.Context;

final class Utils
{
	public static int clamp(int x, int min, int max)
	{
		// Bounds may be given in either order, e.g. clamp(-3, 10, 0) = 0 and clamp(5, 10, 0) = 5.
		return Math.max(Math.min(min, max), Math.min(x, Math.max(min, max)));
	}

	public static float clamp(float x, float min, float max)
	{
		return Math.max(Math.min(min, max), Math.min(x, Math.max(min, max)));
	}

	public static int dpToPx(Context context, float dp)
	{
		float dpiScale = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * dpiScale);
	}

	/**
	 * Not a real modulus to use. This function works with negative numbers
	 * and returns a remainder of modulus.
	 * For example: 10 % 3 = 1, -2 % 6 = -2
	 * and for mod(): 10 mod 3 = 1, -2 mod 6 = 4
	 */
	public static int mod(int x, int m)
	{
		// For positive m the result is always in [0, m). m of 0 throws ArithmeticException.
		int b = ((x % m) + m) % m;
		return b;
	}

	/**
	 * Shortest signed distance from one position to another modulo modulus.
	 * @return - positive number forward, negative backward, 0 means on same
	 *         position
	 */
	public static int mod_distance(int from, int to, int modulus)
	{
		int b1 = mod(to - from, modulus);
		int b2 = mod(from - to, modulus);
		// Ties go forward, e.g. (0, 3, 6) gives 3. (1, 5, 6) gives -2, since backward is shorter.
		return b1 <= b2 ? b1 : -b2;
	}

	/**
	 * Shifts elements of x by the given number of positions.
	 * @param shift - number of positions to shift by, can be also negative
	 */
	public static void shiftArray(int[] x, int shift)
	{
		// Rotates right, e.g. [1,2,3,4] shifted by 1 or -3 becomes [4,1,2,3]. An empty array
		// throws, because mod by 0 fails.
		int size = x.length;
		int modShift = mod(shift, size);
		int[] f = new int[size - modShift];
		int[] l = new int[modShift];

		System.arraycopy(x, 0, f, 0, f.length);
		System.arraycopy(x, f.length, l, 0, l.length);

		// copy last part of array to front place
		System.arraycopy(l, 0, x, 0, l.length);

		// copy first part to last place
		System.arraycopy(f, 0, x, l.length, f.length);
	}
}
