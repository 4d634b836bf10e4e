package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link copyProductsToBuyArgs}, as the web service sends it. */
public class VectorcopyProductsToBuyArgs extends Vector<copyProductsToBuyArgs> {
}
