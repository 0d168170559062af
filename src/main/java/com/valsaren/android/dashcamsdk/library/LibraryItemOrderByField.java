/*
 * Fields that a library listing can be ordered by.
 */
package com.valsaren.android.dashcamsdk.library;

public enum LibraryItemOrderByField {
	CREATED,
	ENDED,
	FILE_SIZE,
	DURATION;
}
