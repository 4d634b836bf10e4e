package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link Double}, as the web service sends it. */
public class VectorItemPrice extends Vector<Double> {
}
