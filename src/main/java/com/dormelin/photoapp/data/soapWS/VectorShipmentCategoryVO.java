package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link ShipmentCategoryVO}, as the web service sends it. */
public class VectorShipmentCategoryVO extends Vector<ShipmentCategoryVO> {
}
