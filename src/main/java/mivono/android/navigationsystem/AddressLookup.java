/*
 * Wraps the platform Geocoder to turn a text query or a latitude/longitude pair into Address
 * arrays. The constructor takes the geocoder locale from a native culture name. Both lookups
 * return an empty array instead of null when no geocoder is present or the call fails, so callers
 * can always check the length.
 */
package mivono.android.navigationsystem;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AddressLookup {

	static {
		// Runs once when the class is first loaded, so the native method must be bindable by then
		// or class loading fails with UnsatisfiedLinkError.
		nativeInit();
	}

	private Geocoder geocoder;

	AddressLookup() {
		Locale locale;
		String cultureName = getCurrentCultureName();
		if (cultureName.isEmpty()) {
			locale = Locale.getDefault();
		}
		else {
			// Only the first two parts are used: "de-AT" gives Locale("de", "AT") and "fr" gives
			// Locale("fr"); any third part is dropped.
			String[] cultureSpecifiers = cultureName.split("-");
			if (cultureSpecifiers.length == 1) {
				locale = new Locale(cultureSpecifiers[0]);
			}
			else {
				locale = new Locale(cultureSpecifiers[0], cultureSpecifiers[1]);
			}
		}
		this.geocoder = new Geocoder(NavigationSystem.getContext(), locale);
	}


	Address[] find(String address, int maxResults) {
		Logger.LogI("Performing online lookup; query: " + address);
		if (!isLookupAvailable()) {
			return new Address[0];
		}

		try {
			List<Address> locations = this.geocoder.getFromLocationName(address, maxResults);
			if (locations == null) {
				return new Address[0];
			}
			// Null country names compare as "", so those results come first. The sort is stable,
			// so results within one country keep the geocoder's order.
			Collections.sort(locations, new Comparator<Address>() {
				@Override
				public int compare(Address address1, Address address2) {
					String countryName1 = address1.getCountryName() != null ? address1.getCountryName() : "";
					String countryName2 = address2.getCountryName() != null ? address2.getCountryName() : "";
					return countryName1.compareTo(countryName2);
				}
			});

			for (Address address1 : locations) {
				Logger.LogI(address1.toString());
			}

			return locations.toArray(new Address[locations.size()]);
		} catch (IOException e) {
			return new Address[0];
		}
	}

	Address[] findLocation(double latitude, double longitude, int maxResults) {
		Logger.LogI("Performing online lookup; location: lat " + latitude + ", lon " + longitude);
		if (!isLookupAvailable()) {
			Logger.LogI("lookup not available");
			return new Address[0];
		}

		try {
			List<Address> locations = this.geocoder.getFromLocation(latitude, longitude, maxResults);
			Logger.LogI("getFromLocation find " + locations.size() + " items");

			for (Address address : locations) {
				Logger.LogI(address.toString());
			}

			return locations.toArray(new Address[locations.size()]);
		}
		catch (Exception e) {
			e.printStackTrace();
			return new Address[0];
		}
	}

	boolean isLookupAvailable() {
		return Geocoder.isPresent();
	}

	private static native void nativeInit();

	public static native String getCurrentCultureName();
}
