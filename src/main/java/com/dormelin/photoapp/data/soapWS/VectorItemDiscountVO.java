package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link ItemDiscountVO}, as the web service sends it. */
public class VectorItemDiscountVO extends Vector<ItemDiscountVO> {
}
