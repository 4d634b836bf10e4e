package com.dormelin.photoapp.data.soapWS;

/** A province of a state; idProvince is numeric text. */
public class worldProvinces {
    public String procince_name;
    public String idProvince;
}
