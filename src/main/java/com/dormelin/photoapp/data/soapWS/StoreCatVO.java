package com.dormelin.photoapp.data.soapWS;

/** A store where a delivery category can be picked up. */
public class StoreCatVO extends StoreVO {
    public String name;
    public String address;
    public String city;
    public String country;
    public String state_name;
    public String cellphone;
    public String cod_postal;
    public int idState;
    public int idProvince;
    public int idSubProvince;
}
