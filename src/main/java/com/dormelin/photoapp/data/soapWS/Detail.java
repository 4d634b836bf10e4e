package com.dormelin.photoapp.data.soapWS;

/** A product of a category. */
public class Detail {
    public String product_type;
    public String productReference;
}
