package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link StoreCatVO}, as the web service sends it. */
public class VectorStoreCatVO extends Vector<StoreCatVO> {
}
