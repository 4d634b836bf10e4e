package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link OrderProductVO}, as the web service sends it. */
public class VectorOrderProductVO extends Vector<OrderProductVO> {
}
