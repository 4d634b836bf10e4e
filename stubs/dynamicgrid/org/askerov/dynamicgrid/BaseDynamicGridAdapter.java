/*
 * Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter (the DynamicGrid library, which no
 * registry serves): a list adapter over its own copy of the items that DynamicGridView reorders.
 * Only the members the app calls.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private List<Object> mItems;

    /**
     * The items are copied. The column count is the grid's; this stand-in does not need it.
     */
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mItems = new ArrayList<Object>(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(Object item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Moves the item: it is removed first, so newPosition indexes the shortened list.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }
}
