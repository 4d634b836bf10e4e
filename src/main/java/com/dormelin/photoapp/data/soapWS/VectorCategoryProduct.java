package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link CategoryProduct}, as the web service sends it. */
public class VectorCategoryProduct extends Vector<CategoryProduct> {
}
