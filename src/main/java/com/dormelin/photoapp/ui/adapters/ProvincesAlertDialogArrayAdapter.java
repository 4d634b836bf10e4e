/*
 * Lists province names in a dropdown layout for a dialog, recycling rows through a small holder.
 * replaceAll swaps the contents with a single change notification.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.soapWS.VectorworldProvinces;
import com.dormelin.photoapp.data.soapWS.worldProvinces;

public class ProvincesAlertDialogArrayAdapter extends ArrayAdapter<worldProvinces> {

    public static final String TAG = ProvincesAlertDialogArrayAdapter.class.getSimpleName();
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * The same layout is passed to ArrayAdapter and inflated in getView.
     */
    protected static int layout = R.layout.item_spinner_defaults_dropdown;

    public ProvincesAlertDialogArrayAdapter(Context context, VectorworldProvinces data) {
        super(context, layout, data);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private static class ProvincesAlertDialogHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ProvincesAlertDialogHolder holder;
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
            holder = new ProvincesAlertDialogHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.PhotoDefaultDropdownTV);
            row.setTag(holder);
        } else {
            holder = (ProvincesAlertDialogHolder) row.getTag();
        }
        // Shows procince_name through toString; a null name throws here.
        holder.txtTitle.setText(getItem(position).procince_name.toString());

        return row;
    }

    @Override
    public worldProvinces getItem(int position) {
        return super.getItem(position);
    }

    public void replaceAll(VectorworldProvinces data) {
        // Turning notifyOnChange off keeps clear and each add from notifying one by one. It is
        // turned back on, and a single notification follows once the list is filled.
        super.setNotifyOnChange(false);
        super.clear();

        for (worldProvinces lworldProvinces : data) {
            super.add(lworldProvinces);
        }
        super.setNotifyOnChange(true);
        super.notifyDataSetChanged();

    }

}
