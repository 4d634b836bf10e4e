package com.dormelin.photoapp.data.model;

import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.ItemDiscountVO;
import com.dormelin.photoapp.data.soapWS.TypeOfFinishVO;

import java.util.ArrayList;

/**
 * The photos of one format and finish in an order: quantity, unit price, and the quantity and
 * coupon discounts computed by {@link #calculateDiscounts()}.
 */
public class FormatFinish {

    private final ArrayList<ItemDiscountVO> mItemDiscountVOArrayList;
    private final double mUnitPrice;
    private final TypeOfFinishVO mTypeOfFinish;
    private CouponVO mCouponVO;
    private int mTotalQuantity = 0;
    private double mQuantityDiscount = 0;
    private double mCouponDiscount = 0;

    public FormatFinish(ArrayList<ItemDiscountVO> discounts, double unitPrice, TypeOfFinishVO typeOfFinish) {
        mItemDiscountVOArrayList = discounts != null ? discounts : new ArrayList<ItemDiscountVO>();
        mUnitPrice = unitPrice;
        mTypeOfFinish = typeOfFinish;
    }

    /**
     * The quantity discount is the percent of the first rule whose quantity range holds the total
     * quantity; a coupon that does not allow quantity discounts replaces it. A coupon takes its
     * percent or its amount off the sub-total, capped at the sub-total unless it includes shipments.
     */
    public void calculateDiscounts() {
        double subTotal = getSubTotal();
        mQuantityDiscount = 0;
        for (ItemDiscountVO discount : mItemDiscountVOArrayList) {
            if (mTotalQuantity >= discount.min_quantity
                    && (discount.max_quantity == 0 || mTotalQuantity <= discount.max_quantity)) {
                mQuantityDiscount = subTotal * discount.discount_percent / 100d;
                break;
            }
        }
        mCouponDiscount = 0;
        if (mCouponVO != null) {
            mCouponDiscount = mCouponVO.percentage == 1 ? subTotal * mCouponVO.discount_value / 100d
                    : mCouponVO.discount_value;
            if (mCouponVO.include_shipments != 1) {
                mCouponDiscount = Math.min(mCouponDiscount, subTotal);
            }
            if (mCouponVO.allow_with_quantity_discount != 1) {
                mQuantityDiscount = 0;
            }
        }
    }

    public void setCoupon(CouponVO coupon) {
        mCouponVO = coupon;
    }

    public CouponVO getCouponVO() {
        return mCouponVO;
    }

    public void addTotalQuantity(int quantity) {
        mTotalQuantity += quantity;
    }

    public int getTotalQuantity() {
        return mTotalQuantity;
    }

    public double getUnitPrice() {
        return mUnitPrice;
    }

    public double getSubTotal() {
        return mUnitPrice * mTotalQuantity;
    }

    public double getQuantityDiscount() {
        return mQuantityDiscount;
    }

    public double getCouponDiscount() {
        return mCouponDiscount;
    }

    /** True when a coupon that includes shipments is worth more than the sub-total. */
    public boolean hasShipmentsDiscount() {
        return mCouponVO != null && mCouponVO.include_shipments == 1 && mCouponDiscount > getSubTotal();
    }

    /** Quantity and coupon discounts on the products, at most the sub-total. */
    public double getTotalDiscounts() {
        return Math.min(getSubTotal(), mQuantityDiscount + mCouponDiscount);
    }

    public double getSubTotalWithDiscounts() {
        return getSubTotal() - getTotalDiscounts();
    }

    public ArrayList<ItemDiscountVO> getmItemDiscountVOArrayList() {
        return mItemDiscountVOArrayList;
    }

    public TypeOfFinishVO getTypeOfFinish() {
        return mTypeOfFinish;
    }

    /**
     * Keys of the form format + "-" + finish.
     */
    public static class Utils {

        public static String createFormatFinishKey(String format, String finish) {
            return format + "-" + finish;
        }

        /** The part before the first '-', or the whole key when it has none. */
        public static String parseByFormat(String key) {
            int dash = key.indexOf('-');
            return dash < 0 ? key : key.substring(0, dash);
        }

        /** The part after the first '-', or "" when the key has none. */
        public static String parseByFinish(String key) {
            int dash = key.indexOf('-');
            return dash < 0 ? "" : key.substring(dash + 1);
        }
    }
}
