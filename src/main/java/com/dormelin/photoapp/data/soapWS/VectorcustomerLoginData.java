package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link customerLoginData}, as the web service sends it. */
public class VectorcustomerLoginData extends Vector<customerLoginData> {
}
