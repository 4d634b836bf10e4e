/*
 * Holds six order totals as independent doubles with no rule linking them. Setting one never
 * updates another, so whoever fills the object must keep the price, sub-total, credit, tax and
 * discounts consistent. Nothing here computes, rounds or validates the values.
 */
package com.dormelin.photoapp.data.model;

/**
 * Money totals of an order, accumulated over its product lines; all start at 0.
 */
public class OrderValues {

    private double mOrderPrice;
    private double mOrderSubTotal;
    private double mOrderCreditValue;
    private double mOrderTaxValue;
    /**
     * Kept apart from mOrderTaxValue; this class neither adds the two together nor subtracts one
     * from the other.
     */
    private double mOrderTaxUserDiscount;
    /**
     * Separate from the per-line discounts that FormatFinish computes; this class does not sum
     * them.
     */
    private double mOrderTotalDiscount;

    public double getOrderPrice() {
        return mOrderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        mOrderPrice = orderPrice;
    }

    public double getOrderSubTotal() {
        return mOrderSubTotal;
    }

    public void setOrderSubTotal(double orderSubTotal) {
        mOrderSubTotal = orderSubTotal;
    }

    public double getOrderCreditValue() {
        return mOrderCreditValue;
    }

    public void setOrderCreditValue(double orderCreditValue) {
        mOrderCreditValue = orderCreditValue;
    }

    public double getOrderTaxValue() {
        return mOrderTaxValue;
    }

    public void setOrderTaxValue(double orderTaxValue) {
        mOrderTaxValue = orderTaxValue;
    }

    public double getOrderTaxUserDiscount() {
        return mOrderTaxUserDiscount;
    }

    public void setOrderTaxUserDiscount(double orderTaxUserDiscount) {
        mOrderTaxUserDiscount = orderTaxUserDiscount;
    }

    public double getOrderTotalDiscount() {
        return mOrderTotalDiscount;
    }

    public void setOrderTotalDiscount(double orderTotalDiscount) {
        mOrderTotalDiscount = orderTotalDiscount;
    }
}
