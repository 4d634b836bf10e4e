package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link worldStates}, as the web service sends it. */
public class VectorworldStates extends Vector<worldStates> {
}
