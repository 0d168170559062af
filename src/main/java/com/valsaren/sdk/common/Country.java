package com.valsaren.sdk.common;

/** Represents country. */
public final class Country {
	/**
	 * Fields are final, so a Country cannot change after construction. There is no equals or
	 * hashCode, so instances compare by identity.
	 */
	final String iso3Code;

	final String name;

	final CountryInfo info;

	public Country(
			String iso3Code,
			String name,
			CountryInfo info) {
		this.iso3Code = iso3Code;
		this.name = name;
		this.info = info;
	}

	/** Provides additional country info. */
	public CountryInfo getInfo() {
		return info;
	}

	/** Returns ISO3 country code. */
	public String getIso3Code() {
		return iso3Code;
	}

	/** Returns human-readable country name. */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Country{" +
				"iso3Code=" + iso3Code +
				",name=" + name +
				",info=" + info +
				"}";
	}
}
