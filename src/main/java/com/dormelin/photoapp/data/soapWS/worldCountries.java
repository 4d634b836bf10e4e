/*
 * Pairs a country's name with its country_iso text, unchecked.
 */
package com.dormelin.photoapp.data.soapWS;

/** A country. */
public class worldCountries {
    public String country_name;
    public String country_iso;
}
