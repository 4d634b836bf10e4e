package com.dormelin.photoapp.data.soapWS;

/** Where an order is shipped to. */
public class ShipmentAddressVO {
    public String iso, postal_code, city;
    public int id_state, id_province, id_sub_province, idStore;
    public boolean deliveryInStore;
}
