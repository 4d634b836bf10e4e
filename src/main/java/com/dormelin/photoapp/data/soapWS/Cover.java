package com.dormelin.photoapp.data.soapWS;

/** A cover of a product. */
public class Cover {
    public String reference;
    public int revision;
}
