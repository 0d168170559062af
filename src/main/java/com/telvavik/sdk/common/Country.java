package com.telvavik.sdk.common;

/**
 * The {@link Country} class provides information on a country that has been recognized by Mivono Maps.
 *
 * Access this class by using the {@link Address} class.
 *
 * @see Address Place
 */
public final class Country {
  /**
   * Unlike Address, City and State, this keeps its data in Java fields rather than in a native
   * object.
   */
  final String iso3Code, alpha2Code, name;
  final CountryInfo info;

  /**
   * No argument is checked, so any field, including info, may be null.
   */
  public Country(String iso3Code, String alpha2Code, String name, CountryInfo info) {
    this.iso3Code = iso3Code;
    this.alpha2Code = alpha2Code;
    this.name = name;
    this.info = info;
  }

  /**
   * Returns the ISO 3166-1 two-letter ISO country code (ISO ALPHA-2 code)
   * of the recognized country. Usually, the first two letters from an ISO 3166-1
   * three-letter country code (ISO ALPHA-3 code).
   *
   * Example: "for DEU", the ISO 3166-1 two-letter country code (ISO ALPHA-2 code) is "DE".
   */
  public String getAlpha2Code() {
    return alpha2Code;
  }

  /**
   * Returns additional information regarding the recognized country.
   */
  public CountryInfo getInfo() {
    return info;
  }

  /**
   * Returns the ISO 3166-1 three-letter country code (ISO ALPHA-3 code)
   * of the recognized country.
   *
   * Example: "for DE", the ISO 3166-1 three-letter country code (ISO ALPHA-3 code) is "DEU".
   */
  public String getIso3Code() {
    return iso3Code;
  }

  /**
   * Returns the name of the recognized country.
   */
  public String getName() {
    return name;
  }

  /**
   * The nested info prints through CountryInfo.toString, or as "null" when absent.
   */
  @Override
  public String toString() {
    return "Country{" +
        "iso3Code=" + iso3Code +
        ",alpha2Code=" + alpha2Code +
        ",name=" + name +
        ",info=" + info +
        "}";
  }
}
