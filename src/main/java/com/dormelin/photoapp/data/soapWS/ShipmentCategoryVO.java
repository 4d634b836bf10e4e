package com.dormelin.photoapp.data.soapWS;

/** A delivery method; deliveryType 1 any delivery, 2 address, 3 store. */
public class ShipmentCategoryVO {
    public String ref_category;
    public String name;
    public int enable;
    public int deliveryType;
    public double price;
}
