package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link String}, as the web service sends it. */
public class VectorServiceVO extends Vector<String> {
}
