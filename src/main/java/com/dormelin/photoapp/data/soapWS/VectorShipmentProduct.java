package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link ShipmentProduct}, as the web service sends it. */
public class VectorShipmentProduct extends Vector<ShipmentProduct> {
}
