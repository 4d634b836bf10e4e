package com.dormelin.photoapp.data.soapWS;

/** A voucher: discount_value off the sub-total, a percent when percentage is 1, else an amount. Flags are 1 for true. */
public class CouponVO {
    public String id_voucher;
    public int include_shipments, discount_on_payment, allow_with_quantity_discount, percentage;
    public double discount_value;
}
