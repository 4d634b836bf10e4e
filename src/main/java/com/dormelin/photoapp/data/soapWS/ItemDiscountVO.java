package com.dormelin.photoapp.data.soapWS;

/** A quantity discount: discount_percent off the sub-total for quantities from min_quantity to max_quantity (0: no upper bound). */
public class ItemDiscountVO {
    public String reference;
    public int min_quantity;
    public int max_quantity;
    public double discount_percent;
}
