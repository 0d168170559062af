package com.telvavik.sdk.map;

/** Describes reasons of camera movement */
public enum CameraMovementReason
{
	/** Camera movement initiated by user's gesture */
	GESTURE,
	/** Camera movement initiated by SDK internal mechanisms */
	SDK_ANIMATION,
	/** Camera movement initiated by user's actions, that do not belong to recognized gestures */
	USER_ANIMATION;

	/**
	 * Cached once because values() returns a new array on every call.
	 */
	private static final CameraMovementReason[] values = CameraMovementReason.values();

	/**
	 * The int is the ordinal, so reordering the constants changes what each number means.
	 * Out-of-range values throw ArrayIndexOutOfBoundsException.
	 */
	public static CameraMovementReason fromInt( final int value )
	{
		return values[value];
	}

	public int toInt()
	{
		return ordinal();
	}
}
