/*
 * Totals an order from a map of FormatFinish groups. calculateValues walks each entry, adding unit
 * price times quantity to the gross total and the group's discounts to the discount total. The
 * getters only read those fields, so calculateValues must run first or both totals read as zero.
 */
package com.dormelin.photoapp.wizard;

import com.dormelin.photoapp.data.model.FormatFinish;
import com.dormelin.photoapp.util.QuickLogger;

import java.util.Map;

public class OrderTotalCalculator {

    public static final double ZERO = 0.0d;
    private static final String TAG = OrderTotalCalculator.class.getSimpleName();
    private double mDiscountsTotal = ZERO;
    private double mOrderTotal = ZERO;
    /**
     * calculateValues never resets this field, so it keeps the value from the last group that had
     * a shipment discount, even across calls.
     */
    private double mShippmentDiscount = ZERO;

    public void calculateValues(Map<String, FormatFinish> photos) {
        mDiscountsTotal = ZERO;
        mOrderTotal = ZERO;
        for (Map.Entry<String, FormatFinish> mEntry : photos.entrySet()) {
            FormatFinish lFormatFinish = mEntry.getValue();
            mOrderTotal += (lFormatFinish.getUnitPrice() * lFormatFinish.getTotalQuantity());
            mDiscountsTotal += mEntry.getValue().getTotalDiscounts();
            if (lFormatFinish.hasShipmentsDiscount()) {
                QuickLogger.e(TAG, "hasShipmentsDiscount");
                // This is the absolute gap between subtotal and coupon discount, so a later
                // matching group overwrites an earlier one.
                mShippmentDiscount = Math.abs(lFormatFinish.getSubTotal() - lFormatFinish.getCouponDiscount());
                QuickLogger.v(TAG,"ShipmentDiscount:"+mShippmentDiscount);
            }
        }
    }


    public double getDiscountsTotal() {
        return mDiscountsTotal;
    }

    public double getOrderTotalWithDiscounts() {
        double lValue = getOrderTotal() - getDiscountsTotal();
        // For example, a total of 10.0 with discounts of 12.5 gives 0.0, not -2.5.
        lValue = lValue < ZERO ? ZERO : lValue;
        return lValue;
    }

    public double getOrderTotal() {
        return mOrderTotal;
    }

    public double getShippmentDiscount() {
        return mShippmentDiscount;
    }
}
