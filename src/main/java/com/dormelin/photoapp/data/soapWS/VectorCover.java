package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link Cover}, as the web service sends it. */
public class VectorCover extends Vector<Cover> {
}
