package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link Detail}, as the web service sends it. */
public class VectorDetail extends Vector<Detail> {
}
