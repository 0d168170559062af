/*
 * Holds a primary category and category ids; the default instance has an empty array, and
 * getCategories returns the stored array itself.
 */
package com.valsaren.sdk.common;

public final class PoiData {
	private int[] categories = new int[0];
	private int primaryCategory;

	PoiData() {
	}

	PoiData(int primaryCategory, int[] categories) {
		this.primaryCategory = primaryCategory;
		this.categories = categories;
	}

	public int[] getCategories() {
		return this.categories;
	}


	public int getPrimaryCategory() {
		return primaryCategory;
	}

}
