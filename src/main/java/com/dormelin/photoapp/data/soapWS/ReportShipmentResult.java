package com.dormelin.photoapp.data.soapWS;

/** The shipment cost of an order. */
public class ReportShipmentResult {
    public double portesTotal, discountTotal;
    public VectorShipmentProduct products = new VectorShipmentProduct();
}
