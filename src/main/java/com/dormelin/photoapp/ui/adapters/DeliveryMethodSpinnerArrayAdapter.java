/*
 * Lists shipment categories by name in a Spinner. getDropDownView hands over to getView, so the
 * closed spinner and the open list share one row layout and the same text. A category whose name
 * is null or empty shows the text given to the constructor. replaceAll swaps the whole list and
 * refreshes the spinner once.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.soapWS.ShipmentCategoryVO;
import com.dormelin.photoapp.data.soapWS.VectorShipmentCategoryVO;

/**
 * Lists the delivery methods (shipment categories) of a Spinner by name, using the same layout for
 * the closed spinner and its drop-down rows.
 */
public class DeliveryMethodSpinnerArrayAdapter extends ArrayAdapter<ShipmentCategoryVO> {

    public static final String TAG = DeliveryMethodSpinnerArrayAdapter.class.getSimpleName();
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Shown for a category that has no name.
     */
    private String mNoNameText;

    protected static int layout = R.layout.item_spinner_defaults_dropdown;

    public DeliveryMethodSpinnerArrayAdapter(Context context, VectorShipmentCategoryVO data, String noNameText) {
        super(context, layout, data);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mNoNameText = noNameText;
    }

    private static class DeliveryMethodHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DeliveryMethodHolder holder;
        // A new row is inflated and given a holder; a recycled row brings its holder in its tag.
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
            holder = new DeliveryMethodHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.PhotoDefaultDropdownTV);
            row.setTag(holder);
        } else {
            holder = (DeliveryMethodHolder) row.getTag();
        }
        ShipmentCategoryVO mShipmentCategoryVO = getItem(position);
        // TextUtils.isEmpty is true for both null and "", so either case shows mNoNameText
        // instead.
        holder.txtTitle.setText(TextUtils.isEmpty(mShipmentCategoryVO.name) ? mNoNameText : mShipmentCategoryVO.name);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public ShipmentCategoryVO getItem(int position) {
        return super.getItem(position);
    }

    public void replaceAll(VectorShipmentCategoryVO data) {
        // With notification off, clear and each add do not each refresh the spinner. The
        // notifyDataSetChanged at the end refreshes once and, in ArrayAdapter, turns
        // notify-on-change back on. An empty data leaves the adapter empty.
        super.setNotifyOnChange(false);
        super.clear();
        for (ShipmentCategoryVO lShipmentCategoryVO : data) {
            super.add(lShipmentCategoryVO);
        }
        super.notifyDataSetChanged();
    }
}
