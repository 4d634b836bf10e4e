/*
 * adb.write sends this as one element with a child for each public field; the ints and the boolean
 * are always written.
 */
package com.dormelin.photoapp.data.soapWS;

/** Where an order is shipped to. */
public class ShipmentAddressVO {
    public String iso;
    public String postal_code;
    public String city;
    public int id_state;
    public int id_province;
    public int id_sub_province;
    public int idStore;
    public boolean deliveryInStore;
}
