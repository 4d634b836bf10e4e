package com.dormelin.photoapp.data.soapWS;

/** A voucher: discount_value off the sub-total, a percent when percentage is 1, else an amount. Flags are 1 for true. */
public class CouponVO {
    public String id_voucher;
    public int include_shipments;
    public int discount_on_payment;
    public int allow_with_quantity_discount;
    public int percentage;
    public double discount_value;
}
