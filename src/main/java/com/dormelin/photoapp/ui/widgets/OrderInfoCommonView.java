/*
 * Stacks five TextViews vertically, created in code in the order albums, discount, shipping,
 * shipping discount, order total. Each setter puts its amount into a one-argument string resource
 * and sets that line's text. The lines keep their order whatever order the setters are called in.
 */
package com.dormelin.photoapp.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormelin.photoapp.R;

/**
 * The order's totals, one line each: albums, discount, shipping, shipping discount and the order
 * total. Each setter takes an amount already formatted in the customer's currency.
 */
public class OrderInfoCommonView extends LinearLayout {

    private TextView mTotalPhotos;
    private TextView mDiscountValue;
    private TextView mShipmentTotal;
    private TextView mShipmentDiscount;
    private TextView mOrderTotal;

    public OrderInfoCommonView(Context context) {
        // Delegates with no attributes, so both constructors build the same five lines.
        this(context, null);
    }

    public OrderInfoCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The lines appear top to bottom in the order they are added here.
        mTotalPhotos = addLine();
        mDiscountValue = addLine();
        mShipmentTotal = addLine();
        mShipmentDiscount = addLine();
        mOrderTotal = addLine();
    }

    /**
     * Each line is appended as the next child, with the layout's default parameters.
     */
    private TextView addLine() {
        TextView line = new TextView(getContext());
        addView(line);
        return line;
    }

    public void setTotalPhotos(String value) {
        mTotalPhotos.setText(getContext().getString(R.string.order_info_total_photos, value));
    }

    public void setDiscountValue(String value) {
        mDiscountValue.setText(getContext().getString(R.string.order_info_discount, value));
    }

    public void setShipmentTotal(String value) {
        mShipmentTotal.setText(getContext().getString(R.string.order_info_shipment_total, value));
    }

    public void setShipmentDiscount(String value) {
        mShipmentDiscount.setText(getContext().getString(R.string.order_info_shipment_discount, value));
    }

    public void setOrderTotal(String value) {
        mOrderTotal.setText(getContext().getString(R.string.order_info_order_total, value));
    }
}
