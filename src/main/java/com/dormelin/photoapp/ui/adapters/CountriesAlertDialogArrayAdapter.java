/*
 * Fills a dialog list with country names from a VectorworldCountries, using the shared dropdown
 * item layout and showing only each item's country_name. Rows are reused through convertView, and
 * a holder kept in the view's tag means findViewById runs once per inflated row.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.soapWS.VectorworldCountries;
import com.dormelin.photoapp.data.soapWS.worldCountries;

/**
 * Lists country names for a dialog, using the same layout for every row.
 */
public class CountriesAlertDialogArrayAdapter extends ArrayAdapter<worldCountries> {

    public static final String TAG = CountriesAlertDialogArrayAdapter.class.getSimpleName();
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * The field is static, so every instance uses this one layout id, both for the base
     * constructor and for inflating.
     */
    protected static int layout = R.layout.item_spinner_defaults_dropdown;

    public CountriesAlertDialogArrayAdapter(Context context, VectorworldCountries data) {
        super(context, layout, data);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private static class CountriesAlertDialogHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CountriesAlertDialogHolder holder;
        // Only a null convertView needs inflating; a reused row already carries its holder in its
        // tag.
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
            holder = new CountriesAlertDialogHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.PhotoDefaultDropdownTV);
            row.setTag(holder);
        } else {
            holder = (CountriesAlertDialogHolder) row.getTag();
        }
        // The text is set on every call, so a reused row never keeps the previous country's name.
        holder.txtTitle.setText(getItem(position).country_name);
        return row;
    }

    @Override
    public worldCountries getItem(int position) {
        return super.getItem(position);
    }
}
