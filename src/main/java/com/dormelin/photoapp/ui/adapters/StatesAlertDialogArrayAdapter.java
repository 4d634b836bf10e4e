/*
 * Fills a dialog list with state names from a VectorworldStates, using the shared dropdown item
 * layout and showing only each item's state_name. Rows are reused through convertView, and a
 * holder kept in the view's tag means each inflated row is searched with findViewById once.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.soapWS.VectorworldStates;
import com.dormelin.photoapp.data.soapWS.worldStates;

/**
 * Lists state names for a dialog, using the same layout for every row.
 */
public class StatesAlertDialogArrayAdapter extends ArrayAdapter<worldStates> {

    public static final String TAG = StatesAlertDialogArrayAdapter.class.getSimpleName();
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * The field is static, so all instances use this layout id, both for the base constructor and
     * for inflating.
     */
    protected static int layout = R.layout.item_spinner_defaults_dropdown;

    public StatesAlertDialogArrayAdapter(Context context, VectorworldStates data) {
        super(context, layout, data);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private static class StatesAlertDialogHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StatesAlertDialogHolder holder;
        // Only a null convertView needs inflating; a reused row already has its holder.
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
            holder = new StatesAlertDialogHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.PhotoDefaultDropdownTV);
            row.setTag(holder);
        } else {
            holder = (StatesAlertDialogHolder) row.getTag();
        }
        // The text is set on each call, so a reused row drops the previous state's name.
        holder.txtTitle.setText(getItem(position).state_name);
        return row;
    }

    @Override
    public worldStates getItem(int position) {
        return super.getItem(position);
    }
}
