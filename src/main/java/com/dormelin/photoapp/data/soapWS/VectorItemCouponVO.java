package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link CouponVO}, as the web service sends it. */
public class VectorItemCouponVO extends Vector<CouponVO> {
}
