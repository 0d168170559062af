/*
 * Wraps a native state record that holds a code and a name, both read and written through native
 * calls.
 */
package com.valsaren.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public final class State extends NativePointerHolder {

	protected State(long objectPointer) {
		super(objectPointer);
	}

	protected State(long objectPointer, boolean keepAutoDestroy) {
		super(objectPointer, keepAutoDestroy);
	}

	/**
	 * A state built from a code alone gets an empty string, not null, as its name when it is
	 * created.
	 */
	public State(String code) {
		this(code, "");
	}

	public State(String code, String name) {
		super(create(code, name));
	}

	public native static long create(String code, String name);
	@Override
	protected native void destroy(long nativePointer);

	public native String getCode();
	public native void setCode(String code);

	public native String getName();
	public native void setName(String name);

	@Override
	public String toString() {
		return String.format(Locale.US, "[(State) Code: %s; name: %s]", getCode(), getName());
	}

}
