package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link worldProvinces}, as the web service sends it. */
public class VectorworldProvinces extends Vector<worldProvinces> {
}
