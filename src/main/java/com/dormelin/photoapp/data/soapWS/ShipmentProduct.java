package com.dormelin.photoapp.data.soapWS;

/** The shipment discount of one product line. */
public class ShipmentProduct {
    public String product_reference;
    public String product_finish;
    public double discount;
}
