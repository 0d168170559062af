/*
 * Base for every report kind: a Java handle on a native report whose fields are all read and
 * written through native calls with the held pointer, with nothing cached in Java. Getters turn
 * native structures into SDK types such as coordinates, an address and dates. Setters break those
 * types back into primitives and strings.
 */
package com.telvavik.sdk.mapreports.reports;

import android.text.TextUtils;

import com.telvavik.sdk.common.Address;
import com.telvavik.sdk.common.City;
import com.telvavik.sdk.common.Country;
import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.RoadSide;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Date;

import telvavik.TelvaVikControl;

/**
 * Subclasses create the native report and hand its pointer to this constructor.
 */
public abstract class MapReport extends NativePointerHolder {

    protected MapReport(long nativePointer) {
        super(nativePointer);
    }

    public String getId() {
        return getId(getNativePointer());
    }

    public MapCoordinates getLocation() {
        TelvaVikControl.MapCoord mc = getLocation(getNativePointer());
        // A null native result stays null instead of being turned into coordinates.
        if (mc != null) {
            return new MapCoordinates(mc.lat, mc.lon);
        }
        return null;
    }

    public void setLocation(final MapCoordinates location) {
        // The native setter takes longitude before latitude, the reverse of the lat, lon order
        // used in getLocation. The location must not be null.
        setLocation(getNativePointer(), location.getLongitude(), location.getLatitude());
    }

    public String getComment() {
        return getComment(getNativePointer());
    }

    public void setComment(final String comment) {
        setComment(getNativePointer(), comment);
    }

    public Address getAddress() {
        TelvaVikControl.Address nativeAddress = getAddress(getNativePointer());
        if (nativeAddress == null) {
            return null;
        }
        Address address = new Address();

        // An empty or null country or city is left unset. The country is built from the native
        // country string alone, with empty strings and null for its other constructor arguments.
        if (!TextUtils.isEmpty(nativeAddress.country)) {
            address.setCountry(new Country("", "", nativeAddress.country, null));
        }
        if (!TextUtils.isEmpty(nativeAddress.city)) {
            address.setCity(new City(nativeAddress.city));
        }
        // These fields are copied as they are, even when empty or null; the native roadNumber
        // becomes the route number.
        address.setCounty(nativeAddress.county);
        address.setAdminHierarchy(nativeAddress.adminHierarchy);
        address.setStreet(nativeAddress.street);
        address.setRouteNumber(nativeAddress.roadNumber);
        address.setHouseNumber(nativeAddress.houseNumber);
        address.setPostalCode(nativeAddress.postalCode);

        return address;
    }

    public void setAddress(final Address address) {
        // The country and city must be set, because their names are read directly.
        setAddress(getNativePointer(), address.getCountry().getName(), address.getCounty(),
                address.getCity().getName(), address.getAdminHierarchy(), address.getStreet(),
                address.getRouteNumber(), address.getHouseNumber(), address.getPostalCode());
    }

    public RoadSide getRoadSide() {
        return RoadSide.fromInt(getRoadSide(getNativePointer()));
    }

    public void setRoadSide(final RoadSide roadSide) {
        setRoadSide(getNativePointer(), roadSide.toInt());
    }

    public Date getDateCreated() {
        // The native value is treated as seconds and multiplied in long arithmetic, so 60 gives
        // new Date(60000) and large values do not overflow int.
        return new Date(getCreationTimestamp(getNativePointer()) * 1000);
    }

    /**
     * Same conversion, so a zero timestamp gives Date(0) rather than null.
     */
    public Date getDateSubmitted() {
        return new Date(getSubmissionTimestamp(getNativePointer()) * 1000);
    }


    private native String getId(final long nativePointer);
    private native TelvaVikControl.MapCoord getLocation(final long nativePointer);
    private native void setLocation(final long nativePointer, final double longitude,
                                    final double latitude);
    private native String getComment(final long nativePointer);
    private native void setComment(final long nativePointer, final String comment);
    private native TelvaVikControl.Address getAddress(final long nativePointer);
    private native void setAddress(final long nativePointer, final String country,
                                   final String county, final String city,
                                   final String adminHierarchy, final String street,
                                   final String roadNumber, final String houseNumber,
                                   final String postalCode);
    private native int getRoadSide(final long nativePointer);
    private native void setRoadSide(final long nativePointer, final int roadSide);
    private native long getCreationTimestamp(final long nativePointer);
    private native long getSubmissionTimestamp(final long nativePointer);
}
