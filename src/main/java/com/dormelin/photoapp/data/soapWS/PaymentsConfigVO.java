package com.dormelin.photoapp.data.soapWS;

/** Payment settings of a country. */
public class PaymentsConfigVO {
    public double iva;
    public int cin;
}
