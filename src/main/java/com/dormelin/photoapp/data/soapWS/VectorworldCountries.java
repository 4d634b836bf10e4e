package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link worldCountries}, as the web service sends it. */
public class VectorworldCountries extends Vector<worldCountries> {
}
