package com.dormelin.photoapp.data.soapWS;

/** A finish of a product and its price. */
public class TypeOfFinishVO {
    public int id_finish;
    public String description;
    public double extra_price;
}
