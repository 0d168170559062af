/*
 * Wraps a native city record; its name, class number, capital flag and transliterated name live in
 * native memory and are reached only through native getters and setters.
 */
package com.valsaren.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public final class City extends NativePointerHolder {

	protected City(long objectPointer) {
		super(objectPointer);
	}

	protected City(long objectPointer, boolean keepAutoDestroy) {
		super(objectPointer, keepAutoDestroy);
	}

	/**
	 * Allocates a new native city with this name; the other fields keep whatever values native
	 * code gives them.
	 */
	public City(String name) {
		super(create(name));
	}

	private static native long create(String name);
	@Override
	protected native void destroy(long nativePointer);

	public native String getName();
	public native void setName(String name);

	public native int getCityClass();
	public native void setCityClass(int cityClass);

	public native boolean isCapital();
	public native void setCapital(boolean capital);

	public native String getTransliteratedName();
	public native void setTransliteratedName(String transliteratedName);

	@Override
	public String toString() {
		return String.format(Locale.US, "[(City) Name: %s (%s); class: %s; is capital: %s]", getName(), getTransliteratedName(), getCityClass(), isCapital());
	}

}
