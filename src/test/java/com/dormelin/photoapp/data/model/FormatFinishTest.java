/*
 * Checks FormatFinish's quantity and coupon discounts, and the totals OrderTotalCalculator sums
 * over several FormatFinish entries. rule and coupon build the value objects field by field.
 * twentyAlbums sets the coupon and adds quantities before calling calculateDiscounts, and the
 * assertions then read the computed figures.
 */
package com.dormelin.photoapp.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.ItemDiscountVO;
import com.dormelin.photoapp.data.soapWS.TypeOfFinishVO;
import com.dormelin.photoapp.wizard.OrderTotalCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Discount rules of FormatFinish and the order totals built on them. */
@RunWith(RobolectricTestRunner.class)
public class FormatFinishTest {

    /**
     * min and max bound the quantity range the percent applies to; twentyAlbums passes a max of 0
     * for its top band, which the assertions below treat as applying at 20 albums.
     */
    private static ItemDiscountVO rule(int min, int max, double percent) {
        ItemDiscountVO discount = new ItemDiscountVO();
        discount.min_quantity = min;
        discount.max_quantity = max;
        discount.discount_percent = percent;
        return discount;
    }

    /**
     * The three flags are ints used as booleans, as the assertions show: percentage 1 reads the
     * value as a percent, includeShipments 1 lets the coupon exceed the sub-total, and
     * allowQuantity 1 lets it stack with the quantity discount.
     */
    private static CouponVO coupon(double value, int percentage, int includeShipments, int allowQuantity) {
        CouponVO coupon = new CouponVO();
        coupon.discount_value = value;
        coupon.percentage = percentage;
        coupon.include_shipments = includeShipments;
        coupon.allow_with_quantity_discount = allowQuantity;
        return coupon;
    }

    /** 20 albums at 2.0 (sub-total 40) with 5% from 10 to 19 and 10% from 20 albums. */
    private static FormatFinish twentyAlbums(CouponVO coupon) {
        FormatFinish formatFinish = new FormatFinish(new ArrayList<ItemDiscountVO>(
                Arrays.asList(rule(10, 19, 5), rule(20, 0, 10))), 2.0, new TypeOfFinishVO());
        formatFinish.setCoupon(coupon);
        // The 20 albums are added in two calls, 15 then 5, so the quantity is accumulated.
        // calculateDiscounts comes last because it uses both the coupon and the total quantity.
        formatFinish.addTotalQuantity(15);
        formatFinish.addTotalQuantity(5);
        formatFinish.calculateDiscounts();
        return formatFinish;
    }

    @Test
    public void quantityAndCouponDiscounts() {
        FormatFinish plain = twentyAlbums(null);
        assertEquals(40d, plain.getSubTotal(), 0);
        // 20 albums fall in the 10 percent band, so 10% of 40 gives 4, leaving 36.
        assertEquals(4d, plain.getQuantityDiscount(), 1e-9);
        assertEquals(36d, plain.getSubTotalWithDiscounts(), 1e-9);
        // Stacking gives 4 from quantity plus 5 from the coupon; replacing keeps only the coupon's
        // 5.
        assertEquals(9d, twentyAlbums(coupon(5, 0, 0, 1)).getTotalDiscounts(), 1e-9); // they stack
        assertEquals(5d, twentyAlbums(coupon(5, 0, 0, 0)).getTotalDiscounts(), 1e-9); // coupon replaces
        // With percentage set, 50 is read as 50% of the 40 sub-total, giving 20.
        assertEquals(20d, twentyAlbums(coupon(50, 1, 0, 0)).getCouponDiscount(), 1e-9); // 50 percent
        // A fixed 45 coupon without shipments is cut to the 40 sub-total, and no shipment discount
        // is flagged.
        FormatFinish capped = twentyAlbums(coupon(45, 0, 0, 0));
        assertEquals(40d, capped.getCouponDiscount(), 0);
        assertFalse(capped.hasShipmentsDiscount());
        // With shipments included, the coupon keeps its full 45. Total discounts still stop at the
        // 40 sub-total, which brings the discounted sub-total to 0.
        FormatFinish shipments = twentyAlbums(coupon(45, 0, 1, 1));
        assertTrue(shipments.hasShipmentsDiscount());
        assertEquals(45d, shipments.getCouponDiscount(), 0);
        assertEquals(40d, shipments.getTotalDiscounts(), 0);
        assertEquals(0d, shipments.getSubTotalWithDiscounts(), 0);
        // With a null rule list and a null finish, 3 albums get no discount, and the rule list
        // getter returns an empty list rather than null.
        FormatFinish few = new FormatFinish(null, 2.0, null);
        few.addTotalQuantity(3);
        few.calculateDiscounts();
        assertEquals(0d, few.getTotalDiscounts(), 0);
        assertTrue(few.getmItemDiscountVOArrayList().isEmpty());
    }

    @Test
    public void orderTotals() {
        Map<String, FormatFinish> photos = new LinkedHashMap<String, FormatFinish>();
        photos.put("a-1", twentyAlbums(null));
        photos.put("b-1", twentyAlbums(coupon(45, 0, 1, 1)));
        OrderTotalCalculator calculator = new OrderTotalCalculator();
        calculator.calculateValues(photos);
        // 40 + 40 gives 80. Discounts are 4 for the plain entry plus 40 for the capped coupon, 44
        // in all, leaving 36. The coupon's 45 exceeds its 40 sub-total by 5, which shows up as the
        // shipment discount.
        assertEquals(80d, calculator.getOrderTotal(), 1e-9);
        assertEquals(44d, calculator.getDiscountsTotal(), 1e-9);
        assertEquals(36d, calculator.getOrderTotalWithDiscounts(), 1e-9);
        assertEquals(5d, calculator.getShippmentDiscount(), 1e-9);
    }
}
