/*
 * Filters for library listings: all items, videos, images or locked items.
 */
package com.valsaren.android.dashcamsdk.library;

public enum LibraryItemFilterType {
	ALL,
	VIDEO,
	IMAGE,
	LOCKED;
}
