package com.dormelin.photoapp.data.soapWS;

/** The shipment cost of an order. */
public class ReportShipmentResult {
    public double portesTotal;
    public double discountTotal;
    public VectorShipmentProduct products = new VectorShipmentProduct();
}
