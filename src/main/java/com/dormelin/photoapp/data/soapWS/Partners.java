package com.dormelin.photoapp.data.soapWS;

/** A partner and the deliveries it offers (1 for yes). */
public class Partners {
    public int clientPayment;
    public int storePayment;
}
