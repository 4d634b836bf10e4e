/*
 * Shows a sticky-header grid with two rows for each format/finish entry: a totals row with
 * quantity, discount and discounted subtotal, and a voucher row whose button inserts or removes a
 * coupon. The constructor copies the given map into a TreeMap sorted by
 * PhotoSizeFormatStringAlphabeticalComparator, and convertToItems flattens it into mItems in that
 * order. setCouponForFormatFinish and replaceAll change the map, clear mItems, rebuild it and then
 * notify. Both rows of a pair carry the same display name, so getHeaderId puts them under one
 * header. Button clicks change nothing here; they are only reported to the
 * OnOrderVouchersChangedListener.
 */
package com.dormelin.photoapp.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.FormatFinish;
import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.CurrencyVO;
import com.dormelin.photoapp.ui.fragment.OrderVouchersFragment;
import com.dormelin.photoapp.util.PriceCurrencyLocaleFormater;
import com.dormelin.photoapp.util.Utils;
import com.dormelin.photoapp.util.comparators.PhotoSizeFormatStringAlphabeticalComparator;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderVouchersStickyHeadersArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    public static final String TAG = OrderVouchersStickyHeadersArrayAdapter.class.getSimpleName();

    /**
     * May be null. Both click handlers check it before calling, so without a listener the buttons
     * do nothing.
     */
    private OrderVouchersFragment.OnOrderVouchersChangedListener mVouchersChangedListener;

    protected LayoutInflater inflater;
    protected Context context;

    /**
     * The row list is rebuilt from this sorted map. setCouponForFormatFinish matches against the
     * part of each key before '-'.
     */
    private TreeMap<String, FormatFinish> data;
    private CurrencyVO mCurrency;

    /**
     * The ordinals serve as view types, and getViewTypeCount returns the number of constants,
     * which is 2. A new row kind needs a constant here, or recycling could hand a row a
     * convertView of the wrong layout.
     */
    enum RowType {
        LIST_ITEM, VOUCHER_ITEM;
    }

    /**
     * Holds exactly two rows per map entry, a ListItem followed by its VoucherItem, so entry k
     * fills positions 2k and 2k+1. convertToItems only appends, so every rebuild clears this list
     * first.
     */
    private List<Item> mItems;

    public OrderVouchersStickyHeadersArrayAdapter(Context context, Map<String, FormatFinish> data, CurrencyVO currency, OrderVouchersFragment.OnOrderVouchersChangedListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mVouchersChangedListener = listener;

        //order data
        this.data = new TreeMap<>(new PhotoSizeFormatStringAlphabeticalComparator());
        this.data.putAll(data);
        this.mCurrency = currency;
        this.mItems = new ArrayList<>();
        convertToItems(this.data);
    }

    @Override
    public int getItemViewType(int position) {
        // Each row reports its own RowType ordinal, which always falls in 0..1 and so within
        // getViewTypeCount.
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return  getItem(position).getView(position, convertView, parent);
    }

    private static class ViewHolder {
        TextView numPhotosTxtView;
        TextView discountTxtView;
        TextView totalTxtView;
    }

    protected class VoucherViewHolder {
        Button insertRemoveCouponBtn;
        TextView insertedCouponTxtView;
    }

    /**
     * Attaches the coupon to the first entry whose key part before '-' equals formato and whose
     * finish id equals acabamento, recomputes its discounts and rebuilds the rows. A null formato or
     * coupon does nothing.
     */
    public void setCouponForFormatFinish(final String formato, final int acabamento, final CouponVO coupon) {
        if(formato != null && coupon != null) {
            boolean lNotifyChanges = false;
            for (Map.Entry<String, FormatFinish> mEntry : this.data.entrySet()) {
                FormatFinish mFormatFinish = mEntry.getValue();
                // Only the format part of the key takes part in the match. Entries are found by
                // that part plus the finish id, not by the full key.
                String lFormat = Utils.StringUtils.splitWrapper(mEntry.getKey(), '-')[0];
                int lAcab = mFormatFinish.getTypeOfFinish().id_finish;
                // Only the first matching entry in sorted order takes the coupon. The break stops
                // any later key that shares the same format part and finish id.
                if(lAcab == acabamento && (lFormat.equals(formato))){
                    mFormatFinish.setCoupon(coupon);
                    // Recomputing here makes getTotalDiscounts and getSubTotalWithDiscounts, which
                    // ListItem shows, include the new coupon.
                    mFormatFinish.calculateDiscounts();
                    lNotifyChanges = true;
                    break;
                }
            }
            // When nothing matched, the rows and views are left exactly as they were.
            if(lNotifyChanges){
                this.mItems.clear();
                convertToItems(this.data);
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Refilling the TreeMap re-sorts the new entries with the same comparator. A null map makes
     * putAll throw after the old data has already been cleared.
     */
    public void replaceAll(Map<String, FormatFinish> data) {
        this.data.clear();
        this.data.putAll(data);
        this.mItems.clear();
        convertToItems(this.data);
        this.notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Both rows built from one entry return the same name, and therefore the same id, so they
        // share one header.
        return getItem(position).getFormato().hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_order_vouchers_gridview_row, parent, false);
            holder = new HeaderViewHolder();
            holder.headerTxtView = (TextView) convertView.findViewById(R.id.order_vouchers_gridview_header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header shows the same format/finish name that grouped the rows under it.
        holder.headerTxtView.setText(getItem(position).getFormato());
        return convertView;
    }

    protected class HeaderViewHolder {
        public TextView headerTxtView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift whenever the list is rebuilt.
        return i;
    }

    /**
     * Runs in the map's comparator order. It builds each display name from the key's parsed format
     * and the finish description.
     */
    private void convertToItems(Map<String, FormatFinish> data) {
        Iterator<Map.Entry<String, FormatFinish>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FormatFinish> mEntry = it.next();
            FormatFinish mFormatFinish = mEntry.getValue();
            String lFormat = FormatFinish.Utils.parseByFormat(mEntry.getKey());
            String lFinish = mFormatFinish.getTypeOfFinish().description;
            String lFormatFinishName = FormatFinish.Utils.createFormatFinishKey(lFormat, lFinish);
            this.mItems.add(new ListItem(lFormatFinishName, mFormatFinish));
            this.mItems.add(new VoucherItem(lFormatFinishName, mFormatFinish));
        }
    }

    interface Item {
        int getViewType();
        String getFormato();
        View getView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Totals row for one entry. It reads the entry's current values at every bind, so recomputed
     * discounts appear after a refresh.
     */
    class ListItem implements Item {

        FormatFinish mFormatFinish;
        String mFormatFinishName;

        public ListItem(final String formatFinishName, final FormatFinish formatFinish) {
            mFormatFinish = formatFinish;
            mFormatFinishName = formatFinishName;
        }

        @Override
        public int getViewType() {
            return OrderVouchersStickyHeadersArrayAdapter.RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            if (row == null) {
                row = inflater.inflate(R.layout.item_order_vouchers, parent, false);
                holder = new ViewHolder();
                holder.totalTxtView = (TextView) row.findViewById(R.id.orderVouchersTotalValue);
                holder.discountTxtView = (TextView) row.findViewById(R.id.orderVouchersDiscountValue);
                holder.numPhotosTxtView = (TextView) row.findViewById(R.id.orderVouchersQuantityValue);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // With a null entry the texts are not set, so a recycled row keeps the previous
            // entry's values.
            if (mFormatFinish != null) {
                // Both amounts are formatted with the adapter's single currency. The qualified and
                // unqualified mCurrency name the same field.
                String lDiscount = PriceCurrencyLocaleFormater.formatCurrency(OrderVouchersStickyHeadersArrayAdapter.this.mCurrency, mFormatFinish.getTotalDiscounts());
                String lTotalValue = PriceCurrencyLocaleFormater.formatCurrency(mCurrency, mFormatFinish.getSubTotalWithDiscounts());
                holder.numPhotosTxtView.setText(String.valueOf(mFormatFinish.getTotalQuantity()));
                holder.discountTxtView.setText(lDiscount);
                holder.totalTxtView.setText(lTotalValue);
            }

            return row;
        }

        @Override
        public String getFormato() {
            return mFormatFinishName;
        }
    }

    /**
     * Null or empty on either side counts as equal, so ("", "10x15") gives true, while ("10x15",
     * "13x18") falls through to equals and gives false.
     */
    boolean isPhotoFormatEqual(String format1, String format2) {
        //package-private
        return (TextUtils.isEmpty(format1) || TextUtils.isEmpty(format2)) ? true : format1.equals(format2);
    }

    class VoucherItem implements Item {

        String mFormatName;
        String mFormatFinishName;
        FormatFinish mFormatFinish;

        public VoucherItem(String formatfinishname, FormatFinish formatFinish) {
            // The format name parsed back from the display name is what both listener calls
            // receive.
            mFormatName = FormatFinish.Utils.parseByFormat(formatfinishname);
            mFormatFinishName = formatfinishname;
            mFormatFinish = formatFinish;
        }

        @Override
        public int getViewType() {
            return OrderVouchersStickyHeadersArrayAdapter.RowType.VOUCHER_ITEM.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            VoucherViewHolder holder;
            if (row == null) {
                row = inflater.inflate(R.layout.footer_order_vouchers_gridview_row, parent, false);
                holder = new VoucherViewHolder();
                holder.insertRemoveCouponBtn = (Button) row.findViewById(R.id.footer_vouchers_gridview_voucher_insert_button);
                holder.insertedCouponTxtView = (TextView) row.findViewById(R.id.footer_vouchers_gridview_voucher_inserted);
                row.setTag(holder);
            } else {
                holder = (VoucherViewHolder) row.getTag();
            }

            // The state is chosen at every bind, and the click listener is set anew each time,
            // because convertView may come from a row that belonged to another entry.
            final boolean couponExists = (mFormatFinish.getCouponVO() != null);
            if (couponExists) {
                holder.insertRemoveCouponBtn.setText(R.string.order_voucher_item_footer_remove_btn);
                holder.insertRemoveCouponBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mVouchersChangedListener != null) {
                            String coupon = mFormatFinish.getCouponVO().id_voucher;
                            // The removal key is built from the format and the finish id, unlike
                            // the display name, which uses the finish description.
                            String lFormatFinishStr = FormatFinish.Utils.createFormatFinishKey(mFormatName, String.valueOf(mFormatFinish.getTypeOfFinish().id_finish));
                            mVouchersChangedListener.OnOrderVouchersRemove(lFormatFinishStr, coupon);
                        }
                    }
                });
                holder.insertedCouponTxtView.setText(mFormatFinish.getCouponVO().id_voucher);
                holder.insertedCouponTxtView.setVisibility(View.VISIBLE);
            } else {
                holder.insertRemoveCouponBtn.setText(R.string.order_voucher_item_footer_insert_btn);
                holder.insertRemoveCouponBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mVouchersChangedListener != null) {
                            // Insertion passes the whole finish type rather than a key, and leaves
                            // it to the listener to obtain a coupon.
                            mVouchersChangedListener.OnOrderVouchersInserted(mFormatName, mFormatFinish.getTypeOfFinish());
                        }
                    }
                });
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not a
                // coupon is shown.
                holder.insertedCouponTxtView.setVisibility(View.INVISIBLE);
            }

            return row;
        }

        @Override
        public String getFormato() {
            return mFormatFinishName;
        }
    }

}
