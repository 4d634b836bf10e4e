package com.dormelin.photoapp.data.soapWS;

/** A store where a delivery category can be picked up. */
public class StoreCatVO extends StoreVO {
    public String name, address, city, country, state_name, cellphone, cod_postal;
    public int idState, idProvince, idSubProvince;
}
