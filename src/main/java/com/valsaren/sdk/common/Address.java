/*
 * Wraps a native address record, and every field is read and written through native calls on the
 * held pointer, with no copy kept in Java. The no-argument constructor asks native code for a new
 * record, while the protected ones wrap an existing pointer.
 */
package com.valsaren.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public final class Address extends NativePointerHolder {

	public Address() {
		super(create());
	}

	protected Address(long objectPointer) {
		super(objectPointer);
	}

	protected Address(long objectPointer, boolean keepAutoDestroy) {
		super(objectPointer, keepAutoDestroy);
	}

	private static native long create();
	@Override
	protected native void destroy(long nativePointer);

	/**
	 * Country is a plain Java value class, unlike State and City, which are handles on native
	 * records.
	 */
	public native Country getCountry();
	public native void setCountry(Country country);

	public native String getPostalCode();
	public native void setPostalCode(String postalCode);

	public native State getState();
	public native void setState(State state);

	public native City getCity();
	public native void setCity(City city);

	public native String getStreet();
	public native void setStreet(String street);

	public native String getRouteNumber();
	public native void setRouteNumber(String routeNumber);

	public native String getHouseNumber();
	public native void setHouseNumber(String houseNumber);

	public native String getCounty();
	public native void setCounty(String county);

	public native String getAdminHierarchy();
	public native void setAdminHierarchy(String adminHierarchy);

	@Override
	public String toString() {
		// Makes eight native getter calls on each invocation; a null country, state or city prints
		// as null.
		return String.format(Locale.US, "[(Address) Country: %s; postal code: %s state: %s; city: %s; street: %s; route number: %s; house number: %s; admin hierarchy: %s]", getCountry(), getPostalCode(), getState(), getCity(), getStreet(), getRouteNumber(), getHouseNumber(), getAdminHierarchy());
	}

}
